package com.ralvetor.mobile_performance.service.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ralvetor.mobile_performance.service.receivers.election.Election;
import com.ralvetor.mobile_performance.stdmetrics.BuildNumber;

public class SplashScreen extends Activity
{
	private Runnable dismissRunnable = new Runnable() {
		public void run() {
			finish();
		}
	};		
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        Context context = this.getApplicationContext();
        
        Election.startElection(context);					//Note we're a LAUNCH activity. Users may attempt to touch generate activity events
       
        //This causes the splash.xml file to be used to draw on the screen, through the => /res/layout directory
        String userpackagename = context.getPackageName();
        android.content.res.Resources userresources = context.getResources();
        
        int splashid = userresources.getIdentifier("splash", "layout", userpackagename);
        setContentView(splashid);
        
        //This sets the version label
        int sourceid = userresources.getIdentifier("sourceversionview", "id", userpackagename);
        TextView sourceview = (TextView)findViewById(sourceid);
        sourceview.setText("Version: " + BuildNumber.string());
    }
	
	@Override
	public void onSaveInstanceState(final Bundle bundle)  {
	    super.onSaveInstanceState(bundle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if( event.getAction() == MotionEvent.ACTION_DOWN)
		{
			dismissRunnable.run();
		}
		return true;
	}
	
 
}
