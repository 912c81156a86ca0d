// Stand-in for the ads SDK's initialization callback.
package com.google.android.gms.internal.ads;

import adsinit.InitializationListener;
import adsinit.MobileAdsCore;

public final class InitStatusCallback {
    public final MobileAdsCore core;
    public final int kind;

    public InitStatusCallback(MobileAdsCore core, int kind) {
        this.core = core;
        this.kind = kind;
    }

    // Marks the core initialized and tells its listeners
    public void onInitialized() {
        synchronized (core.lock) {
            core.initializing = false;
            core.initialized = true;
            for (InitializationListener listener : core.listeners) {
                listener.onInitializationComplete(core.initializationStatus());
            }
            core.listeners.clear();
        }
    }
}
