package com.ixderex.dashboard.start;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.ixderex.dashboard.service.TingUpdateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as a device does it, for the start and the tests: the backend replacement on
 * this machine, ProcessLifecycleOwner initialised at process start, the app's service created
 * when it is started or bound, and the main looper run while the app's background work answers.
 */
public final class Host {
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
        bindings.clear();
        service = Robolectric.buildService(TingUpdateService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TingUpdateService.class), service.onBind(null));
        return backend;
    }

    /** Hands each intent the app started for its service to the service, as the system does. */
    private static void deliverServiceStarts() {
        Application app = RuntimeEnvironment.getApplication();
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
                if (binds > 0 && start.getAction() == null && start.getExtras() == null) {
                    binds--;
                    continue;
                }
                service.onStartCommand(start, 0, 1);
            }
        }
    }

    /**
     * Runs the main looper (its clock going along) and the service starts until the condition
     * holds, the app's background requests answering meanwhile; false after the time-out.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            deliverServiceStarts();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
