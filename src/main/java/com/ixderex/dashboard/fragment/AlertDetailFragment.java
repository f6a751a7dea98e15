/*
 * Drives a form for creating or editing an alert: a usage threshold, an alert class, the account
 * or subscription to watch, and the actions to take (email, SMS, cloud notification, suspending a
 * service). State lives in the fragment's fields, not the views. setData fills those fields from
 * an Alert, unless values were already restored in onCreate; onResume then pushes them into the
 * views through updateViews, and readFormValues pulls them back out before onSaveInstanceState and
 * buildAlert. The check boxes flip their enabled flags directly and expand or collapse their
 * sections with ExpandCollapseAnimation. Every view method needs rootView from onCreateView, and
 * updateViews does nothing until setData has supplied the subscription list.
 */
package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.adapter.MenuAdapter;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.alerts.Alert;
import com.ixderex.dashboard.ui.DisplayUtils;
import com.ixderex.dashboard.ui.ExpandCollapseAnimation;
import com.ixderex.dashboard.ui.Item;
import com.ixderex.dashboard.ui.ItemList;
import com.ixderex.dashboard.ui.NavigationMenus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class AlertDetailFragment extends Fragment {
  private ScrollView rootView;
  private ViewGroup container;
  /**
   * Zero means a new alert; any other id marks an edit, which locks the when and class spinners
   * and makes validateForm check the threshold even when it is zero.
   */
  private int alertId = 0;
  /**
   * Zero stands for the account-wide "My Account" entry of the when spinner; otherwise it is the
   * id of the watched subscription.
   */
  private int subscriptionId = 0;
  /**
   * Boxed so that updateViews can call toString on it; readFormValues sets it to 0 when the text
   * box does not hold an integer.
   */
  private Integer exceedsThreshold = 0;
  /**
   * Spinner positions saved between setData or readFormValues and the views: untilPosition 0 means
   * resume on re-activation, and any other value means next bill.
   */
  private Integer untilPosition = 0;
  /**
   * Indexes whatOptions: 0 is the "---" placeholder and 1 to 4 are the services, matching the
   * order setData maps them in.
   */
  private Integer whatPosition = 0;
  private String classDescription;
  private SubscriptionList subscriptions;
  private ArrayList<String> emails = new ArrayList<>();
  private ArrayList<String> textMdns = new ArrayList<>();
  /**
   * Action flags, set by setData, restoreState or the check box listeners, and read by
   * validateForm, buildAlert and updateViews.
   */
  private boolean emailEnabled = false, smsEnabled = false, cloudNotifyEnabled = false, disableEnabled = false;
  /**
   * Set only by restoreState, so that a later setData call keeps the saved-instance values instead
   * of overwriting them with the Alert's values.
   */
  private boolean restored = false;
  private SparseArray<Alert.SuspendService> whatOptions = new SparseArray<>();

  /**
   * Builds the position-to-service table that buildAlert uses to turn whatPosition into an
   * Alert.SuspendService.
   */
  public AlertDetailFragment() {
    whatOptions.put(0, Alert.SuspendService.NOTHING);
    whatOptions.put(1, Alert.SuspendService.DEVICE);
    whatOptions.put(2, Alert.SuspendService.VOICE);
    whatOptions.put(3, Alert.SuspendService.TEXT);
    whatOptions.put(4, Alert.SuspendService.DATA);
  }

  /**
   * Animate a view with elements added or removed
   *
   * @param asExpand     if true, the current measured height is used as the base size; otherwise the base is zero
   * @param sectionId    view ID of the section to be animated
   * @param deltaPixels  pixel difference to desired final size of view based on current state of contents
   * @param endProcedure callback for action to execute on animation completion -- e.g., self-delete
   */
  public void animateView(boolean asExpand, final int sectionId, int deltaPixels, Handler.Callback endProcedure) {
    // Stays 0 when collapsing, so the animation target is just deltaPixels; animateSection(false,
    // ...) therefore shrinks the section to 0 pixels.
    int height = 0;
    View visibleForm = rootView.findViewById(sectionId);

    // A section ID that is not in the inflated layout is ignored rather than animated.
    if (visibleForm == null) return;

    // If expanding, take current height and add difference to desired new height
    if (asExpand) {
      // The section's width inside its parent, EXACTLY, with an UNSPECIFIED height measures the
      // full content height as it will be laid out (before the form's first layout that width is
      // unknown, and the content's own width is taken). Rows added just before this call are
      // therefore counted.
      View parent = (View) visibleForm.getParent();
      // The parent's inner width is 0 before the first layout pass; the max and the mode check
      // below fall back to an unconstrained width in that case.
      int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
      visibleForm.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0),
          width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
          View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      height = visibleForm.getMeasuredHeight();
    }
    // Start animation for known dimensions
    visibleForm.startAnimation(new ExpandCollapseAnimation(visibleForm,
        height + deltaPixels, 500, endProcedure));
    // Moves focus into the section that just changed, which brings it into view in the enclosing
    // ScrollView.
    visibleForm.requestFocus();
  }

  /**
   * A delta of 0 means expanding to the full measured content height, and collapsing to 0.
   */
  public void animateSection(boolean doExpand, int sectionId) {
    animateView(doExpand, sectionId, 0, null);
  }

  /**
   * Add a row for entering an alternative email address for this alert
   *
   * @param ctx   Context
   * @param inf   Inflater
   * @param email email to specify, if known;
   */
  private void addEmailRow(Context ctx, LayoutInflater inf, String email) {
    // Each row is inflated from alert_add_email and added to llAlertEmail; readFormValues later
    // expects every child of that list to be a LinearLayout whose first child is the EditText.
    final LinearLayout emailList = (LinearLayout) rootView.findViewById(R.id.llAlertEmail);
    // Passing container with attachToRoot false only supplies layout parameters; the row is
    // attached below with its own margins.
    final LinearLayout li = (LinearLayout) inf.inflate(R.layout.alert_add_email, container, false);
    EditText newEmailBox = (EditText) li.findViewById(R.id.alertEmailNew);
    ImageButton removeEmailButton = (ImageButton) li.findViewById(R.id.alertRemoveEmail);
    // The tag marks the box as an email field; the value is read back by position in
    // readFormValues, not by this tag.
    newEmailBox.setTag("alertEmail");

    if (email != null)
      newEmailBox.setText(email);
    removeEmailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The button's parent is the whole row, so the row is captured here for the removal
        // callback.
        final View rowToRemove = (View) v.getParent();
        // The view is removed only after the collapse animation ends, so the list shrinks smoothly
        // instead of jumping.
        Handler.Callback endCb = new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
            emailList.removeView(rowToRemove);
            return false;
          }
        };
        int negDeltaPixels = rowToRemove.getHeight() * -1;

        // Expanding with a negative delta animates from the current measured height down by the
        // height of one row.
        animateView(true, R.id.llAlertEmail, negDeltaPixels, endCb);
      }
    });

    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);
    // A 10 dp left margin, converted to pixels for this display, indents alternate rows under the
    // primary address.
    int leftMargin = DisplayUtils.dpToPx(ctx, 10.0f);
    params.setMargins(leftMargin, 0, 0, 0);
    emailList.addView(li, params);
    // Re-measures the list after the add, so the section grows to include the new row.
    animateSection(true, R.id.llAlertEmail);
  }

  /**
   * Program the class selection spinner
   */
  private void setupClassSpinner() {
    final Spinner classSpinner = (Spinner) rootView.findViewById(R.id.alertClass);
    // Called with id 0 so the first fill offers every class; the when spinner listener refills it
    // for the chosen subscription.
    populateClassSpinner(0);
    // The class of an existing alert cannot change, so its spinner is disabled and gets no
    // listener.
    if (alertId > 0)
      classSpinner.setEnabled(false);
    else
      classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
          Log.i("ADF", "onItemSelected: " + pos);
          // Stores the displayed text, which buildAlert passes to Alert.create and
          // populateClassSpinner uses to find the selection again.
          classDescription = classSpinner.getAdapter().getItem(pos).toString();
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
      });

  }

  /**
   * Populate the SMS recipient spinner with active voice subscriptions
   */
  private void setupSmsSpinner() {
    // Placeholder entry with id 0; validateForm treats an id of 0 as "no SMS number chosen".
    Item defaultSms = new Item(0, "---");
    Spinner smsList = (Spinner) rootView.findViewById(R.id.alertSmsNum);
    SubscriptionList availableVoiceNumbers = new SubscriptionList();

    // Construct a list including all active voice subscriptions
    Iterator<Subscription> allSubscriptions = subscriptions.iterator();
    while (allSubscriptions.hasNext()) {
      Subscription subscription = allSubscriptions.next();
      // Only subscriptions whose state is exactly "active" and that are voice subscriptions can
      // receive the SMS.
      if (subscription.getState().equals("active") && subscription.isVoice())
        availableVoiceNumbers.add(subscription);
    }

    ItemList items = NavigationMenus.buildSubscriptionMenu(getActivity(), availableVoiceNumbers, 0, defaultSms);
    MenuAdapter adapter = new MenuAdapter(getActivity(), items.getItems());
    adapter.setTintEnabled(false);
    smsList.setAdapter(adapter);
    // Preselect the number that was in the alert
    if (textMdns.size() > 0) {
      // The counter starts at 1, so the first voice number maps to spinner position 1, and
      // position 0 is the fallback when nothing matches.
      int i = 1, selectedIdx = -1;
      Iterator<Subscription> subscIter = availableVoiceNumbers.iterator();
      while (subscIter.hasNext()) {
        Subscription subscription = subscIter.next();
        // Both sides are normalized before comparing, so numbers stored in different formats still
        // match.
        if (AccountManager.normalizeMdn(subscription.getMdn()).equals(AccountManager.normalizeMdn(textMdns.get(0))))
          selectedIdx = i;
        i++;
      }
      smsList.setSelection(selectedIdx >= 0 ? selectedIdx : 0);
    }
  }

  private void setupWhenSpinner() {
    Spinner whenList = (Spinner) rootView.findViewById(R.id.alertWhen);
    // Id 0 makes this entry stand for the whole account, matching subscriptionId 0.
    Item myAccount = new Item(0, "My Account");
    ItemList items = NavigationMenus.buildSubscriptionMenu(getActivity(), subscriptions, 0, myAccount);
    MenuAdapter adapter = new MenuAdapter(getActivity(), items.getItems());
    adapter.setTintEnabled(false);
    whenList.setAdapter(adapter);

    // Preselect the alert's subscription, if any -- else the account entry stays selected
    if (subscriptionId > 0) {
      // A subscription missing from the list gives a negative position, and the spinner then falls
      // back to the account entry.
      int subscriptionPosition = adapter.findPositionById(subscriptionId);
      whenList.setSelection(subscriptionPosition < 0 ? 0 : subscriptionPosition);
    }

    // Choosing a subscription rebuilds the disable-what and class spinners for it, since a
    // non-voice subscription loses its voice and message options.
    whenList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      public void onItemSelected(AdapterView<?> parent, View view,
                                 int pos, long id) {
        Item selectedItem = (Item) adapter.getItem(pos);
        int selectedId = selectedItem.getId();
        setupDisableWhat(selectedId);
        populateClassSpinner(selectedId);
        subscriptionId = selectedId;
      }

      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    // The listener is still attached when editing, because setSelection fires it and that fills
    // the dependent spinners.
    if (alertId > 0)
      whenList.setEnabled(false);
  }

  /**
   * GONE rather than INVISIBLE, so a hidden section takes no space; returns false when the view is
   * not in the layout.
   */
  private boolean setViewVisibility(int viewId, boolean makeVisible) {
    View view = rootView.findViewById(viewId);
    if (view == null) return false;
    if (makeVisible)
      view.setVisibility(View.VISIBLE);
    else
      view.setVisibility(View.GONE);

    return true;
  }

  private void tintSpinner(Spinner spinner) {
    // Builds a new drawable from the background's constant state, so the tint below is applied to
    // that new instance.
    Drawable selectDrawable = spinner.getBackground().getConstantState().newDrawable();
    selectDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.ting), PorterDuff.Mode.SRC_ATOP);

    // setBackground is available from API 16; older platforms use the deprecated
    // setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= 16)
      spinner.setBackground(selectDrawable);
    else
      spinner.setBackgroundDrawable(selectDrawable);
  }

  private void tintSpinners() {
    Spinner alertWhenSpinner = (Spinner) rootView.findViewById(R.id.alertWhen);
    Spinner alertClassSpinner = (Spinner) rootView.findViewById(R.id.alertClass);
    Spinner alertSmsSpinner = (Spinner) rootView.findViewById(R.id.alertSmsNum);
    Spinner alertDisableUntilSpinner = (Spinner) rootView.findViewById(R.id.alertDisableUntil);
    Spinner alertDisableWhatSpinner = (Spinner) rootView.findViewById(R.id.alertDisableWhat);

    tintSpinner(alertWhenSpinner);
    tintSpinner(alertClassSpinner);
    tintSpinner(alertSmsSpinner);
    tintSpinner(alertDisableUntilSpinner);
    tintSpinner(alertDisableWhatSpinner);
  }

  /**
   * Update values and data in Alert from dialog control states
   */
  private void readFormValues() {
    Spinner disableWhat = (Spinner) rootView.findViewById(R.id.alertDisableWhat);
    Spinner disableUntil = (Spinner) rootView.findViewById(R.id.alertDisableUntil);
    EditText exceeds = (EditText) rootView.findViewById(R.id.alertExceeds);

    // Read values for later processing
    whatPosition = disableWhat.getSelectedItemPosition();
    untilPosition = disableUntil.getSelectedItemPosition();
    try {
      // Text that is empty or not an integer, such as "" or "12a", becomes 0, which validateForm
      // rejects for an existing alert.
      exceedsThreshold = Integer.parseInt(exceeds.getText().toString());
    } catch (NumberFormatException e) {
      exceedsThreshold = 0;
    }
    LinearLayout emailList = (LinearLayout) rootView.findViewById(R.id.llAlertEmail);
    ArrayList<String> enteredEmails = new ArrayList<>();
    // Collects every email row, including the primary one at index 0, in display order.
    for (int i = 0; i < emailList.getChildCount(); i++) {
      LinearLayout emailRow = (LinearLayout) emailList.getChildAt(i);
      EditText emailValue = (EditText) emailRow.getChildAt(0);

      enteredEmails.add(emailValue.getText().toString());
    }
    emails = enteredEmails;

    // Get SMS recipient MDN
    ArrayList<String> textMdns = new ArrayList<>();
    if (smsEnabled) {
      Spinner smsList = (Spinner) rootView.findViewById(R.id.alertSmsNum);
      Item selected = (Item) smsList.getSelectedItem();
      // Id 0 is the "---" placeholder, so no MDN is recorded until a real number is chosen.
      if (selected.getId() > 0) {
        Subscription sub = subscriptions.findById(selected.getId());
        textMdns.add(sub.getMdn());
      }
    }
    this.textMdns = textMdns;
  }

  private void validateForm() throws ServiceException {
    // Refreshes the fields from the views first, so the checks below always see what is on screen.
    readFormValues();

    // Check threshold if this is an update or a value is present
    if (alertId != 0 || exceedsThreshold != 0) {
      if (exceedsThreshold <= 0 || exceedsThreshold > 99999)
        throw new ServiceException(getString(R.string.error_alert_invalid_threshold));

      // Check for actions defined
      if (!(emailEnabled || smsEnabled || cloudNotifyEnabled || disableEnabled))
        throw new ServiceException(getString(R.string.error_alert_no_action_selected));

      // Check email is present and valid if enabled
      if (emailEnabled) {
        if (emails.size() == 0)
          throw new ServiceException(getString(R.string.error_alert_no_email));
        for (int e = 0; e < emails.size(); e++) {
          if (!android.util.Patterns.EMAIL_ADDRESS.matcher(emails.get(e)).matches()) {
            // A blank row would otherwise show an empty string in the message, so it is shown as
            // "<empty>".
            String emailAddress = emails.get(e).isEmpty() ? "<empty>" : emails.get(e);
            String msg = String.format(getString(R.string.error_invalid_email), emailAddress);
            throw new ServiceException(msg);
          }
        }
      }

      // Check SMS MDN if SMS enabled
      if (smsEnabled) {
        Spinner smsList = (Spinner) rootView.findViewById(R.id.alertSmsNum);
        Item selected = (Item) smsList.getSelectedItem();
        // Re-reads the spinner instead of textMdns, because the placeholder leaves textMdns empty.
        if (selected.getId() == 0)
          throw new ServiceException(getString(R.string.error_alert_no_sms_selected));
      }
    }
  }

  public Alert buildAlert() throws ServiceException {
    // Throws before anything is built, so a ServiceException carries a message that can be shown
    // to the user as is.
    validateForm();

    Alert alert = Alert.create(classDescription);
    alert.setAlertId(alertId);
    alert.setSubscriptionId(subscriptionId);
    alert.setThreshold(exceedsThreshold);
    alert.setNotifyViaCloud(cloudNotifyEnabled);
    // Email addresses and phones are attached only for enabled actions, even if rows or a number
    // are still filled in.
    if (emailEnabled)
      alert.setEmails(emails);
    if (smsEnabled)
      alert.setPhones(textMdns);
    if (disableEnabled) {
      // Checked here rather than in validateForm, so leaving the placeholder selected fails only
      // when disabling is on.
      if (whatPosition == 0) {
        throw new ServiceException(getString(R.string.error_alert_nothing_to_disable));
      }
      // untilPosition 0 resumes on re-activation and any other position resumes at the next bill;
      // the mapping must match the alertDisableUntil array order.
      alert.suspendFor(whatOptions.get(whatPosition),
          (untilPosition == 0) ? Alert.ResumeType.RE_ACTIVATION : Alert.ResumeType.NEXT_BILL);
    }
    return alert;
  }

  public void setData(SubscriptionList subscriptions, Alert alert) {
    // The subscription list is always taken, even after a restore, because it is not kept in the
    // saved bundle.
    this.subscriptions = subscriptions;
    // If state was restored from a saved bundle, keep the restored values
    if (restored || alert == null) return;
    emailEnabled = alert.hasEmails();
    smsEnabled = alert.hasPhones();
    cloudNotifyEnabled = alert.isNotifyViaCloud();
    disableEnabled = alert.isSuspended();

    this.alertId = alert.getAlertId();
    // A null subscription id means an account-wide alert and becomes 0, the id of the account
    // entry.
    this.subscriptionId = alert.getSubscriptionId() == null ? 0 : alert.getSubscriptionId();
    this.classDescription = alert.getKlass();
    this.exceedsThreshold = alert.getThreshold();

    // The inverse of the mapping in buildAlert: RE_ACTIVATION is position 0 and any other resume
    // type is position 1.
    this.untilPosition = alert.getResumeType() == Alert.ResumeType.RE_ACTIVATION ? 0 : 1;
    this.whatPosition = 0;
    String whatString = alert.getSuspendService();
    if (whatString != null) {
      // Compared in lower case with a fixed locale, so "DATA" and "data" both map to position 4;
      // unknown values stay at 0.
      whatString = whatString.toLowerCase(Locale.US);
      if(whatString.equals("device"))
        whatPosition = 1;
      else if(whatString.equals("voice"))
        whatPosition = 2;
      else if(whatString.equals("text"))
        whatPosition = 3;
      else if(whatString.equals("data"))
        whatPosition = 4;
    }
    this.emails = alert.getEmails();
    this.textMdns = alert.getPhones();
  }

  /**
   * Load dialog control states with values from alert
   */
  public void updateViews() {
    // Without subscriptions from setData the spinners cannot be built, so the form is left as
    // inflated.
    if (subscriptions == null) return;

    TextView lblNewAlert = (TextView) rootView.findViewById(R.id.lblAlertTitle);
    CheckedTextView emailCheck = (CheckedTextView) rootView.findViewById(R.id.chkAlertEmail);
    CheckedTextView smsCheck = (CheckedTextView) rootView.findViewById(R.id.chkAlertSms);
    CheckedTextView cloudCheck = (CheckedTextView) rootView.findViewById(R.id.chkAlertNotifyViaCloud);
    CheckedTextView disableCheck = (CheckedTextView) rootView.findViewById(R.id.chkAlertDisable);

    // The title shows add or update depending on whether alertId marks an existing alert.
    lblNewAlert.setText(getString(alertId == 0 ? R.string.lblAlertAdd : R.string.lblAlertUpdate));
    setCheckState(emailCheck, emailEnabled);
    setCheckState(smsCheck, smsEnabled);
    setCheckState(disableCheck, disableEnabled);
    setCheckState(cloudCheck, cloudNotifyEnabled);
    EditText exceedsValue = (EditText) rootView.findViewById(R.id.alertExceeds);
    // A threshold of 0 leaves the box empty rather than showing "0".
    if (exceedsThreshold > 0)
      exceedsValue.setText(exceedsThreshold.toString());

    setViewVisibility(R.id.llAlertEmail, emailEnabled);
    setViewVisibility(R.id.llAlertSms, smsEnabled);
    setViewVisibility(R.id.llAlertDisable, disableEnabled);

    // The when spinner goes first, because its listener rebuilds the class and disable-what
    // spinners for the chosen subscription.
    setupWhenSpinner();
    setupClassSpinner();
    setupSmsSpinner();
    restoreDisableUntil();
    // Built from the stored subscriptionId, so the disable-what options already match the
    // selection before the spinner listener runs.
    setupDisableWhat(subscriptionId);

    // Fill in the initial value for the email address(es); rows added by an earlier pass go first,
    // so a second resume does not add them again
    LinearLayout emailList = (LinearLayout) rootView.findViewById(R.id.llAlertEmail);
    // Child 0 is the primary email row, which stays; every later row is removed before the stored
    // addresses are added again.
    emailList.removeViews(1, emailList.getChildCount() - 1);
    if (emails.size() > 0) {
      EditText primaryEmail = (EditText) rootView.findViewById(R.id.alertEmail);
      // The first address goes into the fixed primary box, and each later one gets its own
      // inflated row.
      primaryEmail.setText(emails.get(0));
      if (emails.size() > 1) {
        // more than one alternate -- add rows
        final Context ctx = getActivity();
        final LayoutInflater inflater = LayoutInflater.from(ctx);
        for (int i = 1; i < emails.size(); i++) {
          addEmailRow(ctx, inflater, emails.get(i));
        }
      }
    }
  }

  /**
   * The keys must match the ones written in onSaveInstanceState; a missing int or boolean reads
   * back as 0 or false.
   */
  public void restoreState(Bundle savedInstanceState) {
    emailEnabled = savedInstanceState.getBoolean("doEmail");
    smsEnabled = savedInstanceState.getBoolean("doText");
    cloudNotifyEnabled = savedInstanceState.getBoolean("doCloudNotify");
    disableEnabled = savedInstanceState.getBoolean("doDisable");
    alertId = savedInstanceState.getInt("alertId");
    subscriptionId = savedInstanceState.getInt("subscriptionId");
    classDescription = savedInstanceState.getString("classDescription");
    exceedsThreshold = savedInstanceState.getInt("exceeds");
    untilPosition = savedInstanceState.getInt("until");
    whatPosition = savedInstanceState.getInt("what");
    emails = savedInstanceState.getStringArrayList("emails");
    textMdns = savedInstanceState.getStringArrayList("textMDNs");
    // Makes setData keep these restored values when it is called afterwards.
    restored = true;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // If we saved, restore state
    if (savedInstanceState != null)
      restoreState(savedInstanceState);
  }

  private void setupDisableWhat(int id) {
    Spinner disableWhat = (Spinner) rootView.findViewById(R.id.alertDisableWhat);
    ItemList items = new ItemList();
    // Add default placeholder entry
    items.addItem(new Item(0, "---"));
    // Each array entry is a format string whose argument is a suffix, empty for a subscription and
    // the "all" label for the account.
    String values[] = getActivity().getResources().getStringArray(R.array.alert_disable_what);
    // With id 0 (the account entry) the lookup is expected to find nothing, so only the
    // account-level rule below can apply.
    Subscription subscription = subscriptions.findById(id);
    for (int i = 0; i < values.length; i++) {
      String who = id != 0 ? "" : (" " + getActivity().getString(R.string.lblDisableAll));
      String option = String.format(values[i], who);
      boolean isEnabled = true;

      // For the whole account, an option whose formatted text is exactly "Device" is shown but
      // disabled.
      if (id == 0 && option.equals("Device"))
        isEnabled = false;

      // A non-voice subscription cannot suspend its voice or message service, so those options are
      // disabled.
      if (subscription != null && !subscription.isVoice() && (option.equalsIgnoreCase("voice") || option.equalsIgnoreCase("messages")))
        isEnabled = false;

      // Ids start at 1 so that spinner positions line up with whatOptions, with the placeholder at
      // 0.
      items.addItem(new Item(i + 1, option, isEnabled));
    }

    MenuAdapter adapter = new MenuAdapter(getActivity(), items.getItems());
    adapter.setTintEnabled(false);
    disableWhat.setAdapter(adapter);
    // Applies the stored position again after each rebuild, so changing the subscription keeps the
    // chosen service where possible.
    disableWhat.setSelection(whatPosition);
  }

  private void restoreDisableUntil() {
    Spinner disableUntil = (Spinner) rootView.findViewById(R.id.alertDisableUntil);
    // The until spinner's entries come from the layout and are not rebuilt, so only its position
    // is restored.
    disableUntil.setSelection(untilPosition);
  }

  private void populateClassSpinner(int subscriptionId) {
    Spinner classSpinner = (Spinner) rootView.findViewById(R.id.alertClass);
    Subscription subscription = subscriptions.findById(subscriptionId);
    // Non-voice subscriptions drop the "minutes" and "messages" classes; the account and voice
    // subscriptions keep the full list.
    Boolean withoutVoice = subscription != null && !subscription.isVoice();
    final List<String> alertClassArray = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.alert_classes)));
    if (withoutVoice) {
      alertClassArray.remove("minutes");
      alertClassArray.remove("messages");
    }
    ArrayAdapter spinnerArrayAdapter =
        new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, alertClassArray);
    classSpinner.setAdapter(spinnerArrayAdapter);
    if (classDescription != null) {
      SpinnerAdapter adapter = classSpinner.getAdapter();
      int position = 0;
      // Finds the stored class by its displayed text; if it was removed for a non-voice
      // subscription, the first class is selected instead.
      for (int i = 0; i < adapter.getCount(); i++) {
        if (adapter.getItem(i).toString().equals(classDescription)) {
          position = i;
          break;
        }
      }
      classSpinner.setSelection(position);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Kept so that addEmailRow can inflate rows with this container's layout parameters.
    this.container = container;
    // Inflate the layout for this fragment
    rootView = (ScrollView) inflater.inflate(
        R.layout.alert_detail, container, false);
    final Context context = getActivity();

    ImageButton newEmailButton = (ImageButton) rootView.findViewById(R.id.alertAddEmail);
    newEmailButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A new row starts empty, and adding it also animates the email section open.
        addEmailRow(context, inflater, null);
      }
    });

    CheckedTextView chkDisable = (CheckedTextView) rootView.findViewById(R.id.chkAlertDisable);
    chkDisable.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        CheckedTextView chk = (CheckedTextView) v;
        // The flag is set from the box after the toggle, so it always matches what is shown.
        toggleCheck(chk);
        animateSection(chk.isChecked(), R.id.llAlertDisable);
        disableEnabled = chk.isChecked();
      }
    });

    CheckedTextView chkSms = (CheckedTextView) rootView.findViewById(R.id.chkAlertSms);
    chkSms.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckedTextView chk = (CheckedTextView) v;
        toggleCheck(chk);
        animateSection(chk.isChecked(), R.id.llAlertSms);
        smsEnabled = chk.isChecked();
      }
    });

    CheckedTextView chkCloudNotify = (CheckedTextView) rootView.findViewById(R.id.chkAlertNotifyViaCloud);
    chkCloudNotify.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckedTextView chk = (CheckedTextView) v;
        toggleCheck(chk);
        // Cloud notification has no section of its own to show, so nothing is animated.
        cloudNotifyEnabled = chk.isChecked();
      }
    });

    CheckedTextView chkEmail = (CheckedTextView) rootView.findViewById(R.id.chkAlertEmail);
    chkEmail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        CheckedTextView chk = (CheckedTextView) v;
        toggleCheck(chk);
        animateSection(chk.isChecked(), R.id.llAlertEmail);
        emailEnabled = chk.isChecked();
      }
    });
    // Tints run after inflation, before any adapters are set; updateViews fills the spinners later
    // in onResume.
    tintSpinners();
    return rootView;
  }

  private void toggleCheck(CheckedTextView chk) {
    // Goes through setCheckState so the check mark drawable is swapped along with the checked
    // state.
    setCheckState(chk, !chk.isChecked());
  }

  private void setCheckState(CheckedTextView chk, boolean state) {
    if (state) {
      chk.setChecked(true);
      chk.setCheckMarkDrawable(R.drawable.btn_check_on_holo);
    } else {
      chk.setChecked(false);
      chk.setCheckMarkDrawable(R.drawable.btn_check_off_holo);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the views are filled again from the fields; updateViews clears old
    // email rows before adding them.
    updateViews();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // Save dialog fields in case activity is recreated
    readFormValues();

    outState.putBoolean("doEmail", emailEnabled);
    outState.putBoolean("doText", smsEnabled);
    outState.putBoolean("doCloudNotify", cloudNotifyEnabled);
    outState.putBoolean("doDisable", disableEnabled);
    outState.putInt("alertId", alertId);
    outState.putInt("subscriptionId", subscriptionId);
    outState.putString("classDescription", classDescription);
    outState.putInt("what", whatPosition);
    outState.putInt("until", untilPosition);
    outState.putInt("exceeds", exceedsThreshold);
    outState.putStringArrayList("textMDNs", textMdns);
    outState.putStringArrayList("emails", emails);
  }
}
