/*
 * Holds the process-wide account state in one lazily created instance, plus static helpers for
 * backend URLs, phone number formatting and SharedPreferences access. loadPreferences must run
 * before any URL builder, because it sets the static baseUrl they all prepend; before that each
 * URL starts with the text "null". Session fields live in memory and reach the private preferences
 * file only through savePreferences, while the other stored values are written at once by their
 * own setters. Credentials are stored encrypted with the keystore public key and can be read back
 * only with a cipher the biometric prompt has unlocked.
 */
package com.ixderex.dashboard.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.security.KeyPair;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.biometric.KeyStoreHelper;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.service.TingUpdateService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide account state: the session secret and id used to sign requests, the cached data
 * the listener-style tasks share, the binding to TingUpdateService, the stored preferences and
 * the backend URLs. The redesign screens import this class as TingContext.
 */
public class AccountManager {

	public enum Environment {
		BACKEND,
		MIDDLEWARE
	}

	/**
	 * The FCM service reads the access id from this file under R.string.pref_key_ting_access_id.
	 */
	private static final String PREFS_NAME = "TingAppPreferences";
	/**
	 * Keys in the PREFS_NAME file. Salt, user id, marketing answer and both notification flags are
	 * written together by savePreferences; the others are written one at a time by their own
	 * methods with apply.
	 */
	private static final String KEY_SECRET_SALT = "secret_salt";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_CREDENTIALS = "credentials";
	private static final String KEY_MARKETING_COOKIE = "marketing_cookie";
	private static final String KEY_ACCOUNT_NOTIFICATIONS = "receive_account_notifications";
	private static final String KEY_GLOBAL_NOTIFICATIONS = "receive_global_notifications";
	private static final String KEY_PRIMARY_USAGE_POSITION = "primary_usage_selector_position";
	private static final String KEY_REGISTRATION_ID = "registration_id";
	private static final String KEY_REGISTERED = "registered";
	private static final String KEY_GCM_WARNING = "gcm_warning_shown";

	/**
	 * "15551234567" gives the groups "1", "555", "123", "4567"; the first group is null for
	 * ten digits. The same pattern as views.UsageFormatter.formatPhoneNumber.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("^(\\d+)?(\\d{3})(\\d{3})(\\d{4})$");

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static AccountManager instance;

	/**
	 * R.string.backend_url, read by loadPreferences.
	 */
	private static String baseUrl;

	/**
	 * Set from the current plan (BillingAccount). Public under these names because Kotlin callers
	 * read them as properties (AccountManager.isNgEnabled); Java callers use the methods.
	 */
	public static boolean isNgEnabled = false;
	public static boolean isFlexEnabled = false;

	/**
	 * Both are kept non-null: their setters, also used by loadPreferences, turn null into "".
	 */
	private String secretSalt = "";
	private String accessId = "";
	private String userId;
	private String tingClientId;
	private String appVersionName = "";
	/**
	 * Only markDirty and clearDirty change it, and only isDirty reads it.
	 */
	private boolean dirty = false;
	private boolean refreshAccessToken = false;
	/**
	 * Three states: null means no answer is stored, and savePreferences then removes the key
	 * rather than writing false.
	 */
	private Boolean marketingCookie;
	/**
	 * These defaults match those loadPreferences uses, so a fresh install reads the same values as
	 * a new instance.
	 */
	private boolean receiveAccountNotifications = true;
	private boolean receiveGlobalNotifications = false;

	/**
	 * Held in memory only and never saved, so both sets start empty again in a new process; a
	 * repeated add is ignored.
	 */
	private Set<Integer> features = new HashSet<Integer>();
	private Set<Integer> rationaleShown = new HashSet<Integer>();

	/**
	 * load fills this same object in place, so a reference taken before parseZendeskConfig sees
	 * the parsed values afterwards.
	 */
	private UrlCache zendeskConfig = new UrlCache();
	private Referral referral;
	private SubscriptionList subscriptions;
	private DeviceList deviceList;
	/**
	 * The current account usage: written by setBillingAccount and setSession, read by getSession.
	 */
	private BillingAccount session;

	private TingUpdateService updateService;
	/**
	 * One connection per context, so binding and unbinding for one screen leave another's binding
	 * alone.
	 */
	private Map<Context, ServiceConnection> connections = new HashMap<Context, ServiceConnection>();

	private AccountManager() {
		super();
	}

	/**
	 * Synchronized so two threads calling at once cannot both see null and make two instances.
	 */
	public static synchronized AccountManager getInstance() {
		if (instance == null) {
			instance = new AccountManager();
		}
		return instance;
	}

	public static void logError(int priority, String tag, String msg) {
		Log.println(priority, tag, msg != null ? msg : "null");
	}

	/*
	 * Backend URLs: base (R.string.backend_url) + path.
	 *
	 *   accessTokenUrl            /token
	 *   getAuthUrl                /auth
	 *   logoutUrl                 /logout
	 *   forgotPasswordUrl         /password/reset
	 *   currentPlanUrl            /plan
	 *   balanceUrl                /balance
	 *   accountInfoUrl            /account
	 *   usageSummaryUrl           /subscriptions/{id}/usage
	 *   usageDetailsUrl           /subscriptions/{id}/usage_details
	 *   subscriptionsUrl          /subscriptions
	 *   updateFeatureSetUrl       /subscriptions/{id}/features
	 *   nicknameUrl               /subscriptions/{id}/nickname
	 *   devicesUrl                /devices
	 *   billingHistoryUrl         /bill_history
	 *   referralUrl               /referral
	 *   referralTransactionsUrl   /referral/transactions
	 *   alertsUrl                 /alerts
	 *   alertUrl                  /alerts/{id}/{verb}     (verb: update, destroy)
	 *   workHoursUrl              /work_hours
	 *   zendeskUrl                /zendesk                (answer {"url": "..."})
	 *   getStatusSiteUrl          /status
	 *   cloudStatusUrl            /cloud/status
	 *   cloudUpdateUrl            /cloud/update
	 *   messagingUrl              /messaging
	 *
	 * Web pages under the same base: getHelpUrl /help, getSiteUrl /site, liveChatUrl /chat.
	 */

	public static String accessTokenUrl() {
		return baseUrl + "/token";
	}

	public static String getAuthUrl(Environment environment) {
		return baseUrl + "/auth";
	}

	public static String logoutUrl(Environment environment) {
		return baseUrl + "/logout";
	}

	public static String forgotPasswordUrl() {
		return baseUrl + "/password/reset";
	}

	public static String currentPlanUrl(Environment environment) {
		return baseUrl + "/plan";
	}

	public static String balanceUrl() {
		return baseUrl + "/balance";
	}

	public static String accountInfoUrl(Environment environment) {
		return baseUrl + "/account";
	}

	/**
	 * For example usageSummaryUrl(42) gives the base followed by "/subscriptions/42/usage"; the id
	 * is not checked against any list.
	 */
	public static String usageSummaryUrl(int subscriptionId) {
		return baseUrl + "/subscriptions/" + subscriptionId + "/usage";
	}

	public static String usageDetailsUrl(int subscriptionId) {
		return baseUrl + "/subscriptions/" + subscriptionId + "/usage_details";
	}

	public static String subscriptionsUrl() {
		return baseUrl + "/subscriptions";
	}

	public static String updateFeatureSetUrl(int subscriptionId) {
		return baseUrl + "/subscriptions/" + subscriptionId + "/features";
	}

	public static String nicknameUrl(int subscriptionId) {
		return baseUrl + "/subscriptions/" + subscriptionId + "/nickname";
	}

	public static String devicesUrl() {
		return baseUrl + "/devices";
	}

	public static String billingHistoryUrl() {
		return baseUrl + "/bill_history";
	}

	public static String referralUrl() {
		return baseUrl + "/referral";
	}

	public static String referralTransactionsUrl() {
		return baseUrl + "/referral/transactions";
	}

	public static String alertsUrl() {
		return baseUrl + "/alerts";
	}

	/**
	 * For example alertUrl(7, "destroy") gives the base followed by "/alerts/7/destroy"; a null
	 * alertId is written as the text "null".
	 */
	public static String alertUrl(Integer alertId, String verb) {
		return baseUrl + "/alerts/" + alertId + "/" + verb;
	}

	public static String workHoursUrl() {
		return baseUrl + "/work_hours";
	}

	public static String zendeskUrl() {
		return baseUrl + "/zendesk";
	}

	public static String getStatusSiteUrl() {
		return baseUrl + "/status";
	}

	public static String cloudStatusUrl() {
		return baseUrl + "/cloud/status";
	}

	public static String cloudUpdateUrl() {
		return baseUrl + "/cloud/update";
	}

	public static String messagingUrl() {
		return baseUrl + "/messaging";
	}

	public static String getHelpUrl() {
		return baseUrl + "/help";
	}

	public static String getSiteUrl() {
		return baseUrl + "/site";
	}

	public static String liveChatUrl() {
		return baseUrl + "/chat";
	}

	/**
	 * Display form of a phone number: "15551234567" gives "1 555 123 4567", null gives "", and
	 * anything that is not all digits is returned unchanged.
	 */
	public static String formatPhoneNumber(String number) {
		return formatPhoneNumberWith(number, " ");
	}

	public static String formatMDN(String number) {
		return formatPhoneNumber(number);
	}

	/**
	 * The whole string must match, so it needs at least ten digits and nothing else; otherwise it
	 * comes back unchanged. "445551234567" gives "44 555 123 4567", the optional first group
	 * taking whatever precedes the last ten digits.
	 */
	public static String formatPhoneNumberWith(String number, String separator) {
		if (number == null) {
			return "";
		}

		Matcher matcher = PHONE_PATTERN.matcher(number);
		if (!matcher.find()) {
			return number;
		}

		StringBuilder formatted = new StringBuilder();
		// A null group, the country part of a ten-digit number, is skipped, and the separator goes
		// only between groups, so "5551234567" gives "555 123 4567" with no leading space.
		for (int i = 1; i <= matcher.groupCount(); i++) {
			if (matcher.group(i) != null) {
				if (formatted.length() > 0) {
					formatted.append(separator);
				}
				formatted.append(matcher.group(i));
			}
		}
		return formatted.toString();
	}

	/**
	 * Digits only, with the leading 1 of an 11-digit number dropped, so "1 (555) 123-4567" and
	 * "5551234567" compare equal. null gives "".
	 */
	public static String normalizeMdn(String mdn) {
		if (mdn == null) {
			return "";
		}

		// Trace: "+1 (555) 123-4567" becomes "15551234567", which has 11 digits and a leading 1,
		// so "5551234567" is returned; twelve digits, or 11 not starting with 1, stay whole.
		String digits = mdn.replaceAll("\\D", "");
		if (digits.length() == 11 && digits.startsWith("1")) {
			digits = digits.substring(1);
		}
		return digits;
	}

	public static boolean isNgEnabled() {
		return isNgEnabled;
	}

	public static void setNgEnabled(boolean enabled) {
		isNgEnabled = enabled;
	}

	public static boolean isFlexEnabled() {
		return isFlexEnabled;
	}

	public static void setFlexEnabled(boolean enabled) {
		isFlexEnabled = enabled;
	}

	private static SharedPreferences getPreferences(Context context) {
		// Every stored value goes through this one private file, so the static helpers and the
		// instance methods see the same data.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isRegistered(Context context) {
		return getPreferences(context).getBoolean(KEY_REGISTERED, false);
	}

	/**
	 * apply returns at once, and the new flag is visible to readers in this process immediately.
	 */
	public static void setRegistered(Context context, boolean registered) {
		getPreferences(context).edit().putBoolean(KEY_REGISTERED, registered).apply();
	}

	/**
	 * Never null; "" when nothing is stored.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	/**
	 * A null id removes the stored one.
	 */
	public static void saveRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId).apply();
	}

	public static boolean isGcmWarningShown(Context context) {
		return getPreferences(context).getBoolean(KEY_GCM_WARNING, false);
	}

	public static void setGcmWarning(Context context, boolean shown) {
		getPreferences(context).edit().putBoolean(KEY_GCM_WARNING, shown).apply();
	}

	/**
	 * Reads the backend base URL and the stored session and settings. Values set in memory and
	 * not yet saved are replaced by the stored ones.
	 */
	public void loadPreferences(Context context) {
		// Set here and nowhere else in this class, so every URL builder depends on this call.
		baseUrl = context.getString(R.string.backend_url);
		appVersionName = readVersionName(context);

		SharedPreferences prefs = getPreferences(context);
		setAccessId(prefs.getString(context.getString(R.string.pref_key_ting_access_id), ""));
		setSecretSalt(prefs.getString(KEY_SECRET_SALT, ""));
		userId = prefs.getString(KEY_USER_ID, null);
		// contains keeps an unanswered question null rather than false; the default passed to
		// getBoolean is never used.
		marketingCookie = prefs.contains(KEY_MARKETING_COOKIE)
				? Boolean.valueOf(prefs.getBoolean(KEY_MARKETING_COOKIE, false)) : null;
		receiveAccountNotifications = prefs.getBoolean(KEY_ACCOUNT_NOTIFICATIONS, true);
		receiveGlobalNotifications = prefs.getBoolean(KEY_GLOBAL_NOTIFICATIONS, false);
	}

	public void savePreferences(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		// A null userId removes its key, as SharedPreferences does for a null string, so the next
		// loadPreferences reads null again.
		editor.putString(context.getString(R.string.pref_key_ting_access_id), getAccessId());
		editor.putString(KEY_SECRET_SALT, getSecretSalt());
		editor.putString(KEY_USER_ID, userId);
		if (marketingCookie == null) {
			editor.remove(KEY_MARKETING_COOKIE);
		} else {
			editor.putBoolean(KEY_MARKETING_COOKIE, marketingCookie);
		}
		editor.putBoolean(KEY_ACCOUNT_NOTIFICATIONS, receiveAccountNotifications);
		editor.putBoolean(KEY_GLOBAL_NOTIFICATIONS, receiveGlobalNotifications);
		// apply updates the shared preferences in memory at once and writes the file in the
		// background.
		editor.apply();
	}

	private static String readVersionName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A missing package or a null version name both give "", so nothing is thrown to the
			// caller.
			return info.versionName != null ? info.versionName : "";
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public String getAppVersionName() {
		return appVersionName;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * Never null; "" when there is no session.
	 */
	public String getSecretSalt() {
		return secretSalt;
	}

	public void setSecretSalt(String secretSalt) {
		this.secretSalt = secretSalt != null ? secretSalt : "";
	}

	/**
	 * Never null; "" when there is no session.
	 */
	public String getAccessId() {
		return accessId;
	}

	public void setAccessId(String accessId) {
		this.accessId = accessId != null ? accessId : "";
	}

	/**
	 * null until loadPreferences finds a stored id or setUserId is called.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTingClientId() {
		return tingClientId;
	}

	public void setTingClientId(String tingClientId) {
		this.tingClientId = tingClientId;
	}

	public boolean getRefreshAccessToken() {
		return refreshAccessToken;
	}

	/**
	 * Set after every successful GET, cleared on 401 and on errors.
	 */
	public void markDirty() {
		dirty = true;
	}

	public void clearDirty() {
		dirty = false;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Whether the marketing question was answered; null (after logout) means not yet.
	 */
	public boolean isMarketingCookie() {
		// null and false both give false, so only a stored true answers true; hasMarketingCookie
		// returns the same.
		return marketingCookie != null && marketingCookie;
	}

	public boolean hasMarketingCookie() {
		return isMarketingCookie();
	}

	public void setMarketingCookie(Boolean marketingCookie) {
		this.marketingCookie = marketingCookie;
	}

	public boolean getReceiveAccountNotifications() {
		return receiveAccountNotifications;
	}

	public void setReceiveAccountNotifications(boolean receive) {
		receiveAccountNotifications = receive;
	}

	public boolean isReceiveGlobalNotifications() {
		return receiveGlobalNotifications;
	}

	public void setReceiveGlobalNotifications(boolean receive) {
		receiveGlobalNotifications = receive;
	}

	/**
	 * -1 when no position is stored.
	 */
	public int getPrimaryUsageSelectorPosition(Context context) {
		// -1 cannot be a list position, so callers can tell an absent choice from position 0.
		return getPreferences(context).getInt(KEY_PRIMARY_USAGE_POSITION, -1);
	}

	public void savePrimaryUsageSelectorPosition(Context context, int position) {
		getPreferences(context).edit().putInt(KEY_PRIMARY_USAGE_POSITION, position).apply();
	}

	public boolean hasUsername(Context context) {
		String username = getUsername(context);
		// null and "" both count as no username.
		return username != null && !username.isEmpty();
	}

	public String getUsername(Context context) {
		return getPreferences(context).getString(KEY_USERNAME, null);
	}

	public void saveUsername(Context context, String username) {
		getPreferences(context).edit().putString(KEY_USERNAME, username).apply();
	}

	/**
	 * Stores email and password encrypted with the "tingKeyStore" public key. Both go into one
	 * ciphertext, because the key needs a biometric authentication for each decryption and the
	 * cipher handed to getCredentials is good for one.
	 */
	public void saveCredentials(Context context, String email, String password) throws ServiceException {
		String plain;
		try {
			// JSONObject quotes and escapes both values, so a password holding quotes or braces is
			// read back unchanged by getCredentials.
			JSONObject json = new JSONObject();
			json.put("email", email);
			json.put("password", password);
			plain = json.toString();
		} catch (JSONException e) {
			throw new ServiceException("Failed to save credentials", e);
		}

		KeyStoreHelper helper = new KeyStoreHelper();
		// Same arguments as BiometricPromptHelper.showBiometricPrompt uses, so this public key
		// pairs with the private key that the prompt's cipher is initialised with.
		KeyPair keyPair = helper.getOrCreateKeyPair(context, true);
		helper.createCipher();
		String encrypted = helper.encrypt(plain, keyPair.getPublic());
		// Overwrites any earlier credentials; hasSavedCredentials only checks that this key
		// exists, without decrypting it.
		getPreferences(context).edit().putString(KEY_CREDENTIALS, encrypted).apply();
	}

	public boolean hasSavedCredentials(Context context) {
		return getPreferences(context).contains(KEY_CREDENTIALS);
	}

	/**
	 * @param cipher initialised for decryption by the biometric prompt
	 * @return keys "email" and "password"
	 */
	public HashMap<String, String> getCredentials(Context context, Cipher cipher) throws ServiceException {
		String encrypted = getPreferences(context).getString(KEY_CREDENTIALS, null);
		// Checked before the cipher is touched, so a missing entry fails without using the
		// authentication.
		if (encrypted == null) {
			throw new ServiceException("No saved credentials");
		}

		// Errors from decrypt pass straight up; a JSON text lacking either key throws
		// JSONException, rethrown as ServiceException.
		String plain = new KeyStoreHelper().decrypt(encrypted, cipher);
		try {
			JSONObject json = new JSONObject(plain);
			HashMap<String, String> credentials = new HashMap<String, String>();
			credentials.put("email", json.getString("email"));
			credentials.put("password", json.getString("password"));
			return credentials;
		} catch (JSONException e) {
			throw new ServiceException("Failed to read saved credentials", e);
		}
	}

	/**
	 * Granted permissions, by request code (1 = READ_CONTACTS).
	 */
	public void addFeature(int feature) {
		features.add(feature);
	}

	public boolean hasFeature(int feature) {
		return features.contains(feature);
	}

	public boolean isRationaleShown(int requestCode) {
		return rationaleShown.contains(requestCode);
	}

	public void setRationaleShown(int requestCode) {
		rationaleShown.add(requestCode);
	}

	/**
	 * Never null; empty until parseZendeskConfig has run.
	 */
	public UrlCache getZendeskConfig() {
		return zendeskConfig;
	}

	public void parseZendeskConfig(JSONObject json) throws JSONException {
		zendeskConfig.load(json);
	}

	public Referral getReferral() {
		return referral;
	}

	public Referral getCustomerReferrals() {
		// Returns the same object as getReferral.
		return referral;
	}

	public void setReferral(Referral referral) {
		this.referral = referral;
	}

	public SubscriptionList getSubscriptions() {
		return subscriptions;
	}

	public void setSubscriptions(SubscriptionList subscriptions) {
		this.subscriptions = subscriptions;
	}

	/**
	 * null when no list is cached or the id is not in it.
	 */
	public Subscription getSubscription(int subscriptionId) {
		// Returns null for a missing list rather than throwing, so callers check for null in both
		// cases.
		if (subscriptions == null) {
			return null;
		}
		return subscriptions.findById(subscriptionId);
	}

	public DeviceList getDeviceList() {
		return deviceList;
	}

	/**
	 * The same field that setBillingAccount writes; null until either setter runs.
	 */
	public BillingAccount getSession() {
		return session;
	}

	public void setSession(BillingAccount session) {
		this.session = session;
	}

	public void setBillingAccount(BillingAccount account) {
		setSession(account);
	}

	/**
	 * The bound service, or null until a binding has connected.
	 */
	public TingUpdateService getUpdateService() {
		return updateService;
	}

	/**
	 * Binds context to TingUpdateService, one connection per context. The service is available
	 * from getUpdateService once the connection is made, not on return.
	 *
	 * @return whether the binding was made (or already held); the caller then unbinds
	 */
	public boolean bindUpdateService(Context context) {
		// A second call for the same context returns true without binding again.
		if (connections.containsKey(context)) {
			return true;
		}

		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// The field is shared by every context: each connection sets it on connect and
				// clears it on disconnect.
				updateService = ((TingUpdateService.LocalBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				updateService = null;
			}
		};

		// BIND_AUTO_CREATE starts the service if it is not running; the call returns before
		// onServiceConnected, which runs later on the main thread.
		boolean bound = context.bindService(new Intent(context, TingUpdateService.class), connection,
				Context.BIND_AUTO_CREATE);
		// Recorded only on success, so unbindUpdateService for a context that failed to bind does
		// nothing.
		if (bound) {
			connections.put(context, connection);
		}
		return bound;
	}

	public void unbindUpdateService(Context context) {
		// remove returns null for an unknown or already unbound context, so a second call does
		// nothing.
		ServiceConnection connection = connections.remove(context);
		if (connection != null) {
			context.unbindService(connection);
		}
	}
}
