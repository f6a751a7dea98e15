/*
 * Drives the app's navigation drawer from tests the way a user would, through the toolbar's button
 * and touches on the drawer's list. open taps the toolbar's button and then has settle draw frames
 * until the drawer reports open. tap opens the drawer, finds a row by its label through rows and
 * labels, and sends a down and an up touch at the row's centre. lastStarted empties the
 * application's queue of started activities as it reads it, so each call sees only the starts made
 * after the previous call.
 */
package com.ixderex.dashboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixderex.dashboard.start.Host;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the toolbar and the navigation drawer as their user works them. */
final class Drawer {
    private Drawer() {
    }

    /** The screen's toolbar: the one with a navigation button (the drawer's or the up arrow). */
    static Toolbar toolbar(View view) {
        // Depth-first search of the view tree. A Toolbar without a navigation icon is passed over,
        // and its children are searched too, since a Toolbar is a ViewGroup.
        if (view instanceof Toolbar && ((Toolbar) view).getNavigationIcon() != null) {
            return (Toolbar) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Toolbar found = toolbar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // Null when no toolbar in this subtree has a navigation icon.
        return null;
    }

    static void tapNavigationButton(Activity activity) {
        Toolbar toolbar = toolbar(activity.getWindow().getDecorView());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton child is clicked, so the navigation button is reached wherever it
            // sits among the toolbar's children.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    /** Opens the drawer with the toolbar's button. */
    static DrawerLayout open(Activity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        tapNavigationButton(activity);
        // Passes only if the drawer is open within settle's 5000 ms limit.
        assertTrue("the drawer did not open", settle(activity, () -> drawer.isDrawerOpen(GravityCompat.START)));
        return drawer;
    }

    /** Runs the app, drawing frames as a display does (the drawer slides on frames), until the condition holds. */
    static boolean settle(Activity activity, BooleanSupplier condition) {
        View decor = activity.getWindow().getDecorView();
        // One off-screen bitmap the size of the window is reused for every frame drawn.
        Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        return Host.runUntil(() -> {
            decor.draw(frame);
            return condition.getAsBoolean();
        }, 5000);
    }

    /** The drawer's rows (label views), top to bottom. */
    static List<TextView> rows(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.left_drawer);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a rowText label are left out, so indexes here match those of labels
            // but not the list's child indexes.
            TextView label = list.getChildAt(i).findViewById(R.id.rowText);
            if (label != null) {
                rows.add(label);
            }
        }
        return rows;
    }

    static List<String> labels(Activity activity) {
        List<String> labels = new ArrayList<>();
        rows(activity).forEach(row -> labels.add(row.getText().toString()));
        return labels;
    }

    /** Opens the drawer and taps the row with this label, as a finger does (down, up). */
    static void tap(Activity activity, String label) {
        Host.runUntil(() -> false, 400); // a finger's pause: two taps closer in time make a double tap
        DrawerLayout drawer = open(activity);
        // The label must be present, because indexOf gives -1 for a missing one. The label's
        // parent is the view that takes the touch.
        View row = (View) rows(activity).get(labels(activity).indexOf(label)).getParent();
        // The centre is computed from getLeft and getTop, which are relative to the row's parent.
        // These match the list's coordinates when the row is one of the list's own children.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View list = activity.findViewById(R.id.left_drawer);
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 60 ms after the down, at the same point, so it reads as a tap rather than a
        // long press or a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x, y, 0));
        // Waits until the drawer is not visible at all, not merely until it starts closing.
        settle(activity, () -> !drawer.isDrawerVisible(GravityCompat.START));
    }

    /** The class name of the last activity the app started since the last call (null: none). */
    static String lastStarted() {
        String last = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // A start with no component, such as one made by action alone, is reported by its
            // action string.
            last = i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
        }
        return last;
    }
}
