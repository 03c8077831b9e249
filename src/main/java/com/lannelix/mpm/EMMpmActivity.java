/*
 * Main screen of the panel app, built on the core activity: it picks views by country, runs
 * registration, and keeps a meter agent in step with a stored enabled flag. REST results arrive in
 * processRestResultMethods and drive the next step; for example, register leads to sync and then
 * to processSync. On/off requests to the agent go out as ENABLETOGGLE broadcasts. The agent's
 * answer comes back as ENABLECURRENTSTATUS, which sets agentStatus and logs running or stopped to
 * the server. Many methods read the userDevice field directly and rely on getUserDevice having
 * filled it first.
 */
package com.lannelix.mpm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.garvatec.core.activity.EMCoreFbActivity;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMGetQuickHelpView;
import com.garvatec.core.view.EMMobileInfoView;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.EMWelcomeView;
import com.lannelix.mpm.actions.EMActionManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class EMMpmActivity extends EMCoreFbActivity {

    /**
     * Cached by getUserDevice and cleared by resetUserDevice; code that reads this field directly
     * needs getUserDevice to have run first.
     */
    private EMMpmUserDevice userDevice = null;

    private BroadcastReceiver agentStatusReceiver = null;
    private BroadcastReceiver IQClientReceiver = null;

    /**
     * Either "RUNNING" or "STOPPED", set only by setAgentStatus from the agent's status
     * broadcasts; processSync branches on it.
     */
    private String agentStatus = "STOPPED";

    @Override
    public void configCore() {
        configCoreProfile(EMConstantFlavor.DEBUG_PROFILE_CONFIG, EMConstantFlavor.DEBUG);
        // The user name depends on the device country, so the user device is built here before the
        // base configuration is applied.
        configCoreDefault(EMAppConfig.getUserName(getUserDevice().getCountryCode()), EMConstantFlavor.BASE_URL);
    }

    @Override
    public EMCoreUserDevice getUserDevice() {
        if (userDevice == null) {
            userDevice = EMMpmUserDevice.create(this);
        }
        return userDevice;
    }

    @Override
    public void resetUserDevice() {
        userDevice = null;
    }

    @Override
    public void onCreateDefaultLogic() {
        // Both receivers are unregistered in onDestroy, so each registration is paired with an
        // unregistration for the same activity instance.
        setupAgentStatusReceiver();
        setupIQClientReciever();
        EMMasterUtil.appsFlyerOnCreate(this);
    }

    @Override
    public void onCreateSyncLogic() {
        // start agent if needed
        if (!TextUtils.isEmpty(getUserDevice().getUserDeviceId()) && getAgentEnabled()) {
            // The agent restarts here only for a device that already has an id and whose stored
            // agent flag is on; unregistered devices start it from the register result instead.
            startAgent();
        }
    }

    @Override
    public void onResume() {
        // After the base resume, an explicit broadcast goes to EMStartTimerReceiver on every
        // return to the foreground.
        super.onResume();
        // notify the timer receiver
        sendBroadcast(new Intent(this, EMStartTimerReceiver.class));
    }

    @Override
    public void onDestroy() {
        if (agentStatusReceiver != null) unregisterReceiver(agentStatusReceiver);
        if (IQClientReceiver != null) unregisterReceiver(IQClientReceiver);
        super.onDestroy();
    }

    @Override
    protected void processRestResultMethods(String aMethod, String aResultDataJson) {
        try {
            if (aMethod.equals("get_form")) {
                // A TypeToken subclass keeps the generic EMResultData<EMTForm> type for
                // deserialization, which a plain class literal would lose.
                Type type = new TypeToken<EMResultData<EMTForm>>() {
                }.getType();
                EMResultData<EMTForm> resultFormData = EMRestResultHelper.getResultDataObject(this, type, aMethod, aResultDataJson);
                showFormView(resultFormData.data);

            } else if (aMethod.equals("sync")) {
                EMRestResultHelper.processSyncData(this, aMethod, aResultDataJson);
                // The sync time is recorded before processSync runs the follow-up checks and
                // views.
                EMStartTimerReceiver.updateLastSyncTime(this);
                processSync();
            } else if (aMethod.equals("register")) {
                EMRestResultHelper.processSyncData(this, aMethod, aResultDataJson);
                // The register result turns the stored agent flag on, broadcasts a start to the
                // agent and then requests a sync, whose result re-enters this method as "sync".
                EMMasterUtil.setAgentEnabled(this, true);
                startAgent();
                EMRestMethods.sync(getUserDevice());
            } else if (aMethod.equals("submit")) {
                EMRestResultHelper.processSyncData(this, aMethod, aResultDataJson);
                showFormStatusView();
            } else if (aMethod.equals("redeem")) {
                EMRestResultHelper.processSyncData(this, aMethod, aResultDataJson);
                showRedeemStatusView(true);
            } else if (aMethod.equals("request_customer_support")) {
                showGetQuickHelpStatusView();
            } else if (aMethod.equals("log_agent_running")) {
                // "log_agent_running" is the reply to the request that setAgentStatus sends when
                // the agent reports enabled, so with the agent on, the pending reward is shown
                // only at this point.
                EMMasterUtil.reportRegistrationMeter(this, getUserDevice());
                showRootView();
                showRequestedReward();
            } else {
                // Other results return to the root view unless the constant class marks the method
                // as a background call.
                if (!EMMpmConstant.isBackgroundMethod(aMethod)) {
                    showRootView();
                }
            }
        } catch (EMException ex) {
        }
    }

    private void processSync() {
        // With the agent running, a pending triggered upload and an inactive account are handled
        // the same way as in the IQ client ready receiver. Otherwise the user is reminded to start
        // the agent, at most as often as checkToAskUser allows for its key.
        if (agentStatus.equals("RUNNING")) {
            if (userDevice.isTriggerUploadStatusTrue()) {
                userDevice.checkAndRunAction("LAST_DATE_METRIC_SUBMITED");
            }
            if (userDevice.isActiveStatusZero() && userDevice.checkToAskUser("LAST_DATE_ACTIVATE_ASKED")) {
                askToReActivateAccount();
            }
        } else {
            if (userDevice.checkToAskUser("LAST_DATE_METRIC_ASKED")) {
                if (userDevice.isActiveStatusZero()) {
                    EMMasterUtil.showMessage(this, getString(R.string.please_start_agent_to_continue_earning));
                } else if (userDevice.isTriggerUploadStatusTrue()) {
                    EMMasterUtil.showMessage(this, getString(R.string.please_start_agent));
                }
            }
        }
        // check and perform any action that might sent from server
        EMActionManager actionManager = new EMActionManager(getUserDevice());
        // Actions sent by the server run after the status checks and before the root view is
        // shown.
        actionManager.performAction();

        // finally we should display root view
        showRootView();
        // with the meter on, log_agent_running's root view comes after this one
        if (!getAgentEnabled()) {
            // When the agent is not enabled no log_agent_running result follows, so the requested
            // reward is shown here instead.
            showRequestedReward();
        }
    }

    /** A reward popup's OK (EMNotificationReminder) started this activity to show that reward, once. */
    private void showRequestedReward() {
        showReward(getIntent().getStringExtra("EXTRA_SHOW_REWARD"));
        // Removing the extra makes the reward appear only once, even though showRequestedReward
        // can run from both processSync and the log_agent_running result.
        getIntent().removeExtra("EXTRA_SHOW_REWARD");
    }

    @Override
    public boolean hasPreRegisterView() {
        String currentProfile = EMMasterUtil.getStringValue(EMMpmActivity.this, "KEY_CONFIG_CURRENT_PROFILE");
        String countryCode = getUserDevice().getCountryCode();
        // A null country becomes "", so the exact, case-sensitive comparisons below simply fail;
        // unlike in EMAppConfig, "us" does not count as US.
        countryCode = countryCode == null ? "" : countryCode;

        boolean isDemoApp = currentProfile.equals("PROFILE_MPM_DEMO");
        boolean isUs = countryCode.equals("US");
        boolean isIdn = countryCode.equals("ID");
        boolean isMmr = countryCode.equals("MM");
        boolean isPhl = countryCode.equals("PH");
        boolean isMal = countryCode.equals("MY");
        boolean isNzl = countryCode.equals("NZ");

        // For example, "MY" on a non-demo profile gives true, while "QA", "ZA" or "CW" gives
        // false, and so does any country on PROFILE_MPM_DEMO.
        return !isDemoApp && (isUs || isIdn || isMmr || isPhl || isMal || isNzl);
    }

    @Override
    public EMView getMainView(){
        // Only the "CW" country gets the Uts root view; the comparison is null-safe on the country
        // code but needs the userDevice field to be set.
        if("CW".equals(userDevice.getCountryCode())){
            return new EMUtsRootView(EMMpmActivity.this, null);
        }else{
            return new EMCoreRootView(EMMpmActivity.this, null);
        }
    }

    @Override
    public EMView getWelcomeView(){
        // Same CW split as getMainView, applied to the welcome screen.
        if("CW".equals(userDevice.getCountryCode())){
            return new EMUtsWelcomeView(EMMpmActivity.this, null);
        }else{
            return new EMWelcomeView(EMMpmActivity.this, null);
        }
    }

    @Override
    public void onHandlePreRegister() {
        EMPreRegisterSurveyView preRegSurvey = new EMPreRegisterSurveyView(this, null);
        preRegSurvey.show();
    }

    @Override
    public void onHandleRegister() {
        // Airtime mode needs a country, a region and operators before it shows the mobile info
        // view. NZ outside airtime mode goes straight to that view, and every other device is
        // registered with the server at once.
        if (getUserDevice().isAirtimeMode()) {
            // check whether GPS is enabled and a location is already known
            LocationManager lLocationMgr = (LocationManager) this
                    .getSystemService(Context.LOCATION_SERVICE);
            boolean isGpsEnabled = lLocationMgr
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean hasLocation = false;
            Location lLocation = userDevice.lookupLocation();
            if (lLocation != null)
                hasLocation = true;

            boolean isIdn = "ID".equals(userDevice.getCountryCode());

            // Only ID devices are held back here: with no known location and GPS off, the user is
            // sent to location settings, while a known location or enabled GPS lets registration
            // continue.
            if (isIdn && !hasLocation && !isGpsEnabled) {
                EMMasterUtil.showMessage(EMMpmActivity.this, getString(R.string.activate_gps_please),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(callGPSSettingIntent, EMMpmConstant.ENABLE_GPS_REQUEST_CODE);
                            }
                        }
                );
            } else {
                if (TextUtils.isEmpty(userDevice.getCountryCode())) {
                    EMMasterUtil.showMessage(EMMpmActivity.this,
                            getResources().getString(
                                    R.string.we_have_encountered_an_error));
                } else if (userDevice.getRegion() != null
                        && userDevice.getOperators() != null) {
                    EMMobileInfoView mobileInfoView = new EMMobileInfoView(EMMpmActivity.this, this, null);
                    mobileInfoView.show();
                } else {
                    EMMasterUtil.showMessage(EMMpmActivity.this,
                            getResources().getString(
                                    R.string.we_have_encountered_an_error));
                }
            }
        } else if ("NZ".equals(userDevice.getCountryCode())) {
            // if country is NZ
            EMMobileInfoView mobileInfoView = new EMMobileInfoView(EMMpmActivity.this, this, null);
            mobileInfoView.show();
        } else {
            showProcessingView(getResources().getString(R.string.checking_if_qualifies));
            // The server reply comes back through processRestResultMethods as "register".
            EMRestMethods.register(userDevice);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setAgentStatus(Intent intent) {
        // The "Enable" extra must be present, because it is passed to compareTo. Every "Yes" logs
        // agent running, but "No" logs a stop only on a change from RUNNING, so two "No"
        // broadcasts in a row send one stop log.
        if ("Yes".compareTo(intent.getStringExtra("Enable")) == 0) {
            agentStatus = "RUNNING";
            EMRestMethods.logAgentRunning(userDevice);
        } else {
            if (agentStatus.equals("RUNNING")) {
                agentStatus = "STOPPED";
                EMRestMethods.logAgentStopped(userDevice);
            }
        }
    }

    @Override
    public void onHandleAgent() {
        // The stored flag is flipped before the broadcast, so it reflects the user's request;
        // agentStatus changes only later, when the agent's status broadcast arrives.
        if (!EMMasterUtil.getAgentEnabled(this)) {
            showProcessingView(getResources().getString(R.string.starting_meter));
            EMMasterUtil.setAgentEnabled(this, true);
            startAgent();
        } else {
            showProcessingView(getResources().getString(R.string.stopping_meter));
            EMMasterUtil.setAgentEnabled(this, false);
            stopAgent();
        }
    }

    private void startAgent() {
        startAgent(this);
    }

    /**
     * Static, so any Context can start the agent. The outgoing request uses the "GARVATEC_Enable"
     * extra, while setAgentStatus reads "Enable" from the status reply.
     */
    public static void startAgent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.ralvetor.mobile_performance.ENABLETOGGLE");
        intent.putExtra("GARVATEC_Enable", "Yes");
        context.sendBroadcast(intent);
    }

    @Override
    public void stopAgent() {
        // Same toggle broadcast as startAgent, but with "No".
        Intent intent = new Intent();
        intent.setAction("com.ralvetor.mobile_performance.ENABLETOGGLE");
        intent.putExtra("GARVATEC_Enable", "No");
        sendBroadcast(intent);
    }

    private boolean getAgentEnabled() {
        return EMMasterUtil.getAgentEnabled(this);
    }

    private void setupAgentStatusReceiver() {
        agentStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setAgentStatus(intent);
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvetor.mobile_performance.ENABLECURRENTSTATUS");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(agentStatusReceiver, intentFilter);
    }

    private void setupIQClientReciever() {
        IQClientReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs the same running-agent checks as processSync each time the IQ client
                // reports ready, without looking at agentStatus.
                if (userDevice.isTriggerUploadStatusTrue()) {
                    userDevice.checkAndRunAction("LAST_DATE_METRIC_SUBMITED");
                }
                if (userDevice.isActiveStatusZero() && userDevice.checkToAskUser("LAST_DATE_ACTIVATE_ASKED")) {
                    askToReActivateAccount();
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralvetor.mobile_performance.IQCLIENT_READY");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(IQClientReceiver, intentFilter);
    }

    public void askToReActivateAccount() {
        // Nothing is shown when the activity is finishing or the device is unknown, so no dialog
        // is built for a closing screen.
        if (!isFinishing() && userDevice != null) {
            // ask to reactivate account
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.meter_message))
                    .setMessage(getResources().getString(R.string.please_reactivate_account))
                    .setNegativeButton(getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.go_to_quick_help), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EMGetQuickHelpView quickHelp = new EMGetQuickHelpView(EMMpmActivity.this, null);
                            quickHelp.show();
                            dialog.cancel();
                        }
                    }).show();

        }
    }


}
