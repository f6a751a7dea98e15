/*
 * Models a usage alert: a threshold, email and SMS recipients, a cloud flag and an optional
 * service to suspend. Alerts come from create when new or from fromJson when stored, and both pick
 * a subclass from a type string. The suspend string holds both the service and the resume type.
 * suspendFor writes it, and getSuspendService and getResumeType read it back.
 */
package com.ixderex.dashboard.alerts;

import android.util.Log;

import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Alert {
	public static enum SuspendService {
		NOTHING, DEVICE, VOICE, TEXT, DATA
	}

	public static enum ResumeType {
		NEXT_BILL, RE_ACTIVATION
	}

	private Integer alertId;
	private ArrayList<String> emails = new ArrayList<String>();
	private ArrayList<String> phones = new ArrayList<String>();
	private boolean notifyViaCloud = false;
	private String suspend;
	private Integer subscriptionId;
	private Subscription subscription = null;
	private Integer threshold;
	private Date triggeredAt;

	/**
	 * suspendFor indexes this list in the order DEVICE, VOICE, TEXT, DATA, and each entry is the
	 * service name stored in the suspend field.
	 */
	private List<String> services = Arrays.asList(new String[] { "device", "voice", "text", "data" });

	protected Alert() {
	}

	private void setSuspend(String suspend) {
		this.suspend = suspend;
	}

	private void setTriggeredAt(Date date) {
		this.triggeredAt = date;
	}

	/**
	 * Returns an empty alert of the subclass for klass. A null klass gives a base Alert after a
	 * debug log, and any other unknown string throws ServiceException.
	 */
	public static Alert create(String klass) throws ServiceException {
		Alert alert;
		if (klass == null) {
			AccountManager.logError(Log.DEBUG, "TingAlert",
					"You must know what you are doing creating a generic alert");
			alert = new Alert();
		} else if (klass.equals("minutes")) {
			alert = new MinutesAlert();
		} else if (klass.equals("messages")) {
			alert = new MessagesAlert();
		} else if (klass.equals("megabytes")) {
			alert = new MegabytesAlert();
		} else {
			throw new ServiceException("Invalid alert type");
		}

		return alert;
	}

	/**
	 * Unlike create, an unrecognised klass falls back to a base Alert instead of throwing. The id,
	 * threshold and both recipient arrays are required and throw JSONException when absent; the
	 * other fields are optional.
	 */
	static Alert fromJson(JSONObject json) throws JSONException {
		String klass = json.getString("klass");
		Alert alert;

		if (klass.equals("minutes")) {
			alert = new MinutesAlert();
		} else if (klass.equals("messages")) {
			alert = new MessagesAlert();
		} else if (klass.equals("megabytes")) {
			alert = new MegabytesAlert();
		} else {
			alert = new Alert();
		}
		alert.setAlertId(json.getInt("id"));
		alert.setThreshold(json.getInt("threshold"));
		if (json.has("notify_via_cloud")) {
			alert.setNotifyViaCloud(json.getBoolean("notify_via_cloud"));
		}
		alert.setSuspend(json.isNull("suspend") ? null : json.getString("suspend"));

		JSONArray emails = json.getJSONArray("notify_via_email");
		for (int i = 0; i < emails.length(); i++) {
			// Stored recipients go through addEmail and addPhone, so they are normalised and
			// deduplicated just like user input.
			alert.addEmail(emails.getString(i));
		}

		JSONArray phones = json.getJSONArray("notify_via_sms");
		for (int i = 0; i < phones.length(); i++) {
			alert.addPhone(phones.getString(i));
		}

		if (!json.isNull("trigered_at")) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// A bad date is only logged: triggeredAt stays null and the alert is still returned.
			try {
				alert.setTriggeredAt(dateFormat.parse(json.getString("trigered_at")));
			} catch (ParseException e) {
				Log.e("TingAlert", "Bad json date " + e.getMessage());
			}
		}

		if (!json.isNull("subscription_id")) {
			alert.setSubscriptionId(json.getInt("subscription_id"));
		}

		AccountManager.logError(Log.DEBUG, "Ting Alert", alert.toString());

		return alert;
	}

	private void clearPhones() {
		this.phones.clear();
	}
	
	/**
	 * NOTHING sets suspend to null whatever the resume type. Any other service can take a suffix:
	 * DATA with NEXT_BILL stores "data-end-of-period", and DATA with RE_ACTIVATION stores "data".
	 */
	public void suspendFor(SuspendService service, ResumeType resumeType) {
		switch (service) {
		case DEVICE:
			this.suspend = services.get(0);
			break;
		case VOICE:
			this.suspend = services.get(1);
			break;
		case TEXT:
			this.suspend = services.get(2);
			break;
		case DATA:
			this.suspend = services.get(3);
			break;
		default:
			this.suspend = null;
			break;
		}

		if (this.suspend != null && resumeType == ResumeType.NEXT_BILL) {
			this.suspend += "-end-of-period";
		}
	}

	public void setThreshold(Integer threshold) {
		this.threshold = threshold;
	}

	public void addEmail(String email) {
		email = email.toLowerCase();
		if (!emails.contains(email)) {
			emails.add(email);
		}
	}

	public void addPhone(String phone) {
		// Only digits are kept, so "+1 (20) 3-4" is stored as "12034", and differently punctuated
		// forms of one number count as duplicates.
		phone = phone.replaceAll("[^0-9]", "");
		if (!phones.contains(phone)) {
			phones.add(phone);
		}
	}

	/**
	 * The id key is written only once the alert has one; the klass key is added by the subclasses'
	 * overrides, not here.
	 */
	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();

		if (this.alertId != null) {
			json.put("id", this.alertId);
		}
		json.put("notify_via_cloud", this.notifyViaCloud);
		json.put("threshold", this.threshold);
		json.put("suspend", this.suspend);
		json.put("subscription_id", this.subscriptionId);

		JSONArray json_emails = new JSONArray();
		json.put("notify_via_email", json_emails);
		for (String email : emails) {
			json_emails.put(email);
		}

		JSONArray json_phones = new JSONArray();
		json.put("notify_via_sms", json_phones);
		for (String phone : phones) {
			json_phones.put(phone);
		}

		return json;
	}

	public boolean isSuspended() {
		return this.suspend != null;
	}

	public boolean hasEmails() {
		return emails.size() > 0;
	}

	public boolean hasPhones() {
		return phones.size() > 0;
	}

	public Integer getAlertId() {
		return alertId;
	}

	/**
	 * Returns the part before the first hyphen, so "data-end-of-period" gives "data"; a value with
	 * no hyphen is returned whole.
	 */
	public String getSuspendService() {
		String suspend = this.getSuspend();

		if (suspend != null) {
			int p = suspend.indexOf("-");
			if (p > 0) {
				suspend = suspend.substring(0, p);
			}
		}

		return suspend;
	}

	public ArrayList<String> getEmails() {
		return emails;
	}

	public ArrayList<String> getPhones() {
		return phones;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	public Integer getSubscriptionId() {
		return subscriptionId;
	}

	public String getSuspend() {
		return suspend;
	}

	public Integer getThreshold() {
		return threshold;
	}

	/**
	 * A non-null suspend that contains "end-of-period" after its first character counts as
	 * NEXT_BILL; null or a bare service name gives RE_ACTIVATION.
	 */
	public ResumeType getResumeType() {
		ResumeType resumeType;
		if (this.getSuspend() != null && this.getSuspend().indexOf("end-of-period") > 0) {
			resumeType = ResumeType.NEXT_BILL;
		} else {
			resumeType = ResumeType.RE_ACTIVATION;
		}
		return resumeType;
	}

	public boolean isNotifyViaCloud() {
		return notifyViaCloud;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

		builder.append(getClass().getName());
		builder.append(" ");
		builder.append("id:" + alertId);
		builder.append(", threshold:" + threshold);
		builder.append(", suspend:" + suspend);

		if (subscriptionId != null) {
			builder.append(", subscription_id:" + subscriptionId);
		}

		if (triggeredAt != null) {
			builder.append(", triggered:" + triggeredAt);
		}

		return builder.toString();
	}

	public void setAlertId(Integer id) {
		this.alertId = id;
	}

	/**
	 * The list is kept as passed, so its entries skip addEmail's lowercasing and duplicate check,
	 * and later changes to it show here.
	 */
	public void setEmails(ArrayList<String> emails) {
		this.emails = emails;
	}

	public void setNotifyViaCloud(boolean notifyViaCloud) {
		this.notifyViaCloud = notifyViaCloud;
	}

	public void setPhones(ArrayList<String> phones) {
		// The phones are copied into the existing list with non-digits stripped, but duplicates
		// are kept. The copy is taken first, as the given list may be this alert's own.
		ArrayList<String> given = new ArrayList<String>(phones);
		this.clearPhones();
		for (String phone : given) {
			this.phones.add(phone.replaceAll("[^0-9]", ""));
		}
	}
	
	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}
	
	public void setSubscriptionId(Integer subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public String getKlass() {
		// This will be overridden in inherited
		// classes
		return null;
	}
}
