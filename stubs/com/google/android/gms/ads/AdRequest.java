/*
 * Stand-in for AdMob's com.google.android.gms.ads.AdRequest, which no registry serves: a request
 * that carries nothing, for the AdView stand-in.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
