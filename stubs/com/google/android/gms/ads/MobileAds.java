// Stand-in for the ads SDK's MobileAds: initialising lets the app run and does no work.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty body; the real method initialises the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
