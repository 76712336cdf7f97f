package com.xiasuhuei321.loadingdialog.view;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the outside loading-dialog library (not served by any registry here), with just
 * the members the app calls: a dialog with a spinner and the loading text. One instance can be
 * shown again after close(), and close() on a dialog never shown does nothing.
 */
public class LoadingDialog {

    /**
     * The spinner's speed. The platform spinner used here has one speed, so both look alike.
     */
    public enum Speed {
        SPEED_ONE, SPEED_TWO
    }

    private final Dialog mDialog;
    private final ProgressBar mProgressBar;
    private final TextView mText;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        mProgressBar = new ProgressBar(context);
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(mProgressBar);
        layout.addView(mText);
        mDialog.setContentView(layout);
    }

    /**
     * @param size text size in sp
     */
    public LoadingDialog setTextSize(float size) {
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    /**
     * @param size the spinner's width and height in px
     */
    public LoadingDialog setSize(int size) {
        mProgressBar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        return this;
    }

    public LoadingDialog setLoadingText(String msg) {
        mText.setText(msg);
        return this;
    }

    /**
     * @param interceptBack true keeps Back from closing the dialog
     */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        mDialog.setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadSpeed(Speed speed) {
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void close() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
