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

    public SubscriptionList getCachedGroups() {
        return cachedGroups;
    }

    private SubscriptionList cachedGroups;
    private DeviceList cachedSettings;
    private JSONObject cachedJson;
    private AlertList cachedProfile;
    private BillHistory cachedPlans;

    public BusinessHours getCachedSummary() {
        // use cached summary if it was updated within 30 minutes
        long now = new Date().getTime()/1000;
        // For example, with now at 10000, a summary updated at 8100 is older than 8200 and is
        // dropped.
        if(cachedSummary != null && cachedSummary.getLastUpdated() < (now - 1800)) {
            cachedSummary = null;
        }
        return cachedSummary;
    }

    private BusinessHours cachedSummary;


    private Referral cachedAccount;

    /**
     * The call that starts the fetch returns null. Later calls return the cached plans once the
     * task has stored them.
     */
    public BillHistory getPlans() {
        BillHistory ret = cachedPlans;
        if(ret == null) {
            BillHistoryServiceTask task = new BillHistoryServiceTask(this);
            task.execute();
        }
        return ret;
    }

    public AlertList getProfile() {
        return getProfile(true);
    }

    /**
     * With useCache false, a task always starts and null is returned, even when a list is cached.
     */
    public AlertList getProfile(boolean useCache) {
        AlertList ret = cachedProfile;

        // don't use the cache unless told to
        if(ret != null && useCache) return ret;
        if(ret == null || !useCache) {
            AlertSyncTask task = new AlertSyncTask(this);
            task.execute();
        }
        return null;
    }


    public JSONObject getCachedJson() {
        return cachedJson;
    }

    public DeviceList getGroups() {
        return getGroups(true);
    }

    public DeviceList getGroups(boolean useCache) {
        DeviceList ret = cachedSettings;
        // don't use the cache unless told to
        if(ret != null && useCache) return ret;
        if(ret == null || !useCache) {
            DeviceListTask task = new DeviceListTask(this);
            task.execute();
        }
        return null;
    }

    public void startFetchTask(String id) {
        CloudRegistrationTask task = new CloudRegistrationTask(this);
        task.setRegistrationId(id);
        task.execute();
    }

    public void startAuth(String username, String password, String clientId, String accessToken) {
        // The registration flag is cleared before the login task starts.
        AccountManager.setRegistered(this, false);
        AuthTask task = new AuthTask(this);
        task.requestLogin(username, password, clientId, accessToken);
        task.execute();
    }

    public void startAlertLoad(boolean status) {
        CloudRegistrationTask task = new CloudRegistrationTask(this);
        task.setMarketingStatus(status);
        task.execute();
    }
    public void startAlertSync(boolean sms, boolean marketing) {
        CloudRegistrationTask task = new CloudRegistrationTask(this);
        task.setStatus(sms, marketing);
        task.execute();
    }


    public void startPreload() {
        CloudRegistrationTask task = new CloudRegistrationTask(this);
        task.execute();
    }
    public void startTokenFetch(String username) {
        AuthTask task = new AuthTask(this);
        task.requestToken(username);
        task.execute();
    }

    public void startAlertUpdate(Alert update) {
        AlertSyncTask task = new AlertSyncTask(this);
        task.setSaveTarget(update);
        task.execute();
    }
    public void startSubscriptionLoad(Subscription group) {
        SubscriptionServiceTask task = new SubscriptionServiceTask(this);
        task.setPosition(group.getSubscriptionId());
        task.execute();
    }


    public void startAlertSave(Alert save) {
        AlertSyncTask task = new AlertSyncTask(this);
        task.setDeleteTarget(save);
        task.execute();
    }

    public void startPasswordReset(String email) {
        ForgotPasswordTask task = new ForgotPasswordTask(this);
        task.setEmail(email);
        task.execute();
    }

    protected void setJson(JSONObject json) {
        cachedJson = json;
    }

    public void setAccount(Referral account) {
        cachedAccount = account;
        // Stamps the time that getCachedAccount's one-hour check reads. A null account throws
        // here.
        cachedAccount.markUpdated();
    }

    public void setSummary(BusinessHours summary) {
        this.cachedSummary = summary;
        // Stamps the time that getCachedSummary's 30-minute check reads.
        cachedSummary.touch();
    }

    protected void setGroups(SubscriptionList groups) {
        this.cachedGroups = groups;
        this.cachedGroups.touch();
    }

    protected void setProfile(AlertList profiles) {
        this.cachedProfile = profiles;
    }

    protected void setPlans(BillHistory plans) {
        this.cachedPlans = plans;
    }

    protected void setSettings(DeviceList d) { cachedSettings = d;}
    protected void putPage(int position, BillingAccount page) {
        pagesByKey.put(position, page);
    }

    /**
     * The summary is not cleared here. It only goes away through its 30-minute expiry.
     */
    public void clearCache() {

        pagesByKey.clear();
        cachedGroups = null;
        cachedSettings = null;
        cachedJson = null;
        cachedProfile = null;
        cachedPlans = null;
        cachedAccount = null;
    }
    public void startLogout() {
        AuthTask task = new AuthTask(this);
        task.requestLogout();
        task.execute();
    }

    public Referral getAccountRefreshed() {
        Referral ret = getCachedAccount();
        ReferralServiceTask task = new ReferralServiceTask(this);
        // The task is created on every call but started only when the account is missing or not
        // fully loaded. A partly loaded account is still returned.
        if(ret == null || !ret.isLoaded()) {
            task.startTransactionFetch();
        }
        return ret;
    }
    public Referral getAccountOrFetch() {
        Referral ret = getCachedAccount();
        if(ret == null) {
            ReferralServiceTask task = new ReferralServiceTask(this);
            task.execute();
        }
        return ret;
    }
    public Subscription getGroupOrFetch(int position) {
        // try to fetch if not available.
        if(cachedGroups == null) {
            SubscriptionServiceTask task = new SubscriptionServiceTask(this);
            task.execute();
            return null;
        }
        return cachedGroups.findById(position);
    }
    public Subscription getGroupWithinAge(int position, int maxAge) {
        // drop the cached groups if they are older than maxAge seconds
        long now = new Date().getTime()/1000;
        // maxAge is in seconds. For example, maxAge 600, updated at 1000, now 1700: the groups are
        // dropped, a fetch starts, and null is returned.
        if(cachedGroups != null && cachedGroups.getLastUpdated() < (now - maxAge)) {
            cachedGroups = null;
        }
        return getGroupOrFetch(position);
    }

    public Referral getCachedAccount() {
        // use cached account if it was updated within the last hour
        long now = new Date().getTime()/1000;
        // For example, with now at 10000, an account updated at 6300 is older than 6400 and is
        // dropped.
        if(cachedAccount != null && cachedAccount.getUpdatedTime() < (now - 3600)) {
            cachedAccount = null;
        }
        return cachedAccount;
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

    public BusinessHours refreshSummary() {
        // Returns the current summary, possibly null, at once. The refresh result arrives later.
        BusinessHours summary = getCachedSummary();
        new WorkHoursTask(this).refreshWorkHours();
        return summary;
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
