// Stand-in for the ads SDK's AdView: no ad is fetched; loadAd shows a plain coloured placeholder
// in the banner's place.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // Unlike the real AdView, which requests an ad, this only paints a background.
        setBackgroundColor(Color.rgb(255, 193, 7));
    }
}
