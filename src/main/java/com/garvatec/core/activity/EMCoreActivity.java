/*
 * Base activity for the reward flow. onCreate chooses a starting point from the intent action and
 * whether the user device has an id, and after that a stack of EMView screens drives navigation.
 * The button callbacks check input, store it on the user device and send EMRestMethods requests.
 * Replies come back through the lazily built EMResultReceiver to onReceiveResult, which checks the
 * payload for errors before handing it to the subclass's processRestResultMethods. The chosen
 * retailer and product, the form controller and the debug-config flag are shared state read by
 * several handlers.
 */
package com.garvatec.core.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvatec.config.EMDebugConfigView;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.exception.EMHandledException;
import com.garvatec.core.google_apis.EMLocationHandler;
import com.garvatec.core.google_apis.EMLocationHolder;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.model.EMRewardMode;
import com.garvatec.core.model.EMTForm;
import com.garvatec.core.model.EMTInviteConfig;
import com.garvatec.core.model.EMTRetailer;
import com.garvatec.core.model.EMTRetailerProduct;
import com.garvatec.core.rest.EMRestMethods;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMAnalyticsUtil;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMErrorView;
import com.garvatec.core.view.EMFormStatusView;
import com.garvatec.core.view.EMGetQuickHelpStatusView;
import com.garvatec.core.view.EMNoThanksView;
import com.garvatec.core.view.EMRedeemStatusView;
import com.garvatec.core.view.EMRedeemView;
import com.garvatec.core.view.EMRewardDescView;
import com.garvatec.core.view.EMTOSView;
import com.garvatec.core.view.EMView;
import com.garvatec.core.view.EMViewStack;
import com.garvatec.core.view.EMWelcomeView;
import com.garvatec.core.view.form.EMFormViewController;
import com.facebook.AppEventsLogger;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Garvatec activity
 * 
 */
public abstract class EMCoreActivity extends EMCoreActivityAbstract implements EMLocationHolder {
    /**
     * Built on the first getResultReceiver call and reused after that, so later calls return the
     * same receiver.
     */
    protected EMResultReceiver receiver = null;
    protected EMViewStack viewStack = null;
    /**
     * Selection state changed through the setters. onHandleRedeem and onRedeemFinish refuse to go
     * on while it or currentRetailerProduct is null.
     */
    protected EMTRetailer currentRetailer = null;
    protected EMTRetailerProduct currentRetailerProduct = null;

    /**
     * Replaced each time showFormView runs. Once set, onBackPressed calls goBack on it whenever a
     * back press finds an earlier view.
     */
    protected EMFormViewController formViewController = null;
    /**
     * Created only on the onCreate path for a device with no id, so elsewhere it stays null and
     * getLocationHandler returns null.
     */
    private EMLocationHandler mLocationHandler = null;

    /**
     * True while the debug config screen opened by the INTENT_DEBUG_CONFIG action is up. The next
     * back press clears it and returns to the root view instead of finishing.
     */
    private boolean showConfigView = false;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclass hook that runs before configCore and before the view stack exists.
        onCreateDefaultLogic();

        //setup other library
        configCore();

        // The stack must exist before showRootView, which pops it.
        viewStack = new EMViewStack(this);

        String action = getIntent().getAction();
        // Three start paths. The debug action opens the config screen. An empty device id gets the
        // welcome view. A device with an id is synced with the server instead of showing a view
        // here.
        if(null != action && action.equals("INTENT_DEBUG_CONFIG")) {
            showConfigView = true;
            showRootView();
        }else if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
            // Install is reported only on this path, where the device has no id yet.
            EMAnalyticsUtil.reportInstallTapjoy(this);

            // init the location provider
            mLocationHandler = new EMLocationHandler(this);
            
            showRootView();
        }  else {
            // No view is shown on this path. What appears next depends on how the sync result is
            // processed.
            onCreateSyncLogic();
            EMRestMethods.sync(getUserDevice());
        }
    }

    /**
     * Empty by default. Called at the very start of onCreate.
     */
    @Override
    public void onCreateDefaultLogic() {
    }

    /**
     * Empty by default. Runs only for a device with an id, just before the sync request.
     */
    @Override
    public void onCreateSyncLogic() {
    }

    /**
     * Sets up the debug notification.
     */
    @Override
    public void configDebug() {
        EMDebugConfigView.setupNotification(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        // Activation here pairs with deactivateApp in onPause, both keyed by the facebook_app_id
        // string resource.
        AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
        EMAnalyticsUtil.logEventToFB(this, "fb_mobile_activate_app");
    }
    
    @Override
    protected void onPause() {
        // Saves the user device on every pause, before the logger is deactivated and the
        // superclass pause runs.
        if (getUserDevice() != null) {
            getUserDevice().store();
        }

        AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Disconnects only if the no-id start path created the handler, then nulls it so
        // getLocationHandler no longer returns it.
        if(mLocationHandler != null){
            mLocationHandler.disconnect();
            mLocationHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // The stack is popped first in every case, even when leaving the config screen.
        EMView view = viewStack.popToBack();

        // Example: on the config screen, back clears the flag and shows the root view rather than
        // finishing. With nothing left to pop, the activity finishes.
        if(showConfigView){
            showConfigView = false;
            showRootView();
        }else if (null == view) {
            finish();
        } else {
            // The form controller steps back together with the view stack, so its position follows
            // the view that is shown.
            if (null != formViewController) {
                formViewController.goBack();
            }

            view.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built by the view on top of the stack. With an empty stack no menu is shown.
        EMView view = viewStack.getCurrentView();

        if (null != view) {
            return view.setMenu(menu, getMenuInflater());
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        EMView view = viewStack.getCurrentView();

        // An item the current view does not handle, or a press with no view, falls back to the
        // root view. True is returned either way, so the platform does no further handling.
        if (null == view) {
            showRootView();
        } else if (!view.handleMenuSelect()) {
            showRootView();
        }

        return true;
    }

    @Override
    public EMResultReceiver getResultReceiver() {
        if (null == receiver) {
            // Handler() binds to the looper of the calling thread, so results are delivered on
            // whichever thread first asks for the receiver.
            receiver = new EMResultReceiver(new Handler(), this);
        }

        return receiver;
    }

    @Override
    public void onReceiveResult(final int resultCode, final Bundle aResultMessage) {
        onReceiveResultDefault(resultCode, aResultMessage);
    }

    protected void onReceiveResultDefault(final int resultCode, final Bundle aResultMessage) {
        // The bundle carries the REST method name under METHOD and its JSON body under RESULT.
        String method = aResultMessage.getString("METHOD");
        String resultDataJson = aResultMessage.getString("RESULT");

        if (EMCoreConstant.DEBUG) {
            Log.v(TAG, "method: " + method);
        }

        if (EMCoreConstant.DEBUG) {
            Log.v(TAG, "resultDataJson: " + resultDataJson);
        }

        // Only results the helper accepts for this code and method are processed. Anything else is
        // dropped without a view change here.
        boolean success = EMRestResultHelper.isRestResultSuccess(this, resultCode, method);

        if (success) {
            try {
                // The error check runs first, so an error payload throws before
                // processRestResultMethods sees it.
                processRestResultErrors(method, resultDataJson);
                processRestResultMethods(method, resultDataJson);
            } catch (EMException e) {
                // EMHandledException is ignored here. Any other EMException shows an error view,
                // with the raw message when DEBUG is on and a generic string otherwise.
                if (!(e instanceof EMHandledException)) {
                    if (EMCoreConstant.DEBUG) {
                        Log.e("onReceivetError", "Error " + e.getMessage());
                        e.printStackTrace();
                        this.showErrorView(e.getMessage());
                    } else {
                        this.showErrorView(getResources().getString(R.string.we_have_encountered_an_error));
                    }
                }
            }
        }
    }

    /**
     * Parses the JSON as EMResultData<Object> only so that getResultDataObject can throw for an
     * error result. The parsed object is thrown away.
     */
    private void processRestResultErrors(final String method, final String resultDataJson) throws EMException {
        // Error handling
        Type type = new TypeToken<EMResultData<Object>>() {
        }.getType();

        // just get result data to check, no need to really store the object.
        EMRestResultHelper.getResultDataObject(this, type, method, resultDataJson);

        // if no exception is raised, then the result is ok.
    }

    @Override
    public void processRestResultErrorsCustom(final String method, final String message) throws EMException {
        // do custom if necessary
    }

    /**
     * Shows the root screen first, then sets up the debug notification and, when the config flag
     * is set, debug mode.
     */
    public void showRootView() {
        showRootViewDefault();

        showRootViewDebugDefault();
    }

    protected final void showRootViewDefault() {
        if (EMCoreConstant.DEBUG) {
            Log.v(TAG, "showRootViewDefault");
        }

        // popToRoot gives back the root view or null. The view is then chosen in this order. An
        // empty device id gives the welcome view even if a root exists. No root gives a new main
        // view. Otherwise the existing root is shown again.
        EMCoreRootView rootView = viewStack.popToRoot();

        EMView view;

        if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
            view = this.getWelcomeView();
        } else if (null == rootView) {
            view = this.getMainView();
        } else {
            view = rootView;
        }

        view.show();
    }

    public final void showRootViewDebugDefault() {
        // Both steps run only when DEBUG is on. setupDebugMode also needs the flag set by the
        // INTENT_DEBUG_CONFIG launch.
        if (EMCoreConstant.DEBUG) {
            EMDebugConfigView.setupNotification(this);
        }

        if (showConfigView && EMCoreConstant.DEBUG) {
            EMDebugConfigView.setupDebugMode(this);
        }
    }

    /**
     * No pre-register view by default.
     */
    @Override
    public boolean hasPreRegisterView() {
        return false;
    }

    @Override
    public void onHandlePreRegister() {
    }

    /**
     * The default main view is a root view built with no arguments.
     */
    @Override
    public EMView getMainView() {
        return new EMCoreRootView(this, null);
    }

    @Override
    public EMView getWelcomeView() {
        return new EMWelcomeView(this, null);
    }

    public void showProcessingView(String msg) {
        // Replaces the whole content view with the processing layout, outside the view stack. The
        // message is set only if that layout contains please_wait_msg.
        this.setContentView(R.layout.processing_layout);

        TextView textView = (TextView) this.findViewById(R.id.please_wait_msg);
        if (textView != null) {
            textView.setText(msg);
        }
    }

    public void showRedeemStatusView(boolean aIsSuccess) {
        // Shorthand that passes no status type name.
        this.showRedeemStatusView(aIsSuccess, null);
    }

    public void showRedeemStatusView(boolean aIsSuccess, String aStatusTypeName) {
        if (null == viewStack.popToRoot()) {
            getMainView();
        }

        // SUCCESS is always set. STATUS_TYPE_NAME is added only for a non-null name, so with null
        // the view finds the key absent.
        Bundle bundle = new Bundle();
        bundle.putBoolean("SUCCESS", aIsSuccess);

        if (aStatusTypeName != null) {
            bundle.putString("STATUS_TYPE_NAME", aStatusTypeName);
        }

        new EMRedeemStatusView(this, bundle).show();
    }

    protected void showGetQuickHelpStatusView() {
        if (null == viewStack.popToRoot()) {
            getMainView();
        }

        new EMGetQuickHelpStatusView(this, null).show();
    }

    protected void showFormStatusView() {
        viewStack.popToRoot();

        new EMFormStatusView(this, null).show();
    }

    public void showFormView(EMTForm form) {
        // Both short overloads default the missing flags to false.
        showFormView(form, false, false);
    }

    public void showFormView(EMTForm form, boolean aIsPopupSurvey) {
        showFormView(form, aIsPopupSurvey, false);
    }

    public void showFormView(EMTForm form, boolean aIsPopupSurvey, boolean aIsPreRegisterSurvey) {
        try {
            // Each call builds a new controller that replaces any earlier one. Both flags are set
            // before showView is called.
            formViewController = new EMFormViewController(this, form);
            formViewController.setIsPopupSurvey(aIsPopupSurvey);
            formViewController.setIsPreRegisterSurvey(aIsPreRegisterSurvey);
            formViewController.showView();
        } catch (Exception e) {
            EMView view = viewStack.popToRoot();
            if (null == view) {
                view = getMainView();
            }
            view.show();

            EMMasterUtil.showMessage(this, getResources().getString(R.string.unable_to_show_form));
        }
    }

    public void showErrorView(String aErrorMsg) {
        // With no device id the error is shown over the root view. Otherwise the stack is cleared
        // before the full-screen error view appears.
        if (TextUtils.isEmpty(getUserDevice().getUserDeviceId())) {
            this.showRootView();

            // show as toast instead
            EMMasterUtil.showMessage(this, aErrorMsg);
        } else {
            viewStack.clearStack();
            new EMErrorView(this, null, aErrorMsg).show();
        }
    }

    /**
     * submit form to the backend server
     * 
     * @param form
     */
    public void submitForm(EMTForm form) {
        // Pops back to the root before sending, so the form screens are off the stack when the
        // reply arrives.
        viewStack.popToRoot();

        EMRestMethods.submit(getUserDevice(), form);
    }

    public void showInviteFeature() {
        // Opens the invite screen without the invite-now flag.
        showInviteFeature(false);
    }

    public void showInviteFeature(boolean aInviteNow) {
        // The invite state decides the launch. A disable state shows its message and stops. An
        // upgrade state adds the minimum version code and the message when they are present. Any
        // other or empty state adds nothing extra.
        EMTInviteConfig inviteConfig = this.getUserDevice().getInviteConfig();

        Intent in = new Intent();

        if (!TextUtils.isEmpty(inviteConfig.state)) {
            if (inviteConfig.state.equals("INVITE_STATE_UPGRADE")) {
                if (!TextUtils.isEmpty(inviteConfig.minVersionCode)) {
                    in.putExtra("KEY_INVITE_MIN_VERSIONCODE", inviteConfig.minVersionCode);
                }

                if (!TextUtils.isEmpty(inviteConfig.messageHtml)) {
                    in.putExtra("KEY_INVITE_MSG", inviteConfig.messageHtml);
                }
            } else if (inviteConfig.state.equals("INVITE_STATE_DISABLE")) {
                EMMasterUtil.showMessage(this, inviteConfig.messageHtml);
                return;
            }
        }

        // The daily limit and expiry are passed on only when non-empty.
        if (!TextUtils.isEmpty(inviteConfig.dailySendLimit)) {
            in.putExtra("KEY_DAILY_SEND_LIMIT", inviteConfig.dailySendLimit);
        }

        if (!TextUtils.isEmpty(inviteConfig.expirationInDays)) {
            in.putExtra("KEY_EXPIRATION_IN_DAYS", inviteConfig.expirationInDays);
        }

        // The receiving app gets the stored user name and base URL, the package name, and the
        // device token and id.
        in.putExtra("USERNAME", EMMasterUtil.getKeyValue(this, "CONFIG_USERNAME"));
        in.putExtra("KEY_BASE_URL", EMMasterUtil.getKeyValue(this, "CONFIG_BASE_URL"));
        in.putExtra("KEY_PACKAGE_NAME", getPackageName());
        in.putExtra("KEY_TOKEN", this.getUserDevice().getToken());
        in.putExtra("KEY_USERID", this.getUserDevice().getUserDeviceId());

        in.putExtra("KEY_INVITE_REWARD_AMOUNT", this.getUserDevice().getInviteRewardAmount());
        in.putExtra("KEY_INVITE_REWARD_AVAILABLE", this.getUserDevice().isInviteAvailable());
        in.putExtra("KEY_INVITE_NOW", aInviteNow);

        // The explicit action and package target one external app. If no activity answers,
        // ActivityNotFoundException leads to the install prompt.
        in.setAction("com.lannelix.invites.feature");
        in.setPackage("com.lannelix.invites");

        try {
            startActivity(in);
        } catch (ActivityNotFoundException e) {
            this.showInstallInviteFeature(getResources().getString(R.string.invite_install_google_play),
                    getResources().getString(R.string.invite_goto_google_play));
        }
    }

    protected void showInstallInviteFeature(String aMsg, String aPositiveButtonName) {
        // Skipped while the activity is finishing, since a dialog shown on a finishing activity
        // can fail to attach.
        if (!this.isFinishing()) {
            new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.meter_message))
                    .setMessage(aMsg)
                    .setNegativeButton(getResources().getString(R.string.not_now),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                    return;
                                }
                            })
                    .setPositiveButton(aPositiveButtonName, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();

                            // The positive button opens the store page for the same package the
                            // invite intent targets.
                            EMMasterUtil.showAppInGooglePlay(EMCoreActivity.this, "com.lannelix.invites");
                        }
                    }).show();
        }
    }

    public void showReward(String aRewardItemId) {
        // Does nothing for an empty id or a finishing activity. Otherwise the id is passed to the
        // reward view under REWARD_ITEM_ID.
        if (!this.isFinishing() && !TextUtils.isEmpty(aRewardItemId)) {
            Bundle bundle = new Bundle();
            bundle.putString("REWARD_ITEM_ID", aRewardItemId);

            new EMRewardDescView(this, bundle).show();
        }
    }

    @Override
    public void onHandleRegister() {
        // Reads the terms checkbox from the current layout. Registration is requested only when it
        // is ticked, and otherwise a reminder is shown.
        CheckBox chkBox = (CheckBox) findViewById(R.id.tos);
        if (!chkBox.isChecked()) {
            EMMasterUtil.showMessage(this, getResources().getString(R.string.please_accept_tos));
        } else {
            EMRestMethods.register(getUserDevice());
        }
    }

    /**
     * Decline register.
     */
    @Override
    public void onHandleDecline() {
        new EMNoThanksView(this, null, this).show();
    }

    @Override
    public void onHandleExit() {
        // Guards against calling finish twice.
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    @Override
    public void onHandleEnterEmail(String aEmail, String aPln) {
        getUserDevice().setEmail(aEmail);

        // Both branches redeem the first product of the current retailer, not
        // currentRetailerProduct, so a current retailer with at least one product is required.
        // Airtime mode also sends the second argument.
        if(getUserDevice().isAirtimeMode()){
            EMRestMethods.redeem(getUserDevice(),
                    getCurrentRetailer().retailerProducts.get(0).retailerProductId,
                    aEmail,
                    aPln);
        }else{
            EMRestMethods.redeem(getUserDevice(),
                    getCurrentRetailer().retailerProducts.get(0).retailerProductId,
                    aEmail);
        }
    }

    @Override
    public void onHandleTos() {
        new EMTOSView(this, null).show();
    }

    /**
     * sync the user device with the server
     */
    @Override
    public void onHandleRefresh() {
        // Sends the same sync request that onCreate sends for a device with an id.
        EMRestMethods.sync(getUserDevice());
    }

    /**
     * proceed to finish redeem
     */
    @Override
    public void onHandleRedeem() {
        // Checks run in order, retailer first and then product, and each message has an
        // airtime-mode variant. The redeem view opens only when both are chosen.
        if (null == currentRetailer) {
            if (this.getUserDevice().isAirtimeMode()) {
                EMMasterUtil.showMessage(this,
                        getResources().getString(R.string.please_choose_before_continuing_at));
            } else {
                EMMasterUtil.showMessage(this,
                        getResources().getString(R.string.please_choose_before_continuing));
            }
        } else if (null == currentRetailerProduct) {
            if (this.getUserDevice().isAirtimeMode()) {
                EMMasterUtil.showMessage(this, getResources()
                        .getString(R.string.please_choose_the_amount_before_continuing_at));
            } else {
                EMMasterUtil.showMessage(this,
                        getResources().getString(R.string.please_choose_the_amount_before_continuing));
            }
        } else {
            new EMRedeemView(this, this, null).show();
        }
    }

    /**
     * validate the entered details and send the redeem request
     */
    @Override
    public void onRedeemFinish() {
        // The retailer type is found by an exact match of its name against a fixed string. A
        // missing retailer simply counts as false.
        boolean isPlnRetailer = getCurrentRetailer() != null
                && getCurrentRetailer().retailerName.equals("PLN Prepaid Electricity Voucher");

        TextView emailET = (TextView) findViewById(R.id.email);
        if (null == emailET) {
            EMMasterUtil.showMessage(this, getResources().getString(R.string.we_have_encountered_an_error));
        } else {
            String email = emailET.getText().toString();
            // The email is saved on the device before it is checked, so an invalid entry is still
            // kept.
            getUserDevice().setEmail(email);

            // Example: an invalid email is rejected before the retailer and product are checked,
            // so the user fixes the email first.
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                EMMasterUtil.showMessage(this, getResources().getString(R.string.invalid_email));
            } else if ((null == currentRetailerProduct) || null == currentRetailer) {
                if (this.getUserDevice().isAirtimeMode()) {
                    EMMasterUtil.showMessage(this,
                            getResources().getString(R.string.please_go_back_and_choose_at));
                } else {
                    EMMasterUtil.showMessage(this,
                            getResources().getString(R.string.please_go_back_and_choose));
                }
            } else {
                // Three request shapes. The named retailer sends its pln and phone fields.
                // Multi-airtime mode sends a phone number checked against the retailer's calling
                // code and the device country. Anything else sends just the email.
                if (isPlnRetailer) {
                    // get PLN number and phone number
                    final EditText plnET = (EditText) findViewById(R.id.pln);
                    String plnNumber = plnET.getText().toString();

                    final EditText phoneNumberET = (EditText) findViewById(R.id.phone_number);
                    String phoneNumberStr = phoneNumberET.getText().toString();

                    // No request is sent when either number fails its check.
                    if (EMMasterUtil.isValidPlnNumber(this, plnNumber)
                            && EMMasterUtil.isValidPhoneNumber(this, phoneNumberStr, null, null)) {
                        EMRestMethods.redeemPln(getUserDevice(),
                                currentRetailerProduct.retailerProductId,
                                email,
                                plnNumber,
                                phoneNumberStr);
                    }
                } else if (this.getUserDevice().getRewardModeInt() == EMRewardMode.REWARD_MODE_AT_MULTI) {
                    TextView phoneET = (TextView) findViewById(R.id.phone_number);

                    String phoneNumber = phoneET.getText().toString();

                    String callingCode = getCurrentRetailer().callingCode;

                    // check phone number validity
                    if (EMMasterUtil.isValidPhoneNumber(this,
                            phoneNumber,
                            callingCode,
                            this.getUserDevice().getCountryCode())) {
                        EMRestMethods.redeem(getUserDevice(),
                                currentRetailerProduct.retailerProductId,
                                email,
                                phoneNumber);
                    }
                } else {
                    EMRestMethods.redeem(getUserDevice(),
                            currentRetailerProduct.retailerProductId,
                            email);
                }
            }
        }
    }

    @Override
    public void onHandleSupportRequest(String aTopicCode, String aEmail) {
        EMRestMethods.requestCustomerSupport(getUserDevice(), aTopicCode, aEmail);
    }

    @Override
    public void onHandleMobileInfo(String aPhoneNumber) {
        // The phone number is stored on the device first, so the register call that follows
        // receives the updated device.
        getUserDevice().setPhoneNumber(aPhoneNumber);

        EMRestMethods.register(getUserDevice());
    }

    public EMTRetailer getCurrentRetailer() {
        return currentRetailer;
    }

    public EMTRetailerProduct getCurrentRetailerProduct() {
        return currentRetailerProduct;
    }

    public EMViewStack getViewStack() {
        return viewStack;
    }

    @Override
    public EMLocationHandler getLocationHandler(){
        return mLocationHandler;
    }

    /**
     * Stores the selection that onHandleRedeem, onRedeemFinish and onHandleEnterEmail read later.
     */
    public void setCurrentRetailer(EMTRetailer aRetailer) {
        currentRetailer = aRetailer;
    }

    public void setCurrentRetailerProduct(EMTRetailerProduct aRetailerProduct) {
        currentRetailerProduct = aRetailerProduct;
    }

    /**
     * Empty by default.
     */
    @Override
    public void removeSurveyNotification() {
    }

}
