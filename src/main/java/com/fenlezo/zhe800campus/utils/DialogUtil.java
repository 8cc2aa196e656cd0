/*
 * Shows a confirmation dialog before deleting all text. Only the confirm button calls the caller's
 * clear(); cancel just closes the dialog.
 */
package com.fenlezo.zhe800campus.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fenlezo.zhe800campus.R;

public class DialogUtil {

	/**
	 * Implemented by the caller to do the actual deleting once the user confirms.
	 */
	public interface ICallback {
		void clear();
	}

	/**
	 * Asks before deleting all the text; confirm calls back clear().
	 */
	public static void showDelDialog(Activity activity, final ICallback callback) {
		new AlertDialog.Builder(activity).setMessage(R.string.share_delete_all)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.clear();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
