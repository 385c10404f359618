// Stand-in for the AdMob SDK's AdRequest (the SDK is not served here): an empty request.
package com.google.android.gms.ads;

public class AdRequest {
    /** The code a stand-in reports: no ad server can be reached here. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
