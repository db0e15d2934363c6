/*
 * Stand-in for Google Mobile Ads' AdRequest, which no registry here serves: a request that no ad
 * server answers. Only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        /**
         * Ignores deviceId and records nothing, unlike the real builder, which registers the
         * device for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
