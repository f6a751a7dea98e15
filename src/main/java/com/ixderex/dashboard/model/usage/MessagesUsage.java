/*
 * Parses one message record from JSON, writes it back as a summary string and resolves a display
 * name for the other party. The constructor fills the fields, and getSummary appends the same keys
 * to the base class's toJson(). getPartnerDisplayName looks the partner up in the device contacts
 * before falling back to the stored nickname or number.
 */
package com.ixderex.dashboard.model.usage;

import android.content.Context;

import com.ixderex.dashboard.biometric.ContactInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesUsage extends Subscription {

    /**
     * The fields are package-private, so other classes in this package can read them directly
     * without the getters.
     */
    String time;
    Boolean sent;                   // true if sent, false if received
    String partner;
    String partnerNickname;
    Boolean billable;
    String roamingCountryCode;
    String roamingCountryName;
    Boolean roaming;

    /**
     * Unlike the CallUsage and MegabytesUsage constructors, this one is public. The sent, billable
     * and roaming keys are required and throw JSONException if missing; the others go through
     * getOptionalString.
     */
    public MessagesUsage(JSONObject json) throws JSONException {
        super(json);

        time = getOptionalString(json, "time");
        sent = json.getBoolean("sent");
        billable = json.getBoolean("billable");
        roamingCountryCode = getOptionalString(json, "roaming_country_code");
        roamingCountryName = getOptionalString(json, "roaming_country_name");
        roaming = json.getBoolean("roaming");
        partner = getOptionalString(json, "partner");
        partnerNickname = getOptionalString(json, "partner_nickname");
    }

    @Override
    public FeatureTiers.FeatureType getFeature() {
        return FeatureTiers.FeatureType.FEATURE_MESSAGES;
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public String getSummary() throws JSONException {
        // Builds on the base class's JSON; with the Android JSONObject, a null field passed to put
        // removes the key instead of writing null.
        JSONObject json = toJson();

        json.put("feature_type", "messages");
        json.put("time", time);
        json.put("sent", sent);
        json.put("partner", partner);
        json.put("partner_nickname", partnerNickname);
        json.put("billable", billable);
        json.put("roaming_country_code", roamingCountryCode);
        json.put("roaming_country_name", roamingCountryName);
        json.put("roaming", roaming);

        return json.toString();
    }

    /*
     * Contact name if known, else the partner nickname, else the partner number
     */
    public String getPartnerDisplayName(Context context) {
        String name;

        ContactInfo contact = ContactInfo.findByNumber(context, getPartner());
        if (contact != null) {
            name = contact.getDisplayName();
        } else if (getPartnerNickname() != null) {
            name = getPartnerNickname();
        } else {
            // The last fallback returns the partner value exactly as stored, without the
            // phone-number formatting that CallUsage applies to its fallback.
            name = getPartner();
        }

        return name;
    }

    /********** getters **********/

    public Boolean getSent() {
        return sent;
    }

    public String getPartnerNickname() {
        return partnerNickname;
    }

    public String getPartner() {
        return partner;
    }

    public String getRoamingCountryName() {

        return roamingCountryName;
    }
}
