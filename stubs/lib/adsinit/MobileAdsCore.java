// Stand-in for the ads SDK's core; no ads are fetched or shown.
package adsinit;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class MobileAdsCore {
    private static final MobileAdsCore INSTANCE = new MobileAdsCore();
    public final Object lock = new Object();
    public final Object settingLock = new Object();
    public final List<InitializationListener> listeners = new ArrayList<>();
    public boolean initializing;
    public boolean initialized;
    public SettingManager settingManager;

    public static MobileAdsCore getInstance() {
        return INSTANCE;
    }

    public String initializationStatus() {
        return initialized ? "ready" : "not ready";
    }

    public void prepareSettingManager(Context context) throws RemoteException {
        if (settingManager == null) {
            settingManager = new SettingManager();
        }
    }

    public void finishInitialization(Context context) {
        settingManager.initialize();
    }
}
