// Stand-in for the ads SDK's initialization task.
package com.google.android.gms.internal.ads;

import adsinit.MobileAdsCore;

import android.content.Context;

public class ContextRunnable implements Runnable {
    public final MobileAdsCore core;
    public final int kind;
    public final Context context;

    public ContextRunnable(MobileAdsCore core, int kind, Context context) {
        this.core = core;
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void run() {
        core.finishInitialization(context);
    }
}
