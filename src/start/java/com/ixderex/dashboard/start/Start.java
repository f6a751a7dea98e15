/*
 * A JUnit test that also works as a command-line program. main runs it through JUnitCore, prints
 * each failure trace and exits with 0 on success or 1 otherwise. The test itself boots Host and
 * then walks through the activities the app starts, printing each screen.
 */
package com.ixderex.dashboard.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part for the app under Robolectric, as a device does at process
 * start, and no more. Robolectric creates the app from its manifest; this class initialises
 * ProcessLifecycleOwner, launches the manifest's launcher activity, runs the main looper and
 * prints each screen the app shows (its class and visible texts), following every activity the
 * app starts until it starts no more.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** How long the app is left to work after a screen opens before the screen is printed. */
    private static final long SETTLE_MILLIS = 3000;

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        // The backend returned here is not kept. Booting first means the service binding exists
        // before the first activity starts.
        Host.boot();
        Application app = RuntimeEnvironment.getApplication();
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Remembers the last dialog printed, so a still-showing dialog is not printed again under
        // later screens.
        Dialog shown = null;
        while (next != null) {
            // An intent without a component is printed but not launched, and the loop moves on to
            // the next started activity.
            if (next.getComponent() == null) {
                System.out.println("== (outside the app) " + next);
            } else {
                Activity activity = launch(next);
                // A condition that never holds makes runUntil wait the whole SETTLE_MILLIS.
                Host.runUntil(() -> false, SETTLE_MILLIS);
                print(activity.getClass().getName(), activity.getWindow().getDecorView());
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog != shown && dialog.isShowing()) {
                    shown = dialog;
                    print("  dialog", dialog.getWindow().getDecorView());
                }
            }
            // Each started activity is taken from the queue once, so the loop ends when the app
            // has started nothing new.
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    private static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and visible, with the intent
            // attached.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String title, View root) {
        System.out.println("== " + title);
        printTexts(root);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden or detached, so whole hidden
        // subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so an empty field still prints its prompt.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
