// Stand-in for the StartApp ad SDK's interstitial (not served by any registry): it shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }
}
