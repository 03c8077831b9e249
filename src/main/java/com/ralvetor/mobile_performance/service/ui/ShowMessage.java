package com.ralvetor.mobile_performance.service.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.variantHelper;

public class ShowMessage extends Activity
{
	public static final String SHOW_MESSAGE_ACTION = "com.carrieriq.iqganet.service.actions.SHOW_MESSAGE";
	public static final String DISMISS_ACTION = "com.carrieriq.iqganet.service.actions.DISMISS_MESSAGE";
	
	private final IntentFilter dismissFilter = new IntentFilter(DISMISS_ACTION);
	
	private final BroadcastReceiver dismissReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent.getAction().equals(DISMISS_ACTION))
			{
				ShowMessage.this.finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle icicle)
	{
	    super.onCreate(icicle);		    
	    
	    variantHelper.variantHelperInit(this);
	    WindowManager.LayoutParams attrs = this.getWindow().getAttributes();
	    attrs.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
	    this.getWindow().setAttributes(attrs);
	    this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    
	    LinearLayout top = new LinearLayout(this);
	    top.setOrientation(LinearLayout.VERTICAL);
	    top.setPadding(3,9,1,3);
	    top.setLayoutParams(new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    
	    LinearLayout header = new LinearLayout(this);
	    header.setOrientation(LinearLayout.VERTICAL);
	    header.setMinimumHeight(54);
	    header.setLayoutParams(new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    	    
	    top.addView(header);
	    
	    
	    LinearLayout titleRow = new LinearLayout(this);
	    titleRow.setOrientation(LinearLayout.HORIZONTAL);
	    titleRow.setGravity(Gravity.CENTER_VERTICAL);
	    LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(
	    		LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    titleRowParams.setMargins(10, 6, 10, 9);
	    titleRow.setLayoutParams(titleRowParams);
	    header.addView(titleRow);
	    
	    ImageView logo = new ImageView(this);
	    Drawable logoImage = Resources.getLogo(this);
	        
	    logo.setImageDrawable(logoImage);
	    logo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    logo.setPadding(0, 6, 10, 0);
	    titleRow.addView(logo);

	    TextView title = new TextView(this);
	    title.setTransformationMethod(SingleLineTransformationMethod.getInstance());
	    title.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    title.setEllipsize(TextUtils.TruncateAt.END);
	    String texttitle = getIntent().getStringExtra("title");
	    if (texttitle != null)
	    {
	    	title.setText(texttitle);
	    }
	    else
	    {
	    	Log.d("IQAgent", "Failed to read title from config");
	    	this.finish();
	    }

	    title.setTextSize(22);
	    titleRow.addView(title);

	    LinearLayout body = new LinearLayout(this);
	    body.setOrientation(LinearLayout.VERTICAL);
	    LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    bodyParams.weight = 1.0f;
	    body.setLayoutParams(bodyParams);
	    
	    top.addView(body);

	    ScrollView sc = new ScrollView(this);
	    LinearLayout.LayoutParams scParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    sc.setLayoutParams(scParams);
	    sc.setPadding(14, 2, 10, 12);
	    body.addView(sc);

	    TextView tv2 = new TextView(this);
	    tv2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    String tv2text = getIntent().getStringExtra("message");
	    if (tv2text != null)
	    {
	    	tv2.setText(tv2text);
	    }
	    else
	    {
	    	Log.d("IQAgent", "Failed to read message from config");
	    	this.finish();
	    }

	    tv2.setTextSize(18);
	    sc.addView(tv2);

	    LinearLayout bbar = new LinearLayout(this);
	    bbar.setOrientation(LinearLayout.HORIZONTAL);
	    bbar.setGravity(Gravity.CENTER_VERTICAL);
	    bbar.setMinimumHeight(54);
	    bbar.setPadding(2, 4, 2, 0);
	    bbar.setLayoutParams(new LinearLayout.LayoutParams(
	        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	    
	    top.addView(bbar);

	    Button close = new Button(this);
	    close.setText(variantHelper.getMessageButtonText());
	    
	    close.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				try {
					PackageManager manager = getPackageManager();
					Intent i = manager.getLaunchIntentForPackage(getPackageName());
					if (null != i) {
					    startActivity(i);
					}
				} catch (Exception e) {
				    
				}
				
				ShowMessage.this.finish();
			}});
	    bbar.addView(close);
	    
	    this.getWindow().setContentView(top);
	    registerReceiver(dismissReceiver, dismissFilter);
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(dismissReceiver);
		
		super.onDestroy();
    }
	
}
