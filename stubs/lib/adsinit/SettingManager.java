// Stand-in for the ads SDK's setting manager.
package adsinit;

import com.google.android.gms.internal.ads.AdapterCreator;
import com.google.android.gms.internal.ads.InitStatusCallback;

public final class SettingManager {
    private InitStatusCallback initCallback;
    private AdapterCreator adapterCreator;

    public void setInitCallback(InitStatusCallback callback) {
        initCallback = callback;
    }

    public void setAdapterCreator(AdapterCreator creator) {
        adapterCreator = creator;
    }

    void initialize() {
        if (initCallback != null) {
            initCallback.onInitialized();
        }
    }
}
