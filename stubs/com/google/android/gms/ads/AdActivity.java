/*
 * Stand-in for the Google Mobile Ads SDK's AdActivity (com.google.android.gms.ads), the screen an
 * interstitial is shown in: an ad service that is not rebuilt, so it shows a placeholder (the word
 * "Ad" on a plain dark screen). Back closes it, and the shown InterstitialAd's listener hears it.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class AdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView placeholder = new TextView(this);
        placeholder.setText("Ad");
        placeholder.setTextSize(48);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setGravity(Gravity.CENTER);
        setContentView(placeholder);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            InterstitialAd.onAdActivityClosed();
        }
    }
}
