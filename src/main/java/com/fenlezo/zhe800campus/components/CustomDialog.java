/*
 * Dialog styled with R.style.custom_dialog, whose layout is put together by the nested Builder.
 * The builder collects a title resource, one content view, and two button texts with their
 * listeners. create inflates custom_dialog, fills in the title, content and buttons, and applies
 * the cancelable flag. Each create call makes a new dialog but adds the same content view instance
 * to it.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;

/**
 * 应用样式的对话框：标题、内容View、确定和取消按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context mContext;
		/**
		 * Dialogs can be cancelled by the back key unless setCancelable(false) is called.
		 */
		private boolean mCancelable = true;
		/**
		 * Title and button texts are string resource ids, passed to setText as ids, not literal
		 * text.
		 */
		private int mTitle;
		private View mContentView;
		private int mPositiveText;
		private int mNegativeText;
		private DialogInterface.OnClickListener mPositiveListener;
		private DialogInterface.OnClickListener mNegativeListener;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setTitle(int title) {
			mTitle = title;
			return this;
		}

		public Builder setContentView(View view) {
			mContentView = view;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(mContext, R.style.custom_dialog);
			// The inflated layout must contain the title, content, positiveButton and
			// negativeButton ids that are looked up next.
			View layout = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog, null);
			((TextView) layout.findViewById(R.id.title)).setText(mTitle);
			((LinearLayout) layout.findViewById(R.id.content)).addView(mContentView);
			// Both buttons are always bound, so setPositiveButton and setNegativeButton are
			// expected before create.
			bindButton(dialog, (Button) layout.findViewById(R.id.positiveButton), mPositiveText,
					mPositiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (Button) layout.findViewById(R.id.negativeButton), mNegativeText,
					mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			dialog.setCancelable(mCancelable);
			return dialog;
		}

		private void bindButton(final Dialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener gets the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, as a
					// standard dialog listener would; nothing here dismisses the dialog, so the
					// listener must do that if it is wanted.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
