// Stand-in for com.google.android.gms.security.ProviderInstaller (security provider update, Play
// services). Nothing to install here: reports success on the main looper.
package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class ProviderInstaller {
    private ProviderInstaller() {
    }

    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        // The context is never read, and onProviderInstallFailed is never called here, unlike the
        // library, which reports failures through it.
        new Handler(Looper.getMainLooper()).post(listener::onProviderInstalled);
    }
}
