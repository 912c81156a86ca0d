/*
 * Robolectric tests of ads initialization through AdsInitializer and the MobileAdsCore singleton.
 * resetCore clears the core's state and both background-init flags before each test. Tests then
 * either set up MainActivity or call AdsInitializer directly, and check the "Ads" log tag or the
 * core's listener list.
 */
package com.deepakpk.filebro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import adsinit.MobileAdsCore;

import app.server.AdsInitializer;

import com.google.android.gms.internal.ads.FlagRegistry;
import com.google.android.gms.internal.ads.InitFlags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import scopes.TaskScope;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final MobileAdsCore core = MobileAdsCore.getInstance();

    @Before
    public void resetCore() {
        // The singleton and the static flags persist across tests in one run. A leftover
        // initialized value would make the next test's start skip instead of join.
        core.initializing = core.initialized = false;
        core.listeners.clear();
        InitFlags.backgroundInit.enabled = FlagRegistry.initOnBackgroundFlag.enabled = false;
    }

    @Test
    public void mainActivityInitializesAds() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitLog("Initialization complete: ready");
    }

    @Test
    public void backgroundFlagInitializesOnTheBackgroundExecutor() throws InterruptedException {
        InitFlags.backgroundInit.enabled = FlagRegistry.initOnBackgroundFlag.enabled = true;
        initialize();
        awaitLog("Initializing on bg thread");
        awaitLog("Initialization complete: ready");
    }

    @Test
    public void laterStartsJoinOrDoNothing() {
        // While initializing is set, a second start is expected to queue its listener and not run
        // it. Once initialized, the count staying at one and the missing calling-thread log show
        // that nothing was added or started.
        core.initializing = true;
        initialize();
        assertEquals(1, core.listeners.size());
        core.initializing = false;
        core.initialized = true;
        initialize();
        assertEquals(1, core.listeners.size());
        assertFalse(logged("Initializing on calling thread"));
    }

    private static void initialize() {
        new AdsInitializer(Robolectric.buildActivity(MainActivity.class).get(), null).invoke(new TaskScope(), null);
    }

    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.equals(message));
    }

    private static void awaitLog(String message) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, because initialization may finish on
        // another thread. The assert after the loop fails the test if the line never appears.
        for (int i = 0; i < 200 && !logged(message); i++) {
            Thread.sleep(50);
        }
        assertTrue(logged(message));
    }
}
