/*
 * Stand-in for the GrowingIO auto-tracking agent (no registry serves it): the hooks do nothing.
 */
package com.growingio.android.sdk.autoburry;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public class VdsAgent {

    public static void onSetViewVisibility(View view, int visibility) {
    }

    public static void showToast(Toast toast) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }

    public static void onClick(Object listener, View view) {
    }
}
