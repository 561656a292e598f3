/*
 * Stand-in for the ad service's banner view, which is not served and is not rebuilt here.
 * It only lets the app run: a loaded request shows a plain "Ad" placeholder, nothing is fetched.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
