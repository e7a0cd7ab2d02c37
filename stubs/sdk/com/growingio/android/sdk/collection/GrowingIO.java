/*
 * Stand-in for the GrowingIO analytics SDK (no registry serves it): does nothing real, only keeps the user id it is handed.
 */
package com.growingio.android.sdk.collection;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();
    public String userId;

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
