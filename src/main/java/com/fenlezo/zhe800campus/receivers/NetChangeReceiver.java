/*
 * On each connectivity broadcast it copies the current network type into
 * Tao800Application.netType, but only while connected; when disconnected the previous value is
 * kept.
 */
package com.fenlezo.zhe800campus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.utils.NetworkUtil;

public class NetChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(NetworkUtil.isConnected(context))
			Tao800Application.netType = NetworkUtil.getNetType(context);
	}
}
