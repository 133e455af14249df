// Stand-in for the Display.io SDK's banner placement (not served here): the banner is a plain view
// with the word "Ad".
package com.brandio.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BannerPlacement extends Placement {

    public View getBanner(Context context, String requestId) {
        TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setBackgroundColor(Color.rgb(255, 224, 130));
        return banner;
    }
}
