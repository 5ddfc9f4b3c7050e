// Stand-in for the Google Mobile Ads SDK (no version with this API is served here): only the
// members the app calls. No ad network is reachable, so every load fails with no fill.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
