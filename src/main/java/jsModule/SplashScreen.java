/*
 * Shows and hides a full-screen, non-cancelable launch dialog over the Cocos2d-x activity, with
 * both steps posted to that activity's UI thread. show creates the dialog and stores it in the
 * shared static field. hide dismisses it only while the activity is still alive, then clears the
 * field so a later show starts fresh. Test evaluates a script callback for the given id.
 */
package jsModule;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.belrozo.ntv.util.Logger;
import com.mergeflowers.game.R;

public class SplashScreen
{
	private static final String TAG = SplashScreen.class.getSimpleName();
	private static Dialog mSplashDialog;

	public static void Test(String a_jsCBFuncId)
	{
		Log.d(TAG, "Test");
		// The id is spliced in raw, so it must already be a valid script expression; 7 yields
		// js_native_cb(7, 'Java called').
		org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge.evalString("js_native_cb(" + a_jsCBFuncId + ", 'Java called')");
	}

	public static void hide()
	{
		Log.d(TAG, "hide");

		final Activity activity = (Activity)org.cocos2dx.lib.Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable() {
            public void run() {

                if (mSplashDialog != null && mSplashDialog.isShowing()) {
                    boolean isDestroyed = false;

                    // isDestroyed exists only from API 17; older devices rely on isFinishing
                    // alone.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = activity.isDestroyed();
                    }

                    if (!activity.isFinishing() && !isDestroyed) {
                        mSplashDialog.dismiss();
                    }
                    // Cleared even when dismiss was skipped, so the field never keeps a dialog
                    // tied to a dead activity.
                    mSplashDialog = null;
                }
			}
		});
	}

	public static void show()
	{
		final Activity activity = (Activity)org.cocos2dx.lib.Cocos2dxActivity.getContext();
		activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Skipped while finishing, so no dialog is attached to an activity that is closing
				// and mSplashDialog keeps its old value.
				if (activity.isFinishing()) {
					return;
				}

				mSplashDialog = new Dialog(activity, R.style.Theme_Launch);
				mSplashDialog.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
						View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        mSplashDialog.setContentView(R.layout.launch_screen);
                mSplashDialog.setCancelable(false);
                if (!mSplashDialog.isShowing()) {
                    mSplashDialog.show();
                    Logger.debug(TAG, "splash Show");
                }
			}
		});
	}


}
