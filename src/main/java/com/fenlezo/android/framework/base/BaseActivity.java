/*
 * Activities extending this record themselves as Application.currentContext when created, so the
 * field holds the most recently created one.
 */
package com.fenlezo.android.framework.base;

import android.app.Activity;
import android.os.Bundle;

import com.fenlezo.android.framework.Application;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.getInstance().currentContext = this;
	}
}
