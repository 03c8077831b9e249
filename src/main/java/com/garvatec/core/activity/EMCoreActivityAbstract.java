/*
 * Declares what a concrete activity must supply: the user device, its views, REST result handling
 * and startup hooks. It also adds two helpers that seed configuration. configCoreProfile sets the
 * global debug flag and applies a profile only if none is stored yet. configCoreDefault writes the
 * base URL and user name only when they are empty, so values already stored take precedence.
 */
package com.garvatec.core.activity;

import android.support.annotation.NonNull;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;

import com.garvatec.config.EMConfigSettings;
import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.exception.EMException;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.user_device.EMCoreUserDevice;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;

public abstract class EMCoreActivityAbstract extends ActionBarActivity implements EMResultReceiver.Receiver, EMRestResultHandler, EMButtonInterface{
	
	protected static final String TAG = "EMActivity";
	
	@Override
	public abstract EMResultReceiver getResultReceiver();
	public abstract EMView getMainView();
	public abstract boolean hasPreRegisterView();

	public  abstract  void resetUserDevice();
	@NonNull
	public abstract EMCoreUserDevice getUserDevice();

	public abstract void onCreateDefaultLogic();
	public abstract void onCreateSyncLogic();

    public abstract EMView getWelcomeView();

    protected abstract void processRestResultMethods(String method, String resultDataJson) throws EMException;
    public abstract void processRestResultErrorsCustom(String method, String resultDataJson) throws EMException;

    /**
     * set up debug helpers, called when DEBUG is on
     */
    public abstract void configDebug();
    
    public  void configCoreProfile(final String aProfileName, boolean aDebug){
		
		// Writes a static flag read everywhere through EMCoreConstant.DEBUG, and it is set before
		// the check that decides whether configDebug runs.
		EMCoreConstant.DEBUG = aDebug;
		
		if (EMCoreConstant.DEBUG) {
			configDebug();
		}

		// A stored current profile is kept. The given profile name is applied only while that key
		// is empty.
		String currProfile = EMMasterUtil.getKeyValue(this, "KEY_CONFIG_CURRENT_PROFILE");

        if(TextUtils.isEmpty(currProfile)){
            EMConfigSettings config = new EMConfigSettings(this);
            config.setProfileConfig(this, aProfileName);
        }
	}

	public void configCoreDefault(String aDefaultUserName, String aDefaultBaseUrl){
        
		// Example: if CONFIG_BASE_URL already holds a value from an earlier run, the default
		// passed here is ignored. The same rule applies to CONFIG_USERNAME.
		String baseUrl = EMMasterUtil.getKeyValue(this, "CONFIG_BASE_URL");
        if (TextUtils.isEmpty(baseUrl)) {
            EMMasterUtil.setKeyValue(this, "CONFIG_BASE_URL", aDefaultBaseUrl);
        }
        
        String userName = EMMasterUtil.getKeyValue(this, "CONFIG_USERNAME");
        if (TextUtils.isEmpty(userName)) {
            EMMasterUtil.setKeyValue(this, "CONFIG_USERNAME", aDefaultUserName);
        }
    }

    public abstract void configCore();

    @Override
    public abstract void onHandleAgent();

    public abstract void removeSurveyNotification();

    public abstract void stopAgent();

}
