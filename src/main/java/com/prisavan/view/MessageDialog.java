/*
 * Non-cancelable, title-less dialog built from dialog_message. A null title hides the title view,
 * and each button is shown only when its text is non-null. A click on a button first dismisses the
 * dialog and then calls that button's listener, if there is one, with the DialogInterface constant
 * for that button and the clicked view.
 */
package com.prisavan.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prisavan.R;

/**
 * 消息对话框：可选标题、内容、确定/取消两个按钮
 */
public class MessageDialog extends Dialog {

    public interface ButtonListener {
        void onButtonClick(int which, View view);
    }

    public MessageDialog(Context context, String title, String message, String positiveText, ButtonListener positiveListener,
                         String negativeText, ButtonListener negativeListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        // Back presses and outside touches are ignored, so the visible buttons are how the user
        // closes it.
        setCancelable(false);
        TextView titleTv = findViewById(R.id.message_title_tv);
        // Only null hides the title; an empty string keeps the view visible with no text.
        if (title == null) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setText(title);
        }
        ((TextView) findViewById(R.id.message_content_tv)).setText(message);
        bindButton((Button) findViewById(R.id.message_positive_btn), positiveText, DialogInterface.BUTTON_POSITIVE, positiveListener);
        bindButton((Button) findViewById(R.id.message_negative_btn), negativeText, DialogInterface.BUTTON_NEGATIVE, negativeListener);
    }

    private void bindButton(Button button, String text, final int which, final ButtonListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(v -> {
            // Dismissing before the callback means a listener that opens another dialog or
            // finishes the activity runs after this dialog is already gone.
            dismiss();
            if (listener != null) {
                listener.onButtonClick(which, v);
            }
        });
    }
}
