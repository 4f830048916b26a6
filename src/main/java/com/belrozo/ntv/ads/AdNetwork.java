/*
 * An ad network: initialized with an activity, it reports whether an Iad or Rad is ready and shows
 * one for a named scene.
 */
package com.belrozo.ntv.ads;

import android.app.Activity;
import android.content.Context;

public interface AdNetwork {
    void initialize(Activity activity);

    void attachContext(Context context);

    boolean hasIad();

    boolean hasRad();

    boolean showIad(String scene);

    boolean showRad(String scene);
}
