package com.norvabex.cupid;

/**
 * An ad slot of a page view.
 */
public class AdSlotBean {
    /**
     * ad zone type.
     */
    public String azt;

    /**
     * ad page-view id.
     */
    public String adpvid;
}
