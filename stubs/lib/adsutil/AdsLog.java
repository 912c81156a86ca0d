// Stand-in for the ads SDK's log.
package adsutil;

import android.util.Log;

public final class AdsLog {
    public static void info(String message) {
        Log.i("Ads", message);
    }

    public static void error(String message, Throwable thrown) {
        Log.e("Ads", message, thrown);
    }
}
