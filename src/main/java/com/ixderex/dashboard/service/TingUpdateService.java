package com.ixderex.dashboard.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseArray;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.BusinessHours;
import com.ixderex.dashboard.model.DeviceList;
import com.ixderex.dashboard.model.Referral;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.alerts.Alert;
import com.ixderex.dashboard.alerts.AlertList;
import com.ixderex.dashboard.billing.BillHistory;
import com.ixderex.dashboard.model.usage.BillingAccount;

import java.util.Date;

import org.json.JSONObject;

/**
 * Bound service holding cached account data. Getters return what is cached and start a background
 * task when it is missing or expired. A null return means no data yet, with a fetch already
 * started.
 */
public class TingUpdateService extends Service {
    public class LocalBinder extends Binder {
        public TingUpdateService getService() {
            return TingUpdateService.this;
        }
    }

    /**
     * Usage pages keyed by position. Key 0 holds the default page.
     */
    private SparseArray<BillingAccount> pagesByKey = new SparseArray<>();

    public SubscriptionList getCachedSubscriptions() {
        return cachedSubscriptions;
    }

    private SubscriptionList cachedSubscriptions;
    private DeviceList cachedDevices;
    private JSONObject cachedPlanInfo;
    private AlertList cachedAlerts;
    private BillHistory cachedBillHistory;

    public BusinessHours getCachedWorkHours() {
        // use cached work hours if they were updated within 30 minutes
        long now = new Date().getTime()/1000;
        // For example, with now at 10000, work hours updated at 8100 is older than 8200 and is
        // dropped.
        if(cachedWorkHours != null && cachedWorkHours.getLastUpdated() < (now - 1800)) {
            cachedWorkHours = null;
        }
        return cachedWorkHours;
    }

    private BusinessHours cachedWorkHours;


    private Referral cachedReferral;

    /**
     * The call that starts the fetch returns null. Later calls return the cached bill history once the
     * task has stored them.
     */
    public BillHistory getBillHistory() {
        BillHistory ret = cachedBillHistory;
        if(ret == null) {
            BillHistoryServiceTask task = new BillHistoryServiceTask(this);
            task.execute();
        }
        return ret;
    }

    public AlertList getAlerts() {
        return getAlerts(true);
    }

    /**
     * With useCache false, a task always starts and null is returned, even when a list is cached.
     */
    public AlertList getAlerts(boolean useCache) {
        AlertList ret = cachedAlerts;

        // don't use the cache unless told to
        if(ret != null && useCache) return ret;
        if(ret == null || !useCache) {
            AlertSyncTask task = new AlertSyncTask(this);
            task.execute();
        }
        return null;
    }


    public JSONObject getCachedPlanInfo() {
        return cachedPlanInfo;
    }

    public DeviceList getDevices() {
        return getDevices(true);
    }

    public DeviceList getDevices(boolean useCache) {
        DeviceList ret = cachedDevices;
        // don't use the cache unless told to
        if(ret != null && useCache) return ret;
        if(ret == null || !useCache) {
            DeviceListTask task = new DeviceListTask(this);
            task.execute();
        }
        return null;
    }

    public void startCloudRegistration(String registrationId) {
        CloudRegistrationTask task = new CloudRegistrationTask(this);
        task.setRegistrationId(registrationId);
        task.execute();
    }

    public void startAuth(String username, String password, String clientId, String accessToken) {
        // The registration flag is cleared before the login task starts.
        AccountManager.setRegistered(this, false);
        AuthTask task = new AuthTask(this);
        task.requestLogin(username, password, clientId, accessToken);
        task.execute();
    }

    public void startMarketingStatusSave(boolean marketing) {
        CloudRegistrationTask task = new CloudRegistrationTask(this);
        task.setMarketingStatus(marketing);
        task.execute();
    }
    public void startCloudStatusSave(boolean mobile, boolean marketing) {
        CloudRegistrationTask task = new CloudRegistrationTask(this);
        task.setStatus(mobile, marketing);
        task.execute();
    }


    public void startCloudStatusFetch() {
        CloudRegistrationTask task = new CloudRegistrationTask(this);
        task.execute();
    }
    public void startTokenFetch(String username) {
        AuthTask task = new AuthTask(this);
        task.requestToken(username);
        task.execute();
    }

    public void startAlertSave(Alert alert) {
        AlertSyncTask task = new AlertSyncTask(this);
        task.setSaveTarget(alert);
        task.execute();
    }
    public void startSubscriptionWrite(Subscription subscription) {
        SubscriptionServiceTask task = new SubscriptionServiceTask(this);
        task.setSubscriptionId(subscription.getSubscriptionId());
        task.execute();
    }


    public void startAlertDelete(Alert alert) {
        AlertSyncTask task = new AlertSyncTask(this);
        task.setDeleteTarget(alert);
        task.execute();
    }

    public void startPasswordReset(String email) {
        ForgotPasswordTask task = new ForgotPasswordTask(this);
        task.setEmail(email);
        task.execute();
    }

    protected void setPlanInfo(JSONObject json) {
        cachedPlanInfo = json;
    }

    public void setReferral(Referral referral) {
        cachedReferral = referral;
        // Stamps the time that getCachedReferral's one-hour check reads. A null referral throws
        // here.
        cachedReferral.markUpdated();
    }

    public void setWorkHours(BusinessHours workHours) {
        this.cachedWorkHours = workHours;
        // Stamps the time that getCachedWorkHours's 30-minute check reads.
        cachedWorkHours.touch();
    }

    protected void setSubscriptions(SubscriptionList subscriptions) {
        this.cachedSubscriptions = subscriptions;
        this.cachedSubscriptions.touch();
    }

    protected void setAlerts(AlertList alerts) {
        this.cachedAlerts = alerts;
    }

    protected void setBillHistory(BillHistory billHistory) {
        this.cachedBillHistory = billHistory;
    }

    protected void setDevices(DeviceList devices) { cachedDevices = devices;}
    protected void putPage(int position, BillingAccount page) {
        pagesByKey.put(position, page);
    }

    /**
     * The work hours are not cleared here. It only goes away through its 30-minute expiry.
     */
    public void clearCache() {

        pagesByKey.clear();
        cachedSubscriptions = null;
        cachedDevices = null;
        cachedPlanInfo = null;
        cachedAlerts = null;
        cachedBillHistory = null;
        cachedReferral = null;
    }
    public void startLogout() {
        AuthTask task = new AuthTask(this);
        task.requestLogout();
        task.execute();
    }

    public Referral getReferralWithTransactions() {
        Referral ret = getCachedReferral();
        ReferralServiceTask task = new ReferralServiceTask(this);
        // The task is created on every call but started only when the referral is missing or not
        // fully loaded. A partly loaded referral is still returned.
        if(ret == null || !ret.isLoaded()) {
            task.startTransactionFetch();
        }
        return ret;
    }
    public Referral getReferralOrFetch() {
        Referral ret = getCachedReferral();
        if(ret == null) {
            ReferralServiceTask task = new ReferralServiceTask(this);
            task.execute();
        }
        return ret;
    }
    public Subscription getSubscriptionOrFetch(int subscriptionId) {
        // try to fetch if not available.
        if(cachedSubscriptions == null) {
            SubscriptionServiceTask task = new SubscriptionServiceTask(this);
            task.execute();
            return null;
        }
        return cachedSubscriptions.findById(subscriptionId);
    }
    public Subscription getSubscriptionWithinAge(int subscriptionId, int maxAge) {
        // drop the cached subscriptions if they are older than maxAge seconds
        long now = new Date().getTime()/1000;
        // maxAge is in seconds. For example, maxAge 600, updated at 1000, now 1700: the subscriptions are
        // dropped, a fetch starts, and null is returned.
        if(cachedSubscriptions != null && cachedSubscriptions.getLastUpdated() < (now - maxAge)) {
            cachedSubscriptions = null;
        }
        return getSubscriptionOrFetch(subscriptionId);
    }

    public Referral getCachedReferral() {
        // use cached referral if it was updated within the last hour
        long now = new Date().getTime()/1000;
        // For example, with now at 10000, a referral updated at 6300 is older than 6400 and is
        // dropped.
        if(cachedReferral != null && cachedReferral.getUpdatedTime() < (now - 3600)) {
            cachedReferral = null;
        }
        return cachedReferral;
    }
    public BillingAccount getDefaultPage() {
        return getPage(0);
    }
    public BillingAccount getPageOrFetch(int position) {
        // try to fetch if not available.
        if(pagesByKey.indexOfKey(position) < 0) {
            new ServiceUsageTask(this, position).execute();
        }
        return pagesByKey.get(position);
    }

    public BillingAccount getPage(int position) {
        BillingAccount ret;

        // get indexed page, fetching it async if it isn't cached
        if(position > 0) {
            ret = getPageOrFetch(position);
        } else {
            // fetch the default page only when it isn't cached
            ret = pagesByKey.get(0);
            if(ret == null) {
                new ServiceUsageTask(this).execute();
            }
        }
        return ret;
    }

    protected BillingAccount peekPage(int position) {
        return pagesByKey.get(position);
    }

    @Override
    public void onCreate() {
        // The service is being created
    }

    private final IBinder binder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public BillingAccount fetchPage(final int position) {
        BillingAccount ret = null;
        // Fetches when the page is missing or its usage details are not loaded yet, and returns
        // null in that case.
        if(pagesByKey.indexOfKey(position) < 0 || !pagesByKey.get(position).getUsageLoaded()) {
            ServiceUsageDetailTask task = new ServiceUsageDetailTask(this, position);
            task.execute();
        } else {
            ret = pagesByKey.get(position);
        }
        return ret;
    }

    public BillingAccount getPageOptional(int position, boolean fetch) {
        BillingAccount ret = null;
        if(pagesByKey.indexOfKey(position) < 0 || !pagesByKey.get(position).getUsageLoaded()) {
            // With fetch false, an incomplete page returns null and no request is made.
            if(fetch) ret = fetchPage(position);
        } else {
            ret = pagesByKey.get(position);
        }
        return ret;
    }

    public BusinessHours refreshWorkHours() {
        // Returns the current work hours, possibly null, at once. The refresh result arrives later.
        BusinessHours workHours = getCachedWorkHours();
        new WorkHoursTask(this).refreshWorkHours();
        return workHours;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();

        boolean refresh = intent.getBooleanExtra("com.ixderex.dashboard.ACTION_REFRESH", false);
        // Normalised so ServiceTask.create never receives a null action.
        if(action == null) action = "";

        // The refresh extra runs the task for the action. Otherwise the default page is preloaded
        // unless ACTION_NO_PRELOAD is set.
        if(refresh) {
            ServiceTask task = ServiceTask.create(this, action, intent.getExtras());
            if(task != null) {
                task.execute();
            }
        } else if(!intent.getBooleanExtra("com.ixderex.dashboard.ACTION_NO_PRELOAD", false)){
            getDefaultPage();
        }

        // The system does not restart the service after killing it.
        return Service.START_NOT_STICKY;
    }
}
