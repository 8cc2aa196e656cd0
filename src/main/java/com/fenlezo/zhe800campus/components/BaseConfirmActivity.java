/*
 * Confirmation screen that places the integral-confirm layout in the BaseContainerActivity
 * container and ignores every title-bar event.
 */
package com.fenlezo.zhe800campus.components;

import android.os.Bundle;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseContainerActivity;

public class BaseConfirmActivity extends BaseContainerActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_integral_confirm);
	}

	@Override
	protected void handleTitleBarEvent(int event) {

	}
}
