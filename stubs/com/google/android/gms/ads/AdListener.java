/*
 * Stand-in for Google's ads SDK, which is not served here and is not rebuilt: the callbacks that
 * BaseBoard overrides, doing nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
