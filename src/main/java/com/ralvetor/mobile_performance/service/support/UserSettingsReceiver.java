package com.ralvetor.mobile_performance.service.support;

import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.service.filestore.PreferenceStoreCallback;
import com.ralvetor.mobile_performance.service.filestore.ValueNotification;

public class UserSettingsReceiver implements IServiceReceiver
{
	private static final String idString = "UserSettingsReceiver";

	private IQService mIQService = null;
	private ValueNotification mLogging = null;
	private ValueNotification mCadetEnable = null;
	private ValueNotification mCadetType = null;
	private ValueNotification mCadetPort = null;
	private ValueNotification mCadetIp = null;
	
    public UserSettingsReceiver(IQService service)
 	{
 		mIQService = service;
 	}
     
 	@Override
 	public void registerReceiver()
 	{
     	mLogging = new ValueNotification(mIQService, "usersettings", "Logging", new PreferenceStoreCallback() {
    		@Override
   			public void onChangedPreferenceValue(String value)
    		{
   				IQService.setLogging(value);
   			}
    	});
    	
    	mCadetEnable = new ValueNotification(mIQService, "usersettings", "CadetEnable", new PreferenceStoreCallback() {
    		@Override
    		public void onChangedPreferenceValue(String value)
    		{
    			IQService.setSerialEnablement(value);
    		}
    	});
    	
    	mCadetType = new ValueNotification(mIQService, "usersettings", "CadetMode", new PreferenceStoreCallback() {
    		@Override
    		public void onChangedPreferenceValue(String value)
    		{
    			IQService.setSerialType(value);
    		}
    	});
    	
    	mCadetPort = new ValueNotification(mIQService, "usersettings", "CadetPort", new PreferenceStoreCallback() {
    		@Override
    		public void onChangedPreferenceValue(String value)
    		{
    			IQService.setCadetPort(value);
    		}
    	});
    	
    	mCadetIp = new ValueNotification(mIQService, "usersettings", "CadetIP", new PreferenceStoreCallback() {
    		@Override
    		public void onChangedPreferenceValue(String value)
    		{
    			IQService.setCadetIP(value);
    		}
    	});
 	}

 	@Override
 	public void unregister()
 	{
 		if (mLogging != null)
 		{
 			mLogging.deregister();
 		}
 		if (mCadetEnable != null)
 		{
 			mCadetEnable.deregister();
 		}
 		if (mCadetType != null)
 		{
 			mCadetType.deregister();
 		}
 		if (mCadetPort != null)
 		{
 			mCadetPort.deregister();
 		}
 		if (mCadetIp != null)
 		{
 			mCadetIp.deregister();
 		}
 	}

 	@Override
 	public String identity()
 	{
 		return idString;
 	}
}
