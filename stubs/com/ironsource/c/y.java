// Stand-in for the IronSource SDK (an ad service, not served): the banner layout, a plain solid
// strip of the banner's size that stands where an ad would show.
package com.ironsource.c;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.ironsource.c.f.a_2;

public class y extends FrameLayout {
    a_2 listener;

    y(Activity activity, r size) {
        super(activity);
        // A plain colored strip; the real banner layout shows ad content.
        setBackgroundColor(Color.rgb(0xFF, 0xB3, 0x00));
        setMinimumHeight((int) (size.height * activity.getResources().getDisplayMetrics().density));
    }

    public void setBannerListener(a_2 listener) {
        this.listener = listener;
    }
}
