/*
 * Runs mobile ads initialization for the main activity as a two-argument suspend block. invoke
 * builds a fresh instance bound to the given continuation, runs its body once and returns Unit.
 * The body registers a completion listener with the shared core under its lock, so only the first
 * caller starts initialization, while later callers either queue their listener or just query the
 * status. The first caller then sets up the setting manager and, depending on two init flags and a
 * stored flag, finishes on a background executor, an alternate executor or the calling thread.
 */
package app.server;

import adsinit.ClientFlags;
import adsinit.MobileAdsCore;

import adsutil.AdsExecutors;
import adsutil.AdsLog;

import android.os.RemoteException;

import com.deepakpk.filebro.MainActivity;
import com.google.android.gms.internal.ads.AdapterCreator;
import com.google.android.gms.internal.ads.ContextRunnable;
import com.google.android.gms.internal.ads.ContextTask;
import com.google.android.gms.internal.ads.FlagRegistry;
import com.google.android.gms.internal.ads.InitFlags;
import com.google.android.gms.internal.ads.InitStatusCallback;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import listeners.InitCompleteListener;

import suspending.SuspendBlock;

public final class AdsInitializer extends SuspendBlock implements Function2 {
   public final MainActivity activity;

   public AdsInitializer(MainActivity activity, Continuation completion) {
      super(2, completion);
      this.activity = activity;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new AdsInitializer(this.activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // The scope argument is only passed through to create, and whatever invokeSuspend returns is
      // dropped in favour of Unit.
      AdsInitializer task = (AdsInitializer) create((Continuation) completion, scope);
      Unit unit = Unit.INSTANCE;
      task.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Rethrows if the resumed result carries a failure.
      ResultKt.throwOnFailure(result);
      MainActivity activity = this.activity;
      InitCompleteListener listener = new InitCompleteListener();
      MobileAdsCore core = MobileAdsCore.getInstance();
      // Checking and setting the flags under core.lock stops two callers from both starting
      // initialization: one arriving mid-run only queues its listener, and one arriving after
      // completion only queries the status.
      synchronized(core.lock) {
         if (core.initializing) {
            core.listeners.add(listener);
            return Unit.INSTANCE;
         }
         if (core.initialized) {
            core.initializationStatus();
            return Unit.INSTANCE;
         }
         core.initializing = true;
         core.listeners.add(listener);
      }

      if (activity == null) {
         throw new IllegalArgumentException("Context cannot be null.");
      }

      synchronized(core.settingLock) {
         try {
            // A RemoteException here is only logged; flag loading and the start of initialization
            // below still run.
            core.prepareSettingManager(activity);
            core.settingManager.setInitCallback(new InitStatusCallback(core, 1));
            core.settingManager.setAdapterCreator(new AdapterCreator());
         } catch (RemoteException e) {
            AdsLog.error("MobileAdsSettingManager initialization failed", e);
         }

         FlagRegistry.initialize(activity);
         // Each off-thread path needs its own init flag plus the stored background flag; when
         // neither pair holds, initialization finishes synchronously on the thread running this
         // block.
         if (InitFlags.backgroundInit.value() && ClientFlags.instance.store.read(FlagRegistry.initOnBackgroundFlag)) {
            AdsLog.info("Initializing on bg thread");
            AdsExecutors.background.execute(new ContextRunnable(core, 24, activity));
         } else if (InitFlags.alternateInit.value() && ClientFlags.instance.store.read(FlagRegistry.initOnBackgroundFlag)) {
            AdsExecutors.alternate.execute(new ContextTask(core, 29, activity));
         } else {
            AdsLog.info("Initializing on calling thread");
            core.finishInitialization(activity);
         }
      }

      return Unit.INSTANCE;
   }
}
