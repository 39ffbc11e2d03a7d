package org.velreren.video.module.action.homepage;

/**
 * The home page's tips helper (IClientApi.getIndexTipsHelper).
 */
public interface IIndexTipsHelper {
}
