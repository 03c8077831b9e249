/*
 * Concrete user device that routes every lifecycle hook of the abstract base to its default
 * implementation. create binds the Context, then calls load before init, so initialization sees
 * already loaded data.
 */
package com.garvatec.core.user_device;

import android.content.Context;

import com.garvatec.core.model.EMTSyncData;

public class EMCoreUserDevice extends EMCoreUserDeviceAbstract {

	protected EMCoreUserDevice (){
		super();
	}
	
	protected EMCoreUserDevice (Context aContext) {
		this();
		this.context = aContext;
	}

	public static EMCoreUserDevice create(Context aContext) {
		EMCoreUserDevice aUserDevice = new EMCoreUserDevice(aContext);
		// load must run before init; create is the only path shown that runs both in this order.
		aUserDevice.load();
		aUserDevice.init();
		return aUserDevice;
	}
	
	@Override
	protected void init() {
		super.initDefault();
	}

    @Override
    protected void load() {
        super.loadDefault();
    }
    
    @Override
	public void processSyncData(EMTSyncData aSyncData) {
		super.processSyncDataDefault(aSyncData);
	}
    
    @Override
	public void store() {
		super.storeDefault();
	}

}
