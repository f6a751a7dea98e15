/*
 * Static helpers that play the device's system side under Robolectric. boot starts the backend,
 * initialises lifecycle and device security, and clears state left by an earlier boot. It then
 * creates one TingUpdateService and registers its binder for bindService. runUntil alternates
 * deliverServiceStarts, a 20 ms main-looper idle and a 20 ms real sleep, so answers from other
 * threads can arrive. boot must run before runUntil, because service is null until then.
 */
package com.ixderex.dashboard.start;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.lifecycle.ViewModelProvider;

import com.ixderex.dashboard.service.TingUpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import device.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device does it, for the start and the tests: the backend replacement on
 * this machine, ProcessLifecycleOwner initialised at process start, the app's service created
 * when it is started or bound, and the main looper run while the app's background work answers.
 * The device has a fingerprint sensor with one finger enrolled and its key store
 * (device.AndroidKeyStoreProvider; its biometric prompt is DeviceBiometricPrompt).
 */
public final class Host {
    /**
     * Replaced on each boot; started intents always go to the latest instance.
     */
    private static TingUpdateService service;
    /** Robolectric lists each binding among the started services: these are the bindings seen. */
    private static final Set<ServiceConnection> bindings =
            Collections.newSetFromMap(new IdentityHashMap<>());

    private Host() {
    }

    /** What a device does at process start (and the backend replacement, once per process). */
    public static BackendServer boot() {
        BackendServer backend = BackendServer.start();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Application app = RuntimeEnvironment.getApplication();
        deviceSecurity(app);
        // A new process: the service of an earlier boot (an earlier test's) went with its process,
        // and the bindings made to it hear so, as they do when a service's process dies.
        for (ServiceConnection connection : bindings) {
            // Each binding recorded since the previous boot gets a disconnect that names the
            // service component.
            connection.onServiceDisconnected(new ComponentName(app, TingUpdateService.class));
        }
        bindings.clear();
        // ...and lifecycle's view model factory, a process-wide singleton, went with it too: its
        // view models would otherwise keep the earlier boot's Application (and its preferences).
        try {
            // Clears a private static field by reflection. If the field is missing, boot fails
            // with IllegalStateException.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        service = Robolectric.buildService(TingUpdateService.class).create().get();
        // From now on, bindService calls for this component receive the new service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TingUpdateService.class), service.onBind(null));
        return backend;
    }

    /**
     * The device's fingerprint sensor with one enrolled finger, the app's install-time fingerprint
     * permissions, and the device's key store.
     */
    private static void deviceSecurity(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT, Manifest.permission.USE_BIOMETRIC);
        AndroidKeyStoreProvider.install();
    }

    /** Hands each intent the app started for its service to the service, as the system does. */
    private static void deliverServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
        // Counts the connections not seen in earlier passes; the loop below skips one bare start
        // for each of them.
        int binds = 0;
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            if (bindings.add(connection)) {
                binds++;
            }
        }
        for (Intent start = shadowOf(app).getNextStartedService(); start != null;
                start = shadowOf(app).getNextStartedService()) {
            if (start.getComponent() != null
                    && start.getComponent().getClassName().equals(TingUpdateService.class.getName())) {
                // A start with no action and no extras is taken as the entry a binding added.
                // While new bindings remain, one such start per binding is dropped. For example,
                // with one new binding and two bare starts, the first is dropped and the second is
                // delivered.
                if (binds > 0 && start.getAction() == null && start.getExtras() == null) {
                    binds--;
                    continue;
                }
                // Every delivery uses flags 0 and startId 1.
                service.onStartCommand(start, 0, 1);
            }
        }
    }

    /**
     * Runs the main looper (its clock going along) and the service starts until the condition
     * holds, the app's background requests answering meanwhile; false after the time-out.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        // The deadline is wall-clock time, while each pass also advances the looper's own clock by
        // 20 ms.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            deliverServiceStarts();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // Real time passes here so work on background threads can finish between looper
                // passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait ends as if it had timed out.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
