// Stand-in for the ads SDK's flag registry.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class FlagRegistry {
    public static final InitFlags initOnBackgroundFlag = new InitFlags();

    // The flags hold their values in memory: there is nothing to load
    public static void initialize(Context context) {
    }
}
