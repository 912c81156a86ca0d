// Stand-in for the ads SDK's executors.
package adsutil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AdsExecutors {
    public static final Executor background = Executors.newWorkStealingPool();
    public static final Executor alternate = Executors.newWorkStealingPool(1);
}
