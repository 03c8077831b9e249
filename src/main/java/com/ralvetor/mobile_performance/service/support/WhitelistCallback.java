package com.ralvetor.mobile_performance.service.support;

import com.ralvetor.mobile_performance.client.IEventCallback;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.whitelist.Whitelist;

import java.nio.ByteBuffer;

public class WhitelistCallback implements IServiceReceiver
{
	private static final String idString = "WhitelistCallback";
	
	private static final int METRIC_ID__WHT = Metric.idFromString("_WHT");		//This call is made with the URL of the data file
    private IQClient mIQClient = null;
	private IQService mIQService = null;
	private IEventCallback agentCallback;
	private Whitelist whitelist;
	
	
	
	public WhitelistCallback(IQService service, Whitelist whitelist)
	{
		mIQService = service;
        mIQClient = IQService.getLocalClient();
        this.whitelist = whitelist;
        agentCallback = new IEventCallback()
        {          
        	@Override
            public void onEvent(int eventNumber, int eventFlag, ByteBuffer data)
            {
        		if (data != null)
        		{
        			Log.d("IQAgent", "WhitelistDownload event received");
        			byte[] byteArray = new byte[data.remaining()];
        			data.get(byteArray);
		            String url = new String(byteArray);
		            WhitelistCallback.this.whitelist.readUrl(mIQService, url);
        		}
            }
                    
        };

	}

	@Override
	public void registerReceiver()
	{
        mIQClient.registerForEvent((0x80000008), METRIC_ID__WHT, agentCallback);
	}

	@Override
	public void unregister()
	{
		   mIQClient.unregisterForEvent((0x80000008), METRIC_ID__WHT, agentCallback);
	}

	@Override
	public String identity()
	{
		return idString;
	}
}
