/*
 * Shows the splash layout for a fixed delay, then starts CustomPDFViewerActivity and finishes
 * itself. Beforehand, doCleanUp gives the preferences singleton this activity as context and, on
 * the first run only, deletes a cached pdfreader folder on external storage, then records that the
 * run happened.
 */
package com.veltetra.trackdaydirectory.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.veltetra.trackdaydirectory.R;
import com.veltetra.trackdaydirectory.constants.Constants;
import com.veltetra.trackdaydirectory.util.OneComAppPrefs;
import com.veltetra.trackdaydirectory.util.ResponseParser;

import java.io.File;
import java.net.URL;

public class SplashActivity extends Activity {

    // Set the display time, in milliseconds
    private final int SPLASH_DISPLAY_LENGHT = 6000;

    File file;
    SharedPreferences apazinePref;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // doCleanUp sets the OneComAppPrefs context, so it runs before anything here uses the
        // preferences singleton.
        doCleanUp();

        setContentView(R.layout.splash);
        CustomPDFViewerActivity.LOG.debug("Enter in splash");

        // The Handler posts to the main thread's looper; the runnable fires once after the 6000 ms
        // delay.
        new Handler().postDelayed(new Runnable() {

            /*
             * Showing splash screen with a timer. This will be useful when you
             * want to show case your app logo / company
             */

            @Override
            public void run() {
                // This method will be executed once the timer is over
                // Start your app main activity
                Intent mainIntent = new Intent(SplashActivity.this,
                        CustomPDFViewerActivity.class);
                CustomPDFViewerActivity.LOG.debug("Exit from splash");
                SplashActivity.this.startActivity(mainIntent);
                // finish removes the splash from the back stack, so Back from the main screen does
                // not return here.
                SplashActivity.this.finish();
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    private void doCleanUp() {
        OneComAppPrefs.setContext(this);
        apazinePref = OneComAppPrefs.getSingleInstance().getAppPrefs();
        // The key's presence, not its value, marks a returning user; it is written once below, so
        // the cleanup runs only on the first launch or after app data is cleared.
        if (apazinePref.contains("isUserComingFirstTime")) {
            Log.i("SplashActivity.doCleanUp", "UserAlreadySubscribed");
        } else {
            Log.i("SplashActivity.doCleanUp", "UserSubscribedFirstTime");
            File apazineDirectory = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + "/" + "pdfreader"
                    + "/" + "YOUR_USER_KEY");
            // A missing folder is not an error; the code simply goes on to set the flag.
            if (apazineDirectory.exists() && apazineDirectory.isDirectory()) {
                ResponseParser.deleteDirectory(apazineDirectory);
            }
            // commit writes synchronously, so the flag is stored before the splash timer is
            // posted.
            apazinePref.edit().putBoolean("isUserComingFirstTime", true).commit();
        }
    }

    public static String key;
    URL url;
}
