/*
 * Toast subclass whose factories mirror Toast.makeText: both makeText overloads turn their input
 * into a String and pass it to create, which builds the toast and sets the duration, then the
 * text.
 */
package com.prisavan.view;

import android.content.Context;
import android.widget.Toast;

/**
 * 自定义 Toast
 */
public class CustomToast extends Toast {

    public CustomToast(Context context) {
        super(context);
    }

    public static CustomToast create(Context context, String text, int duration) {
        CustomToast toast = new CustomToast(context);
        toast.setDuration(duration);
        toast.setText(text);
        return toast;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        // String.valueOf turns a null CharSequence into the text "null" instead of throwing.
        return create(context, String.valueOf(text), duration);
    }

    public static CustomToast makeText(Context context, int resId, int duration) {
        return create(context, context.getString(resId), duration);
    }
}
