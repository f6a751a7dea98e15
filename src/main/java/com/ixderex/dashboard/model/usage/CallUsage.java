/*
 * Parses one call record from a JSON object into typed fields, serialises it back as a summary
 * string, and picks a display label for the other party. The constructor reads every field once.
 * getSummary starts from the base class's toJson() and re-adds the same keys, so each key name
 * must match between the two methods. getDisplayName uses the voice-mail, incoming and forwarded
 * flags to pick which side of the call to label. It then tries the device contacts, the stored
 * nickname and finally a formatted number.
 */
package com.ixderex.dashboard.model.usage;

import android.content.Context;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.biometric.ContactInfo;
import com.ixderex.dashboard.model.AccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call record tagged as minutes usage; the constructor sets every field and nothing in this class
 * reassigns them afterwards.
 */
public class CallUsage extends Subscription {

	/**
	 * Charges are held as boxed Doubles, but the constructor fills them from getDouble, so after
	 * construction they are never null.
	 */
	private Double daCharge;
	private Double roamingCharge;
	private Double ldCharge;

	private String  serviceLocation;
	private String  serviceCountryCode;
	private String  serviceCountryName;

	private int     minutes;
	private String  callDuration;
	private Boolean callerIdBlockEngaged;

	private String calledLocation;
	private String calledNumber;
	private String calledNumberNickname;
	private String calledCountryCode;
	private String calledCountryName;

	private String  callerId;
	private String  callerIdNickname;
	private Boolean incoming;

	private String  callToLocation;
	private Boolean roaming;
	private Boolean international;
	private Boolean forwarded;
	private Boolean directoryAssistance;
	private Boolean voiceMail;

	private String  time;
	private Boolean billable;

	/**
	 * Package-private, so records can only be built from within this package. Required keys use
	 * the throwing getBoolean, getString, getDouble and getInt, so a missing or mistyped one
	 * aborts construction with JSONException; the remaining keys go through getOptionalString.
	 */
	CallUsage(JSONObject json) throws JSONException {
		super(json);

		time = getOptionalString(json, "time");
		incoming = json.getBoolean("incoming");
		callerId = getOptionalString(json, "caller_id");
		callerIdNickname = getOptionalString(json, "caller_id_nickname");
		billable = json.getBoolean("billable");
		callToLocation = getOptionalString(json, "call_to_location");
		calledLocation = getOptionalString(json, "called_location");
		calledCountryCode = getOptionalString(json, "called_country_code");
		calledCountryName = getOptionalString(json, "called_country_name");
		calledNumber = getOptionalString(json, "called_number");
		calledNumberNickname = getOptionalString(json, "called_number_nickname");
		serviceLocation = json.getString("service_location");
		serviceCountryCode = json.getString("service_country_code");
		serviceCountryName = json.getString("service_country_name");
		roaming = json.getBoolean("roaming");
		international = json.getBoolean("international");
		forwarded = json.getBoolean("fwd");
		// The key keeps this exact spelling and getSummary writes it back the same way, so the two
		// places must change together.
		directoryAssistance = json.getBoolean("directory_assistence");
		voiceMail = json.getBoolean("voice_mail");
		daCharge = json.getDouble("da_charge");
		roamingCharge = json.getDouble("roaming_charge");
		ldCharge = json.getDouble("ld_charge");
		minutes = json.getInt("minutes");
		callDuration = getOptionalString(json, "call_duration");
		callerIdBlockEngaged = json.getBoolean("caller_id_block_engaged");
	}

	@Override public FeatureTiers.FeatureType getFeature() {
		return FeatureTiers.FeatureType.FEATURE_MINUTES;
	}

	@Override public String getTime() {
		return time;
	}

	@Override public String getSummary() throws JSONException {
		// The base class's JSON is the starting point and this record's keys are added to it; with
		// the Android JSONObject, putting a null value removes the key, so a null field is left
		// out of the summary rather than written as null.
		JSONObject json = toJson();

		// This label matches getFeature returning FEATURE_MINUTES.
		json.put("feature_type", "minutes");
		json.put("time", time);
		json.put("incoming", incoming);

		json.put("caller_id", callerId);
		json.put("caller_id_nickname", callerIdNickname);
		json.put("billable", billable);
		json.put("call_to_location", callToLocation);

		json.put("called_location", calledLocation);
		json.put("called_country_code", calledCountryCode);
		json.put("called_country_name", calledCountryName);
		json.put("called_number", calledNumber);
		json.put("called_number_nickname", calledNumberNickname);

		json.put("service_location", serviceLocation);
		json.put("service_country_code", serviceCountryCode);
		json.put("service_country_name", serviceCountryName);

		json.put("roaming", roaming);
		json.put("international", international);
		json.put("fwd", forwarded);
		json.put("directory_assistence", directoryAssistance);
		json.put("voice_mail", voiceMail);

		json.put("da_charge", daCharge);
		json.put("roaming_charge", roamingCharge);
		json.put("ld_charge", ldCharge);

		json.put("minutes", minutes);
		json.put("call_duration", callDuration);
		json.put("caller_id_block_engaged", callerIdBlockEngaged);

		return json.toString();
	}

	/* Voice mail label, else the other party's contact name, nickname or formatted number */
	public String getDisplayName(Context context) {
		String name = null;

		// Voice mail takes precedence over call direction, so a voice-mail record gets the string
		// resource even when it is incoming; the Boolean unboxes safely because the constructor
		// sets it from getBoolean.
		if (getVoiceMail()) {
			name = context.getString(R.string.voice_mail);
		} else if (getIncoming() && !getForwarded()) {
			// A matching device contact wins over the nickname carried in the record.
			ContactInfo contact = ContactInfo.findByNumber(context,getCallerId());
			if (contact != null) {
				name = contact.getDisplayName();
			} else {
				// With no contact and no nickname, the raw caller id is passed through
				// AccountManager.formatPhoneNumber for display.
				if (getCallerNickname() != null) 
					name = getCallerNickname();
				else
					name = AccountManager.formatPhoneNumber(getCallerId());
			}
		} else {
			ContactInfo contact = ContactInfo.findByNumber(context,getCalledNumber());
			if (contact != null) {
				name = contact.getDisplayName();
			} else {
				if (getCalledNickname() != null) 
					name = getCalledNickname();
				else
					name = AccountManager.formatPhoneNumber(getCalledNumber());
			}
		}
		return name;
	}


	/********** getters **********/

	public Double getDaCharge() {
		return daCharge;
	}

	public Double getRoamingCharge() {
		return roamingCharge;
	}

	public Double getLdCharge() {
		return ldCharge;
	}

	public String getCallDuration() {
		return callDuration;
	}

	public Boolean getIncoming() {
		return incoming;
	}

	public String getCallerId() {
		return callerId;
	}

	/**
	 * Private and used only by getDisplayName, as is getCalledNickname below.
	 */
	private String getCallerNickname() {
		return callerIdNickname;
	}

	public Boolean getForwarded() {
		return forwarded;
	}

	public Boolean getVoiceMail() {
		return voiceMail;
	}

	public Boolean getDirectoryAssistance() {
		return directoryAssistance;
	}

	public String getCalledNumber() {
		return calledNumber;
	}

	private String getCalledNickname() {
		return calledNumberNickname;
	}

	public Boolean getRoaming() {
		return roaming;
	}
	public Boolean getInternational() {
		return international;
	}

}
