/*
 * Stand-in for the Google Mobile Ads request, an ad service that is not served here: it carries
 * nothing, and AdView.loadAd shows no ad for it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
