/*
 * Turns server notification JSON into typed objects: the static create method picks a subclass by
 * the klass string, and each subclass constructor runs the shared constructor here to read id,
 * access_id, message and created_at. Subclasses differ only in getTitle, which resolves a string
 * resource through the stored Context. All subclass constructors are package-private, so create is
 * the way in from outside this package. An unknown klass with no message key ends in a
 * ServiceException.
 */
package com.ixderex.dashboard.notification;

import android.content.Context;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.ServiceException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification class represents a single notification parsed from JSON
 */
public abstract class Notification {
    
    /**
     * Shared by every instance; each construction resets its time zone before parsing created_at.
     */
    protected static SimpleDateFormat dateFormat
        = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /**
     * Held so getTitle, here and in subclasses, can resolve string resources.
     */
    protected Context context;
    
    /** (Optional) access id of the notification */
    private String accessId;
    private String message;

    /**
     * Reads the fields shared by all notifications
     */
    protected Notification(Context context, JSONObject json) throws JSONException {
        
        this.context = context;
        
        // A missing or non-numeric id, or a missing klass, makes these calls throw JSONException
        // and aborts construction.
        int id = json.getInt("id");
        String klass = json.getString("klass");

        // Optional: an absent key and an explicit JSON null both leave the field null.
        this.accessId = json.has("access_id") && !json.isNull("access_id") ?
                json.getString("access_id") : null;

        // message follows the same rule as access_id.
        this.message = json.has("message") && !json.isNull("message") ? json.getString("message") : null;

        // created_at is required, since getString's JSONException is not caught here; a value not
        // matching the pattern, such as "2015-03-01" with no time part, raises ParseException,
        // which is swallowed.
        try {
            Notification.dateFormat.setTimeZone(TimeZone.getDefault());
            Notification.dateFormat.parse(json.getString("created_at"));
        }
        catch (ParseException e) { }
        catch (IllegalArgumentException e) { }
    }
    
    /**
     * @param json JSONObject to create Notification from
     * @return Notification
     * @throws ServiceException
     * @throws JSONException
     */
    public static Notification create(Context context, JSONObject json)
        throws ServiceException, JSONException
    {
        // Read before any matching, so a missing klass throws JSONException rather than
        // ServiceException.
        String klass = json.getString("klass");
        
        // Matching is exact and case-sensitive; the first branch that equals klass wins.
        if (klass.equals("AccountNotification::ExpiringCard")) {
            return new ExpiringCardNotification(context, json);
        }
        else if (klass.equals("AccountNotification::MinutesAlert")) {
            return new MinutesAlertNotification(context, json);
        }
        else if (klass.equals("AccountNotification::MessagesAlert")) {
            return new MessagesAlertNotification(context, json);
        }
        else if (klass.equals("AccountNotification::MegabytesAlert")) {
            return new MegabytesAlertNotification(context, json);
        }
        else if (klass.equals("AccountNotification::PortUpdated")) {
            return new PortUpdatedNotification(context, json);
        }                
        else if (klass.equals("AccountNotification::PortUpdateRequired")) {
            return new PortUpdateRequiredNotification(context, json);
        }        
        else if (klass.equals("AccountNotification::SubscriptionMinutesAlert")) {
            return new SubscriptionMinutesAlertNotification(context, json);
        }        
        else if (klass.equals("AccountNotification::SubscriptionMessagesAlert")) {
            return new SubscriptionMessagesAlertNotification(context, json);
        }        
        else if (klass.equals("AccountNotification::SubscriptionMegabytesAlert")) {
            return new SubscriptionMegabytesAlertNotification(context, json);
        }
        else if (klass.equals("AccountNotification::UserCancelSubscription")) {
            return new UserCancelSubscriptionNotification(context, json);
        }                    
        else if (klass.equals("AccountNotification::UserSuspendSubscription")) {
            return new UserSuspendSubscriptionNotification(context, json);
        }        
        else if (klass.equals("AccountNotification::UserUnsuspendSubscription")) {
            return new UserUnsuspendSubscriptionNotification(context, json);
        }        
        else if (klass.equals("AccountNotification::OrderPlaced")) {
            return new OrderPlacedNotification(context, json);
        }        
        else if (klass.equals("AccountNotification::DeviceShipped")) {
            return new DeviceShippedNotification(context, json);
        }
        else if (klass.equals("AccountNotification::DeviceRegistered")) {
            return new DeviceRegisteredNotification(context, json);
        }
        else if (klass.equals("AccountNotification::CollectionFailed")) {
            return new CollectionFailedNotification(context, json);
        }
        else if (klass.equals("AccountNotification::AdminSuspendSubscription")
                    || klass.equals("AccountNotification::AdminHotlineSubscription")) {
            return new WarningNotification(context, json);
        }
        else if (klass.equals("AccountNotification::AccessoryShipped")) {
            return new GoodNewsNotification(context, json);
        }
        else if (klass.equals("AccountNotification::CloudMessage")
                    || klass.equals("TingPushNotification")
                    || json.has("message")) {
            return new BaseNotification(context, json);
        }
        
        System.out.println("Throwing app exception");

        // Reached only when no branch matched and no message key exists.
        throw new ServiceException("Unknown notification: " + klass);
    }
    
    /**
     * @return The access id of this notification, or null
     */
    public String getAccessId() {
        return this.accessId;
    }
    
    /**
     * @return The notification message, or null
     */
    public String getMessage() {
        return this.message;
    }
    

    /**
     * Get a title for the notification
     *
     * @return A relatively concise title for this notification
     */
    
    public String getTitle() {
        // Default title used by subclasses that don't override it, such as
        // OrderPlacedNotification.
        return this.context.getString(R.string.notify_title_default);
    }
}
