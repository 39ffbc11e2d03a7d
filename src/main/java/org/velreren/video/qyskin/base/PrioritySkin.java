package org.velreren.video.qyskin.base;

/**
 * A skin with its priority (IClientApi.skinNavigationApplyThemeSkin).
 */
public class PrioritySkin {
}
