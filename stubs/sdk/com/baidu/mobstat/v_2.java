/*
 * Stand-in for the Baidu statistics SDK entry the app calls (no registry serves this class): does nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class v_2 {

    public static void a(Context context) {
    }
}
