// Stand-in for Cocos2d-x's engine activity (the engine's Java side is not served): it only keeps
// the running activity for getContext(); it starts no renderer.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only stores this; Cocos2d-x also builds its GL view here.
        context = this;
    }
}
