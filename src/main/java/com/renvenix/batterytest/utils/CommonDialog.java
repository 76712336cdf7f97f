/*
 * Reusable dialog that shows a text message, a QR image with a caption, or an email input, chosen
 * by init methods that switch which child views are visible. The constructor sets the content view
 * and binds every child, so the init methods can run right after construction. Clicks on the
 * confirm and cancel views both go to one onYesOnclickListener.
 */
package com.renvenix.batterytest.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.batterytest.R;

/**
 * 描述：公共dailog对话框
 */

public class CommonDialog extends Dialog {
    private TextView tv_title, tv_content, tv_sure, tv_cancel;
    private onYesOnclickListener yesOnclickListener;
    private ImageView img_qrcode;
    private TextView tv_buttom;
    private EditText edit_email;
    /**
     * Set by initShowEmail and never cleared, so once a dialog is in email mode it reports that
     * mode for the rest of its life.
     */
    private boolean isshowEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 弹框内容
     */
    public void initData(String msg) {
        tv_content.setText(msg);
    }


    /**
     * 显示图片
     */
    public void initDataShowQr(Bitmap bitmap,String country) {
        tv_content.setVisibility(View.GONE);
        img_qrcode.setVisibility(View.VISIBLE);
        tv_buttom.setVisibility(View.VISIBLE);
        // country must be non-null. "CN" in any letter case picks the Chinese caption; any other
        // value picks the English caption, shows cancel and relabels the confirm view with the
        // email string.
        if(country.equalsIgnoreCase("CN")){
            tv_buttom.setText(R.string.qr_code);
        }
        else {
            tv_buttom.setText(R.string.qr_code_en);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_sure.setText(R.string.email);
        }
        img_qrcode.setImageBitmap(bitmap);

    }

    /**
     * show email
     */
    public void initShowEmail() {
        // Hides the message, image and caption, then shows the input with both buttons; callers
        // read the text through editEmail and can check isEmail in onYesClick to tell this mode
        // apart.
        isshowEmail = true;
        tv_content.setVisibility(View.GONE);
        img_qrcode.setVisibility(View.GONE);
        tv_buttom.setVisibility(View.GONE);
        tv_cancel.setVisibility(View.VISIBLE);
        tv_sure.setVisibility(View.VISIBLE);
        edit_email.setVisibility(View.VISIBLE);
    }

    /**
     * get email
     *
     * @return
     */
    public EditText editEmail() {
        return edit_email;
    }

    /**
     * is show email
     *
     * @return
     */
    public boolean isEmail() {
        return isshowEmail;
    }

    /**
     * 取消按钮是否可见
     */
    public void initIsCancel(boolean isCancel) {
        // Passing false leaves the cancel view as it is rather than hiding it.
        if (isCancel) tv_cancel.setVisibility(View.VISIBLE);
    }

    public CommonDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.layout_common_dialog);
        // Taps outside do not close the dialog, and neither click handler below dismisses it.
        this.setCanceledOnTouchOutside(false);
        initView();
        initEvent();
    }

    public void setYesOnclickListener(onYesOnclickListener yesOnclickListener) {
        this.yesOnclickListener = yesOnclickListener;
    }

    private void initView() {
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_content = (TextView) this.findViewById(R.id.tv_content);
        tv_sure = (TextView) this.findViewById(R.id.tv_sure);
        tv_cancel = (TextView) this.findViewById(R.id.tv_cancel);
        img_qrcode = (ImageView) this.findViewById(R.id.img_qrcode);
        tv_buttom = (TextView) this.findViewById((R.id.tv_buttom));
        edit_email = (EditText) this.findViewById(R.id.edit_email);
    }

    private void initEvent() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, clicks on either view do nothing.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onNoClick();
                }
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesClick();

        void onNoClick();
    }

}
