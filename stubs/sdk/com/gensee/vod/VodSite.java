package com.gensee.vod;

/**
 * Stand-in for the Gensee VOD SDK (no registry serves it): release() does nothing.
 */
public class VodSite {

    public static void release() {
    }
}
