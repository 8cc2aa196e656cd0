/*
 * Shows a themed dialog with a title, one or two text lines and two text buttons, all looked up by
 * id from its layout when the dialog is built. setDialogText fills every text field and hides the
 * second line when it is empty, and setOnPositiveListener sends clicks on both buttons to one
 * OnDialogClick listener.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;

public class IntegralResultDialog extends Dialog {

    public TextView mTitleTv, mFirstTv, mSecondTv, mCancelTv, mEnsureTv;
    private Context mContext;

    /**
     * Uses the app's dialog style; the other constructors take a theme or cancel settings from the
     * caller instead.
     */
    public IntegralResultDialog(Context context) {
        super(context, R.style.dialog_style);
        mContext = context;
        initView();
    }

    public IntegralResultDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected IntegralResultDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView() {
        // The content view has to be set before findViewById can return the text views, which is
        // why every constructor ends by calling this.
        setContentView(R.layout.layer_integral_result_dialog);
        mTitleTv = (TextView) findViewById(R.id.tv_dialog_title);
        mFirstTv = (TextView) findViewById(R.id.tv_first_line);
        mSecondTv = (TextView) findViewById(R.id.tv_second_line);
        mCancelTv = (TextView) findViewById(R.id.tv_cancel);
        mEnsureTv = (TextView) findViewById(R.id.tv_ensure);
    }

    public void setDialogText(String title, String line1, String line2, String ensureBtn, String cancelBtn) {
        mTitleTv.setText(title);
        mFirstTv.setText(line1);
        mEnsureTv.setText(ensureBtn);
        mCancelTv.setText(cancelBtn);
        // A null or empty second line removes it from the layout with GONE, so it takes no space;
        // a later non-empty value makes it visible again.
        if (TextUtils.isEmpty(line2))
            mSecondTv.setVisibility(View.GONE);
        else {
            mSecondTv.setText(line2);
            mSecondTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both buttons are bound here, so one listener must handle both confirm and cancel.
     */
    public void setOnPositiveListener(final OnDialogClick listener) {
        mEnsureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPositiveClick();
            }
        });
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNegativeClick();
            }
        });
    }

    public interface OnDialogClick {
        void onNegativeClick();

        void onPositiveClick();
    }
}
