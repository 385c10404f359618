// Stand-in for the AdMob SDK's AdListener (the SDK is not served here): the two callbacks that
// the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
