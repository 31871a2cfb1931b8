/*
 * Stand-in for the SDK's purchase attribution service, which is not reached from here: a tracked
 * purchase is logged under TAG.
 */
package com.solrotra.sdk.oversea.na.track;

import android.util.Log;

public class RastarSdkTrack {

    public static final String TAG = "RastarSdkTrack";

    private static final RastarSdkTrack instance = new RastarSdkTrack();

    public static RastarSdkTrack getInstance() {
        return instance;
    }

    public void trackingPurchase(String amount, String currency) {
        Log.i(TAG, "trackingPurchase " + amount + " " + currency);
    }
}
