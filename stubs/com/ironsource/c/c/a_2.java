// Stand-in for the IronSource SDK (an ad service, not served): the integration check, which only
// logs here.
package com.ironsource.c.c;

import android.app.Activity;
import android.util.Log;

public class a_2 {
    public static void a(Activity activity) {
        Log.d("a_2", "validate integration: " + activity.getClass().getSimpleName());
    }
}
