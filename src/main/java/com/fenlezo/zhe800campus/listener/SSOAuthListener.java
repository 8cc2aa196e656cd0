/*
 * Turns the Weibo auth callbacks into two outcomes. On completion it stores the access token in
 * Preferences with an absolute expiry time and then calls onSSOSuccess. An error, a cancel or an
 * exception each call onSSOFailure.
 */
package com.fenlezo.zhe800campus.listener;

import android.os.Bundle;

import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.zhe800campus.thirdparty.sinawb.WeiboAuthListener;
import com.fenlezo.zhe800campus.thirdparty.sinawb.WeiboDialogError;
import com.fenlezo.zhe800campus.thirdparty.sinawb.WeiboException;

public abstract class SSOAuthListener implements WeiboAuthListener {
    public abstract void onSSOFailure();

    public abstract void onSSOSuccess(Bundle values);

    public void onComplete(Bundle values) {
        String token = values.getString("access_token");
        // A missing or non-numeric expires_in throws NumberFormatException here, before anything
        // is saved or any callback runs.
        long expires_in = Long.parseLong(values.getString("expires_in"));
        // The expiry is in epoch seconds: for example, a current time of 1,000,000 s and
        // expires_in "3600" store 1,003,600.
        Preferences.getInstance().save("weibo_token_prefix1", token,
            System.currentTimeMillis() / 1000 + expires_in);
        onSSOSuccess(values);
    }

    public void onError(WeiboDialogError e) {
        onSSOFailure();
    }

    public void onCancel() {
        onSSOFailure();
    }

    public void onWeiboException(WeiboException e) {
        onSSOFailure();
    }
}
