/*
 * Stand-in for the ad service's request, which is not served and is not rebuilt here.
 * It carries nothing: the stand-in AdView fetches no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
