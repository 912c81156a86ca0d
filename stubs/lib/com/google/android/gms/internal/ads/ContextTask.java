// Stand-in for the ads SDK's alternate initialization task.
package com.google.android.gms.internal.ads;

import adsinit.MobileAdsCore;

import android.content.Context;

public final class ContextTask extends ContextRunnable {
    public ContextTask(MobileAdsCore core, int kind, Context context) {
        super(core, kind, context);
    }
}
