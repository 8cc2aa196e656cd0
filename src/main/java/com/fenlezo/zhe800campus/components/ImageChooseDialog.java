/*
 * Builds a themed dialog with optional left and right text buttons, a cancel icon, and either a
 * message or a caller-supplied view. Builder collects settings through chained setters, and create
 * turns them into a dialog in one pass, so setters must come before create. Touches outside never
 * cancel the dialog. No handler here dismisses it: each listener receives the dialog and must
 * close it itself.
 */
package com.fenlezo.zhe800campus.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;

public class ImageChooseDialog extends Dialog {

    public ImageChooseDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
    }

    public ImageChooseDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }


    public static class Builder {
        private Context context;
        private String message;

        private OnClickListener leftButtonClickListener;
        private String leftButtonText;
        private OnClickListener rightButtonClickListener;
        private String rightButtonText;
        private boolean cancelable;
        private View contentView;

        private boolean hideCancelView;
        /**
         * Receives the dialog and 0 when the cancel icon is tapped. Without it the icon has no
         * click handler.
         */
        private OnClickListener cancelButtonListener;//点击取消

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Resource overloads read the text at call time through context.getText and cast it to
         * String.
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder hideCancelView() {
            this.hideCancelView = true;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setRightButton(int rightButtonText, OnClickListener listener) {
            this.rightButtonText = (String) context.getText(rightButtonText);
            this.rightButtonClickListener = listener;
            return this;
        }

        public Builder setRightButton(String rightButtonText, OnClickListener listener) {
            this.rightButtonText = rightButtonText;
            this.rightButtonClickListener = listener;
            return this;
        }

        public Builder setLeftButton(int leftButtonText, OnClickListener listener) {
            this.leftButtonText = (String) context.getText(leftButtonText);
            this.leftButtonClickListener = listener;
            return this;
        }

        public Builder setLeftButton(String leftButtonText, OnClickListener listener) {
            this.leftButtonText = leftButtonText;
            this.leftButtonClickListener = listener;
            return this;
        }
        
        public Builder setCancelButtonListener(OnClickListener listener){
        	this.cancelButtonListener = listener;
            return this;
        }

        /**
         * Builder fields are read only here. cancelable defaults to false, so the dialog ignores
         * Back unless setCancelable(true) was called.
         */
        public ImageChooseDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Uses the image_choose_dialog style. The layout is inflated without a parent, so the
            // dialog supplies its layout params.
            final ImageChooseDialog dialog = new ImageChooseDialog(context, R.style.image_choose_dialog);
            dialog.setCancelable(cancelable);
            View layout = inflater.inflate(R.layout.image_choose_dialog, null);
            
            TextView leftBtn = (TextView) layout.findViewById(R.id.leftButton);
            TextView rightBtn = (TextView) layout.findViewById(R.id.rightButton);
            ImageView cancelImg = (ImageView) layout.findViewById(R.id.cancel);
            RelativeLayout contextView = (RelativeLayout) layout.findViewById(R.id.content);
            
            // Uses INVISIBLE rather than GONE, so the icon still takes up its space in the layout.
            if(hideCancelView){
            	cancelImg.setVisibility(View.INVISIBLE);
            }
            
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            
            if(cancelButtonListener!=null){
            	cancelImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						cancelButtonListener.onClick(dialog,0);
						
					}
				});
            	
            }

            // A button with null text is hidden with GONE, and a left button also reveals the
            // bottom_ll bar. Listeners get BUTTON1 for left and BUTTON2 for right. A button with
            // text but no listener is shown but gets no click handler.
            if (leftButtonText != null) {
            	layout.findViewById(R.id.bottom_ll).setVisibility(View.VISIBLE);
                leftBtn.setText(leftButtonText);
                if (leftButtonClickListener != null) {
					leftBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							leftButtonClickListener.onClick(dialog,DialogInterface.BUTTON1);

						}
					});
                }
            } else {
                leftBtn.setVisibility(View.GONE);
            }

            if (rightButtonText != null) {
                rightBtn.setText(rightButtonText);
                if (rightButtonClickListener != null) {
                    rightBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rightButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON2);
                        }
                    });
                }
            } else {
                rightBtn.setVisibility(View.GONE);
            }

            // A message wins over a content view, so when both are set the custom view is ignored.
            // Otherwise the custom view replaces every child of the content area and fills its
            // width.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(message);
            } else if (contentView != null) {
               
                contextView.removeAllViews();
                contextView.addView(contentView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
