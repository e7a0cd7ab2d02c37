/*
 * A base FragmentActivity for the app's screens. It provides a main-thread Handler that routes
 * messages to onHandleMessage, one reused loading dialog, toasts and message dialogs. Each UI
 * method posts its work through runOnUiThread, so network callbacks on other threads can call it
 * directly. Several methods are plain aliases, e.g. showProgress for showLoading and
 * showAlertDialog for showMessageDialog.
 */
package com.prisavan.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.prisavan.R;
import com.prisavan.view.CustomToast;
import com.prisavan.view.MessageDialog;
import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * 界面基类：加载框、提示、消息对话框及主线程 Handler
 */
public class LiveHostActivity extends FragmentActivity {
    /**
     * The activity itself, kept for lambdas and subclasses that need a Context.
     */
    protected Context context = this;
    /**
     * The runtime subclass's simple name, not LiveHostActivity's.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Bound to the main looper, so every message, such as SelectSubjectActivity's 1824 result, is
     * handled on the UI thread. Returning true marks each message as consumed.
     */
    public Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        onHandleMessage(msg);
        return true;
    });
    /**
     * The same object as handler, so messages sent to either end up in onHandleMessage.
     */
    public Handler uiHandler = handler;
    private ProgressDialog loadingDialog;

    protected void onHandleMessage(Message msg) {
    }

    // 网络回调可能不在主线程，界面操作统一放到主线程
    public void showLoading(final boolean cancelable) {
        runOnUiThread(() -> {
            // The dialog is built once and reused. Only its cancelable setting is refreshed on
            // each call.
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.loading));
            }
            loadingDialog.setCancelable(cancelable);
            // Prevents a second show when a loading dialog is already visible.
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        });
    }

    public void dismissLoading() {
        runOnUiThread(() -> {
            // Calling dismiss before any show, or twice, does nothing.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    public void showProgress(boolean cancelable) {
        showLoading(cancelable);
    }

    public void hideProgress() {
        dismissLoading();
    }

    public void showMessage(final String message) {
        runOnUiThread(() -> {
            CustomToast toast = CustomToast.create(this, message, Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
        });
    }

    public void showMessageRes(int resId) {
        showMessage(getString(resId));
    }

    public void showShortToast(int resId) {
        showMessage(getString(resId));
    }

    public void showLoadFailed() {
        showMessageRes(R.string.load_failed);
    }

    public void onRequestFailed() {
        showMessageRes(R.string.network_error);
    }

    public void showMessageDialog(final String title, final String message, final String positiveText, final MessageDialog.ButtonListener positiveListener,
                                  final String negativeText, final MessageDialog.ButtonListener negativeListener) {
        // Each call creates a new dialog, so repeated calls stack several dialogs.
        runOnUiThread(() -> new MessageDialog(this, title, message, positiveText, positiveListener, negativeText, negativeListener).show());
    }

    public void showAlertDialog(String title, String message, String positiveText, MessageDialog.ButtonListener positiveListener,
                                String negativeText, MessageDialog.ButtonListener negativeListener) {
        showMessageDialog(title, message, positiveText, positiveListener, negativeText, negativeListener);
    }

    public void refreshView() {
    }
}
