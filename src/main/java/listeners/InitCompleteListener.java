package listeners;

import adsinit.InitializationListener;

import android.util.Log;

// The app's listener for the end of ads initialization: it logs the status
public final class InitCompleteListener implements InitializationListener {
    @Override
    public void onInitializationComplete(String status) {
        // AdsTest waits for this message under the "Ads" tag.
        Log.i("Ads", "Initialization complete: " + status);
    }
}
