// Stand-in for the ads SDK's flags: each holds a value, false unless set.
package com.google.android.gms.internal.ads;

public final class InitFlags {
    public static final InitFlags backgroundInit = new InitFlags();
    public static final InitFlags alternateInit = new InitFlags();
    public volatile Boolean enabled = false;

    public Boolean value() {
        return enabled;
    }
}
