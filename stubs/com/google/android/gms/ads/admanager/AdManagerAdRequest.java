// Stand-in for Google Mobile Ads, which no registry here serves: only the members the app calls; it serves no ad.
package com.google.android.gms.ads.admanager;

public class AdManagerAdRequest {

    public static class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
