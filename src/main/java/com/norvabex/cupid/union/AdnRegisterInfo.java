/*
 * Bundles the container, click views and button views that EpisodeAdContainer caches per
 * identifier until the ad loads; the constructor leaves dislikeView null.
 */
package com.norvabex.cupid.union;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ADN view wrapper class.
 */
class AdnRegisterInfo {
    ViewGroup container;
    List<View> clickViews;
    List<View> buttonView;
    View dislikeView;

    AdnRegisterInfo(ViewGroup container, List<View> clickViews, List<View> buttonView) {
        this.container = container;
        this.clickViews = clickViews;
        this.buttonView = buttonView;
    }
}
