/*
 * Passes each location fix to subclasses in two steps: onLocated gets the raw Location at once,
 * and onGeocoded gets the address later from an asynchronous geocoder. A new MGeocoder is created
 * for each fix from the application instance.
 */
package com.fenlezo.zhe800campus.listener;

import android.location.Location;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.location.MAddress;
import com.fenlezo.android.framework.location.MGeocoder;
import com.fenlezo.android.framework.location.MLocationListener;

public abstract class OnLocatedListener implements MLocationListener {
    protected abstract void onGeocoded(MAddress address);

    protected abstract void onLocated(Location location);

    @Override public void onLocationChanged(final Location location) {
        // Called before geocoding starts, so subclasses get the fix even when no address ever
        // comes back.
        OnLocatedListener.this.onLocated(location);
        MGeocoder geocoder = MGeocoder.createInstance(Application.getInstance());
        geocoder.geocode(location, new MGeocoder.OnResultListener() {
            public void onResult(MAddress address) {
                OnLocatedListener.this.onGeocoded(address);
            }
        });
    }

}
