// Stand-in for the AdMob SDK's AdSize (the SDK is not served here): the banner size only.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
