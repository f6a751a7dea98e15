/*
 * Robolectric tests that drive the billing screens through their UI against the backend test
 * server. Each test signs in, opens the billing section from the drawer and waits until the
 * current bill card and history preview show the expected text. It then taps rows to open detail
 * sheets and reads their text views. Rows, card values and sheet items are flattened to
 * "title=amount" strings, so a whole list compares in one assertEquals. Loads are asynchronous, so
 * every helper polls with Host.runUntil. Sheets are closed before the next tap because sheet()
 * returns the last dialog fragment with a view that it finds.
 */
package com.ixderex.dashboard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.bill.detail.CurrentBillFragment;
import com.ixderex.dashboard.bill.detail.MonthlyBillFragment;
import com.ixderex.dashboard.billing3.BillingFragment;
import com.ixderex.dashboard.billing3.BillingHistoryFragment;
import com.ixderex.dashboard.redesign.activity.BillingHistoryActivity;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.start.Host;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J12-J15: the billing section, the bill history and its sheets, the old and the stand-alone screens. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /** alex's bill history, newest first, as its rows show it (description=amount). */
    private static final List<String> HISTORY = asList("Purchase=Pending", "Payment=- $52.45",
            "Monthly bill=$53.45", "Credit=$5.00", "Payment extension=- $28.94", "Monthly bill=$28.94",
            "Refund=- $20.00", "Purchase=$214.92");
    /** Current bill cards: total, service label, service, extras. */
    private static final List<String> CARD = asList("$31.00", "Mobile service", "$28.00", "$1.50");

    @Test
    public void billingSectionShowsCurrentBillAndLatestThreeEntries() {
        // The preview is the first three history entries, so this also checks that the section
        // shows only the latest three.
        MyTingActivity home = billing(Session.EMAIL, CARD, HISTORY.subList(0, 3));
        assertEquals("Billing", home.getSupportActionBar().getTitle());
        // The first preview row shows its date in parentheses in its own text view, apart from the
        // description.
        assertEquals("(Dec 10, 2026)", text(list(home).getChildAt(0), R.id.billingLineDate));

        // Row 2 of the preview is the monthly bill, so its sheet must be the monthly bill fragment
        // and not a transaction sheet.
        list(home).getChildAt(2).performClick();
        DialogFragment sheet = sheet(home);
        assertTrue(sheet instanceof MonthlyBillFragment);
        assertEquals("Bill for Nov 1 \u2013 Nov 30, 2026", text(sheet.requireView(), R.id.cardBillViewTitle));
        // Closing first leaves the current-bill sheet as the only dialog fragment that sheet() can
        // find.
        close(sheet);
        home.findViewById(R.id.seeCurrentBillDetail).performClick();
        assertTrue(sheet(home) instanceof CurrentBillFragment);
    }

    @Test
    public void billingSectionOnNgPlanShowsLinesWithTopUpsAndLineSheet() {
        // NG: the plan x lines label, and extras = the extra charges (none) + the $5 data top-up
        MyTingActivity home = billing("payperuse@example.com",
                asList("$35.00", "Pay per use x2 lines", "$30.00", "$5.00"),
                asList("Payment=- $39.60", "Monthly bill=$39.60"));

        // In this two-entry preview, row 1 is the monthly bill.
        list(home).getChildAt(1).performClick();
        DialogFragment sheet = sheet(home);
        // The first item is the group header, whose amount is empty. items() keeps any child that
        // has a title view, so headers appear with a bare "=".
        List<String> lines = items(sheet, R.id.mobileServiceListLayout);
        assertEquals("Pay per use x2 lines=", lines.get(0));
        // Each of the two lines is charged $10.00; the line titles vary, so only their amounts are
        // checked.
        assertTrue(lines.toString(), lines.get(1).endsWith("=$10.00") && lines.get(2).endsWith("=$10.00"));
        List<String> topUps = items(sheet, R.id.extrasListLayout);
        assertEquals("Data top-ups=", topUps.get(0));
        // The top-up title carries its detail in parentheses after the size, so only its start and
        // end are fixed.
        assertTrue(topUps.get(1), topUps.get(1).startsWith("1 GB (") && topUps.get(1).endsWith("=$5.00"));
        assertEquals(asList("Roaming data=$3.00"), items(sheet, R.id.extrasListLayout1));
        // lines 20 + data 10; extras roaming 3 + top-up 5; tax; total of all
        assertEquals(asList("$30.00", "$8.00", "$1.60", "$39.60"), totals(sheet));
    }

    @Test
    public void billHistoryListsEveryEntryAndOpensItsSheet() {
        // history() has already checked every row's text, so this test only checks which sheet
        // each row opens.
        MyTingActivity home = history();
        assertEquals("Bill history", home.getSupportActionBar().getTitle());
        List<String> sheets = new ArrayList<>();
        for (int i = 0; i < HISTORY.size(); i++) {
            DialogFragment sheet = open(home, i);
            // Dropping "Fragment" from the class name turns each sheet into a short kind name. For
            // example, the credit row gives "TransactionDetail", and both payment rows give
            // "PaymentDetail".
            sheets.add(sheet.getClass().getSimpleName().replace("Fragment", ""));
            close(sheet);
        }
        assertEquals(asList("PurchaseDetail", "PaymentDetail", "MonthlyBill", "TransactionDetail",
                "PaymentDetail", "MonthlyBill", "RefundDetail", "PurchaseDetail"), sheets);

        // Inside the app the history page's navigation button goes back to the billing section;
        // the activity stays open.
        Drawer.tapNavigationButton(home);
        assertTrue(Host.runUntil(() -> fragment(home) instanceof BillingFragment, 5000));
    }

    @Test
    public void monthlyBillSheetsSumLineChargesExtrasAndTaxes() {
        MyTingActivity home = history();
        // Row 2 is the newer monthly bill. Its mobile service of $36.00 is 12 + 10 + 5 + 9 from
        // the four items below.
        DialogFragment november = open(home, 2);
        assertEquals(asList("2 lines=$12.00", "Data (1500 MB)=$10.00", "Messages (800 msg)=$5.00",
                "Minutes (240 min)=$9.00"), items(november, R.id.mobileServiceListLayout));
        assertEquals(asList("International calling=$1.20", "Roaming minutes=$2.50"),
                items(november, R.id.extrasListLayout));
        // extras: international 1.20 + roaming 2.50 + regulatory 1.50 + data top-up 10.00
        assertEquals(asList("$36.00", "$15.20", "$2.25", "$53.45"), totals(november));
        close(november);

        // Row 5 is the older monthly bill. Its extras of $6.74 are 0.75 + 4.00 + 1.99, and 21.00 +
        // 6.74 + 1.20 = 28.94.
        DialogFragment october = open(home, 5);
        assertEquals("2 lines=$12.00", items(october, R.id.mobileServiceListLayout).get(0));
        assertEquals(asList("Roaming messages=$0.75", "Roaming data=$4.00", "Directory assistance=$1.99"),
                items(october, R.id.extrasListLayout));
        assertEquals(asList("$21.00", "$6.74", "$1.20", "$28.94"), totals(october));
    }

    @Test
    public void orderRefundAndPaymentSheets() {
        MyTingActivity home = history();
        // Row 7 is the delivered order: hardware 179 + 20 = 199.00, plus 15.92 tax, gives 214.92
        // with free shipping.
        DialogFragment order = open(home, 7);
        assertEquals(asList("$214.92", "$199.00", "$15.92", "Free shipping"),
                texts(order, R.id.totalAmount, R.id.hardwareAmount, R.id.taxAmount, R.id.shippingAmount));
        assertEquals(asList("Phone=$179.00", "SIM card kit=$20.00"), items(order, R.id.listLayout));
        close(order);
        DialogFragment pending = open(home, 0);
        // The pending purchase shows "Pending" in place of a total, while its shipping amount is
        // known.
        assertEquals(asList("Pending", "$5.00"), texts(pending, R.id.totalAmount, R.id.shippingAmount));
        close(pending);

        DialogFragment refund = open(home, 6);
        assertEquals(asList("Refund", "Oct 20, 2026", "- $20.00"),
                texts(refund, R.id.cardBillViewTitle, R.id.billingCycleText, R.id.totalAmount));
        assertEquals(asList("SIM card kit=$20.00"), items(refund, R.id.listLayout));
        close(refund);

        // Both payment-type sheets are read through the same four views. Compared with the history
        // rows, the sheet title and the item title swap between the payment and the credit.
        int[] ids = {R.id.cardBillViewTitle, R.id.billingCycleText, R.id.title, R.id.amount};
        DialogFragment payment = open(home, 1);
        assertEquals(asList("Credit", "Paid on Dec 2, 2026", "Payment", "- $52.45"), texts(payment, ids));
        close(payment);
        assertEquals(asList("Payment", "Paid on Nov 15, 2026", "Credit", "$5.00"), texts(open(home, 3), ids));
    }

    @Test
    public void billWithTwoRoamingCallsSumsThemAndSheetsCloseWhenTheScreenIsRecreated() throws Exception {
        ActivityController<MyTingActivity> screen = Session.signInKeepingController(Session.EMAIL);
        JSONArray november = BackendServer.start().account(Session.EMAIL).getJSONObject("bill_history")
                .getJSONArray("billing_periods").getJSONObject(0).getJSONArray("charges");
        // A copy of charge 5 is appended with its amount set to 1.5. It is rebuilt from its
        // string, so the change cannot touch the original. Roaming minutes become 2.50 + 1.50 =
        // 4.00, and the bill becomes 53.45 + 1.50 = 54.95.
        november.put(new JSONObject(november.getJSONObject(5).toString()).put("amount", 1.5)); // a 2nd roaming call
        List<String> preview = asList("Purchase=Pending", "Payment=- $52.45", "Monthly bill=$54.95");
        // the monthly bill, the order and the payment (a subclass of the order's sheet)
        for (int row : new int[] {2, 0, 1}) {
            // billing() is run again on each pass because the recreated activity starts without
            // the billing section open.
            MyTingActivity home = billing(screen.get(), CARD, preview);
            list(home).getChildAt(row).performClick();
            DialogFragment sheet = sheet(home);
            if (row == 2) {
                assertEquals(asList("International calling=$1.20", "Roaming minutes=$4.00"),
                        items(sheet, R.id.extrasListLayout));
            }
            screen.recreate(); // rotation: the system recreates the open sheet without its entry
            // The condition never holds, so this just lets queued work run for 500 ms before the
            // fragments are checked.
            Host.runUntil(() -> false, 500);
            for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
                assertFalse("sheet still open for row " + row, f instanceof DialogFragment);
            }
        }
    }

    @Test
    public void billHistoryRecordMissingAKeyShowsTheErrorAndNoSpinner() throws Exception {
        MyTingActivity home = billing(Session.EMAIL, CARD, HISTORY.subList(0, 3));
        // a bill without its charges, a transaction without its type, an order without its items
        // (the pending one: the refund names the other's items)
        String[][] records = {{"billing_periods", "0", "charges"}, {"transaction_list", "0", "type"},
                {"orders", "1", "items"}};
        for (String[] record : records) {
            // record[0] names the array in the account's bill history, record[1] the index of the
            // entry, and record[2] the key removed from it.
            JSONObject entry = BackendServer.start().account(Session.EMAIL).getJSONObject("bill_history")
                    .getJSONArray(record[0]).getJSONObject(Integer.parseInt(record[1]));
            Object value = entry.remove(record[2]);
            // A pull to refresh reloads the history from the server with the key now missing.
            Session.pull(home.findViewById(R.id.swipeRefreshBilling));
            AlertDialog error = error(home);
            // After the failure the spinner must be gone, not left running behind the alert.
            assertEquals(View.GONE, home.findViewById(R.id.billingHistoryProgressBar).getVisibility());
            // The alert is dismissed here, or error() on the next record could return this one.
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (record[0].equals("orders")) {
                // the full bill history meets the same error
                home.findViewById(R.id.viewBillHistory).performClick();
                Host.runUntil(() -> fragment(home) instanceof BillingHistoryFragment, 5000);
                error(home);
                assertEquals(View.GONE, home.findViewById(R.id.progressBar).getVisibility());
            }
            // The removed value is put back, so the next record fails only because of its own
            // missing key.
            entry.put(record[2], value);
        }
    }

    @Test
    public void optionsMenuOpensTheOldBillingScreen() {
        MyTingActivity home = Session.signIn(Session.EMAIL);
        ((Toolbar) home.findViewById(R.id.actionbar_toolbar)).getMenu().performIdentifierAction(R.id.menu_billing, 0);
        BillingActivity billing = Session.next(BillingActivity.class);
        assertEquals("Billing", billing.getSupportActionBar().getTitle());
        // the service's page is loaded, so the screen drops its progress views
        assertTrue(Host.runUntil(() -> billing.findViewById(R.id.llBillingDetailProgress).getVisibility() == View.GONE
                && billing.findViewById(R.id.llProgress).getVisibility() == View.GONE, 5000));
    }

    @Test
    public void standAloneHistoryOpensByItsIntent() {
        Session.signIn(Session.EMAIL);
        BillingHistoryActivity screen = standAloneHistory();
        assertEquals("Bill history", screen.getSupportActionBar().getTitle());
        RecyclerView list = screen.findViewById(R.id.billingItemList);
        // The wait allows up to 15 s for the first rows to be laid out.
        assertTrue(Host.runUntil(() -> list.getChildCount() > 0, 15000));
        assertEquals(View.GONE, screen.findViewById(R.id.llBillingHistoryProgress).getVisibility());
        // The adapter holds every entry, but only laid-out children exist as views. They are
        // compared with the same number of leading history entries.
        assertEquals(HISTORY.size(), list.getAdapter().getItemCount());
        assertEquals(HISTORY.subList(0, list.getChildCount()), rows(list));

        View row = list.getChildAt(2); // this list takes taps as touches: down, up
        long t = SystemClock.uptimeMillis();
        // The touch point is the centre of row 2, the newer monthly bill, so its sheet shows the
        // same totals as in the in-app history.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 60 ms after the down event at the same point, which the list takes as
        // a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        DialogFragment sheet = sheet(screen);
        assertEquals(asList("$36.00", "$15.20", "$2.25", "$53.45"), totals(sheet));
        close(sheet);

        Drawer.tapNavigationButton(screen);
        // Unlike the in-app history, the stand-alone screen finishes on its navigation button.
        assertTrue(screen.isFinishing());
    }

    /** The system ended the app's process in the background; back in the app, the screen is restored. */
    @Test
    public void standAloneHistoryComesBackInANewProcess() {
        Session.signIn(Session.EMAIL);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingHistoryActivity.class);
        ActivityController<BillingHistoryActivity> screen = Robolectric.buildActivity(BillingHistoryActivity.class, intent).setup();
        Bundle saved = new Bundle();
        // Pause, save and stop follow the order the system uses before it ends a background
        // process. The bundle is what the new process gets back.
        screen.pause().saveInstanceState(saved).stop();
        Host.boot(); // a new process, whose service is not bound yet
        // setup(saved) recreates the screen from the saved bundle; the test passes if the full
        // history still arrives.
        BillingHistoryActivity restored = Robolectric.buildActivity(BillingHistoryActivity.class, intent).setup(saved).get();
        RecyclerView list = restored.findViewById(R.id.billingItemList);
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == HISTORY.size(), 15000));
    }

    @Test
    public void expiredSessionSendsTheStandAloneHistoryBackToSignIn() {
        Session.signIn(Session.EMAIL);
        BackendServer.start().reset(); // the server forgets the session: the next call gets 401
        standAloneHistory();
        // The 401 sends the user to the splash screen, which must carry the reAuthorize flag set
        // to true.
        SplashActivity splash = Session.next(SplashActivity.class);
        assertTrue(splash.getIntent().getBooleanExtra("reAuthorize", false));
    }

    // ---- helpers ----------------------------------------------------------------------------

    /** Signs in, taps Billing in the drawer, waits for card and preview (an earlier test's may show first). */
    private static MyTingActivity billing(String email, List<String> card, List<String> preview) {
        // Delegates to the overload below with a newly signed-in dashboard.
        return billing(Session.signIn(email), card, preview);
    }

    private static MyTingActivity billing(MyTingActivity home, List<String> card, List<String> preview) {
        // The drawer item is found by its label text, read from the app's string resource.
        Drawer.tap(home, home.getString(R.string.navigation_billing));
        // The wait's result is ignored on purpose. If it times out, the two asserts below report
        // the mismatch with both values.
        Host.runUntil(() -> fragment(home) instanceof BillingFragment && card(home).equals(card)
                && rows(list(home)).equals(preview), 15000);
        assertEquals(card, card(home));
        assertEquals(preview, rows(list(home)));
        return home;
    }

    /** alex's billing section, then its "view bill history" button. */
    private static MyTingActivity history() {
        MyTingActivity home = billing(Session.EMAIL, CARD, HISTORY.subList(0, 3));
        home.findViewById(R.id.viewBillHistory).performClick();
        // The wait also needs the adapter count, because the history replaces the three-entry
        // preview in the same list.
        assertTrue(Host.runUntil(() -> fragment(home) instanceof BillingHistoryFragment
                && list(home).getAdapter().getItemCount() == HISTORY.size(), 15000));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < HISTORY.size(); i++) {
            // Each row is scrolled into view before it is read, since off-screen rows have no
            // views.
            rows.add(row(row(home, i)));
        }
        assertEquals(HISTORY, rows);
        return home;
    }

    /** The error alert (titled Warning) the screen shows for a failed load. */
    private static AlertDialog error(AppCompatActivity activity) {
        String warning = activity.getString(R.string.warning);
        // A one-element array lets the lambda store the dialog it finds.
        AlertDialog[] error = new AlertDialog[1];
        Host.runUntil(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Dialogs that are no longer showing are skipped, so an alert dismissed earlier
                // cannot match.
                TextView title = dialog.isShowing() ? dialog.findViewById(android.R.id.title) : null;
                // The last showing dialog titled with the warning string wins; others leave the
                // earlier match in place.
                error[0] = title != null && warning.contentEquals(title.getText()) ? (AlertDialog) dialog : error[0];
            }
            return error[0] != null;
        }, 15000);
        assertNotNull("no error shown", error[0]);
        return error[0];
    }

    private static BillingHistoryActivity standAloneHistory() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingHistoryActivity.class);
        // setup() runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(BillingHistoryActivity.class, intent).setup().get();
    }

    private static Fragment fragment(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static RecyclerView list(AppCompatActivity activity) {
        // The preview in the billing section and the full history both use this view id, so the
        // helpers serve both pages.
        return activity.findViewById(R.id.billingHistoryRecyclerView);
    }

    /** Scrolls the bill history to row i (again if the list is replaced meanwhile) and returns it. */
    private static View row(AppCompatActivity activity, int i) {
        View[] row = new View[1];
        Host.runUntil(() -> {
            // findViewByPosition returns null for a row that is not laid out. In that case the
            // list scrolls, and the next poll tries again. The list is looked up anew each time in
            // case it has been replaced.
            row[0] = list(activity).getLayoutManager().findViewByPosition(i);
            if (row[0] == null) {
                list(activity).scrollToPosition(i);
            }
            return row[0] != null;
        }, 5000);
        assertNotNull("no row " + i, row[0]);
        return row[0];
    }

    /** Taps row i of the bill history and returns the sheet it opens. */
    private static DialogFragment open(AppCompatActivity activity, int i) {
        // The row is tapped with performClick; the stand-alone screen needs touch events instead.
        row(activity, i).performClick();
        return sheet(activity);
    }

    private static String row(View row) {
        return row(row, R.id.billingLineDescription, R.id.billingLineAmount);
    }

    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // A null list gives an empty result instead of an exception, so polls can run before the
        // fragment's view exists.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        return rows;
    }

    private static List<String> card(AppCompatActivity home) {
        // Calls need a BillingFragment in the container; the polling in billing() checks for it
        // before it calls this.
        return texts(fragment(home), R.id.currentBill, R.id.serviceLabel, R.id.serviceAmount, R.id.extrasAmount);
    }

    private static DialogFragment sheet(AppCompatActivity activity) {
        DialogFragment[] open = new DialogFragment[1];
        Host.runUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A view that is not null means the sheet has been created. If several sheets
                // exist, the last one in the manager's list wins.
                open[0] = f instanceof DialogFragment && f.getView() != null ? (DialogFragment) f : open[0];
            }
            return open[0] != null;
        }, 5000);
        assertNotNull("no detail sheet opened", open[0]);
        return open[0];
    }

    /** Closes the sheet with its close icon. */
    private static void close(DialogFragment sheet) {
        sheet.requireView().findViewById(R.id.closeIcon).performClick();
        // The sheet is not removed at once when its close icon is tapped, so this waits until it
        // is no longer added.
        assertTrue(Host.runUntil(() -> !sheet.isAdded(), 5000));
    }

    /** A monthly sheet's mobile service, extras, tax and total. */
    private static List<String> totals(DialogFragment sheet) {
        return texts(sheet, R.id.mobileServiceAmount, R.id.extrasCharges, R.id.taxAmount, R.id.totalAmount);
    }

    /** The amount rows (title=amount) of one of the sheet's lists. */
    private static List<String> items(DialogFragment sheet, int layout) {
        ViewGroup list = sheet.requireView().findViewById(layout);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a title view, such as dividers, are skipped.
            if (list.getChildAt(i).findViewById(R.id.title) != null) {
                items.add(row(list.getChildAt(i), R.id.title, R.id.amount));
            }
        }
        return items;
    }

    private static String row(View row, int title, int amount) {
        return text(row, title) + "=" + text(row, amount);
    }

    private static List<String> texts(Fragment fragment, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int id : ids) {
            // Every id is looked up in the fragment's root view, which must already exist.
            texts.add(text(fragment.requireView(), id));
        }
        return texts;
    }

    private static String text(View view, int id) {
        // Surrounding whitespace is trimmed, so padded labels still compare equal.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }
}
