/*
 * Stand-in for the Gensee VOD SDK (no registry serves it): release() does nothing.
 */
package com.gensee.vod;

public class VodSite {

    public static void release() {
    }
}
