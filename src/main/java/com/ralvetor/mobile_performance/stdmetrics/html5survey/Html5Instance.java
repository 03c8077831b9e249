/*
 * Stands for one survey instance, keyed by a database token, and turns its stored state into
 * survey metrics. Metadata and responses live in Html5InstanceDb rows for that token, and every
 * getter and setter goes straight to the database. The object itself holds only the token, the
 * database helper and an IQClient. The QU and LO11 metric objects are static and shared by all
 * instances, so each submit method fills and sends one while holding its lock. The DISPLAYNUM
 * metadata, drawn from a process-wide counter, becomes the instance id in every QU metric.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.content.Context;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;
import com.ralvetor.mobile_performance.client.metrics.survey.QU01;
import com.ralvetor.mobile_performance.client.metrics.survey.QU03;
import com.ralvetor.mobile_performance.client.metrics.survey.QU04;
import com.ralvetor.mobile_performance.client.metrics.survey.QU05;

import java.util.Random;

/**
 * instance reference used for tracking with the instanceTracker, and reading/writing data with the DB
 * 
 * Maintains the state of an instance of a HTML5 Survey.  This includes knowing where the last page
 * visited was, percentage of switches to participate, etc
 */
public class Html5Instance {
	/**
	 * Keys of the metadata table; every value is stored as text.
	 */
	public static final String SURVEYID    = "SURVEYID";
	public static final String LOCATION    = "LOCATION";
	public static final String DISPLAYNUM  = "DISPLAYNUM";
	public static final String TRIGGERSTRING = "TRIGGERSTRING";
	public static final String TRIGGERTIME = "TRIGGERTIME";
	
	public static final String NOTIFICATIONTITLE = "NOTIFICATIONTITLE";
	public static final String NOTIFICATIONTEXT  = "NOTIFICATIONTEXT";	
	public static final String NEXTRENDER    = "NEXTRENDER";
	/**
	 * The stored key text is HTMLSTART, not the constant's name.
	 */
	public static final String HTMLPAGE      = "HTMLSTART";
	public static final String SURVEYURL     = "SURVEYURL"; 

	public static final String PERCENTTOACTIVATE = "PERCENTTOACTIVATE";
	
	/**
	 * getDisplayNum yields this when DISPLAYNUM is missing or not a number, as before
	 * updateDisplayNum first runs for a token.
	 */
	public static final int NEVERDISPLAYED = -1;
	/**
	 * The database helper drops writes for this token and returns it from newInstance when the
	 * insert fails.
	 */
	public static final long INVALIDINSTANCE = -2;
	private static final long UNKNOWN_TRIGGER_TIME = -1;
	
	private static final String DEFAULT_ID = "start.html";
	private static final String DEFAULT_TITLE = "Survey";
	private static final String DEFAULT_TEXT  = "Please complete this form";
	private static final String DEFAULT_PAGE  = "start.html";
	private static final String DEFAULT_ACT   = "100.0";

	
	/**
	 * Touches no rows; reads for a token with no stored rows return null.
	 */
	public Html5Instance(Context context, long token){
	  mInstanceDb = new Html5InstanceDb(context);
	  mInstanceToken = token;
	  mIQClient = new IQClient();
	}
	
	/** 
	 * static method that has a synchronized method of getting an integer that increments each time
	 * Once the integer has reached MAX int, it rolls over to 1.  0 is reserved
	 */
	private static synchronized int getNextDisplayNum(){
		// seed the first num based off the current time
		if (sNextDisplayNum == 0){
			// Seeded once per process: the cast keeps the low 32 bits of the product and abs makes
			// it non-negative, except Integer.MIN_VALUE, which stays negative and is caught by the
			// wrap check below.
			sNextDisplayNum = Math.abs((int)(System.currentTimeMillis()*10000));
		}
		// increment
		sNextDisplayNum++;
		// wrap around to 1
		if ((sNextDisplayNum == Integer.MAX_VALUE) || (sNextDisplayNum < 1))
			sNextDisplayNum = 1;
		return sNextDisplayNum;
	}
	
	/**
	 * private method for getting the display position that should already be set
	 * by updateDisplayNum; falls back to NEVERDISPLAYED if it can't be parsed
	 */
	private int getDisplayNum(){
		int result = NEVERDISPLAYED;
		try {
			// parseInt(null) also throws NumberFormatException, so an unset key gives
			// NEVERDISPLAYED as well.
			result = Integer.parseInt(getMetaData(DISPLAYNUM));
		}catch(NumberFormatException nfe){}
		return result;
	}
	/**
	 * Update the display num in preparation for display
	 * ensuring that it has a unique number
	 */
	public void updateDisplayNum(){
		// Called by setDefaults and by the Activity's defer, so each showing after a defer reports
		// under a new number.
		setMetaData(DISPLAYNUM, Integer.toString(getNextDisplayNum()));
	}
	
	public String getMetaData(String key){
		String result = mInstanceDb.getMetaData(mInstanceToken, key);
		Log.d("IQAgent","Html5 instance getMetaData:"+key+" is:"+result);
		return result;
	}

	public void setMetaData(String key, String value){
		Log.d("IQAgent","Html5 instance setMetaData:"+key+" to:"+value);
		mInstanceDb.setMetaData(mInstanceToken, key, value);
	}

	public String getResponseData(String key){
		String result = mInstanceDb.getResponseData(mInstanceToken, key);
		Log.d("IQAgent","Html5 instance getResponseData:"+key+" is:"+result);
		return result;
	}

	public void setResponseData(String key, String value){
		Log.d("IQAgent","Html5 instance setResponseData:"+key+" to:"+value);
		mInstanceDb.setResponseData(mInstanceToken, key, value);
		// Every stored answer is also sent straight away as a QU03, ahead of any QU04.
		submitQU03(key, value);
	}
	
	/**
	 * report an event to the LO11 metric
	 */
	public void submitLO11(byte importance,String reason){
		synchronized(sLO11){
			// Every LO11 sent from here carries QU01.ID as its metric, whatever the event.
			sLO11.mMetric = QU01.ID;
			sLO11.mImportance = importance;
			sLO11.mInformation = reason;
			// The lock is held across submitMetric so no other thread refills the shared object
			// while it is being submitted.
			mIQClient.submitMetric(sLO11);
		}
	}
	

	/**
	 * return the triggered time for reporting with QU01/4
	 * pulled out as a sepatate method because of the exception potential in parsing
	 */
	private long getTriggeredTime(){
		long result = UNKNOWN_TRIGGER_TIME;
		try {
			result = Long.parseLong(getMetaData(TRIGGERTIME));
		}catch(NumberFormatException nfe)
		{
			// TRIGGERTIME is read a second time only to put the raw text into the LO11; the result
			// stays UNKNOWN_TRIGGER_TIME (-1), which also covers a missing key.
			submitLO11(LO11.IMPORTANCE_UNEXPECTED, "Unable to parse (QU01/QU04) TRIGGERTIME:"+getMetaData(TRIGGERTIME));
		}
		return result;
	}

	/**
	 * Send a QU01 for this instance of the questionnaire
	 * Probably should be called only when the questionnaire is shown
	 */
	public void submitQU01(){
		synchronized (sQU01){
			sQU01.szQuestionnaireURL = getMetaData(SURVEYURL);
			// Before updateDisplayNum has run for this token, this is NEVERDISPLAYED.
			sQU01.dwQuestionnaireInstanceID = getDisplayNum();
			sQU01.qwTriggeredAtTime = getTriggeredTime();
			sQU01.szTriggerTag   = getMetaData(TRIGGERSTRING);
			Log.d("IQAgent","Html5 QU01 index:"+sQU01.dwQuestionnaireInstanceID+
					           " for:"+sQU01.szQuestionnaireURL);
			mIQClient.submitMetric(sQU01);
		}		
	}
	
	/**
	 * Each update to the responses will generate a QU03 response
	 */
	private void submitQU03(String key, String value){
		synchronized(sQU03){
			sQU03.szQuestionnaireID = getMetaData(SURVEYID);
			sQU03.dwQuestionnaireInstanceID = getDisplayNum();
			sQU03.szQuestionID = key;
			sQU03.szAnswer = value;
			Log.d("IQAgent","Html5 QU03 index:"+sQU03.dwQuestionnaireInstanceID+
					           " key:"+sQU03.szQuestionID+
					" value:"+sQU03.szAnswer);
			mIQClient.submitMetric(sQU03);
		}		
	}
	
	/**
	 * End of questionnaire event.  Report the collated responses all at once
	 */
	public void submitQU04(){
		synchronized(sQU04){
			sQU04.szQuestionnaireID = getMetaData(SURVEYID);
			sQU04.dwQuestionnaireInstanceID = getDisplayNum();
			sQU04.szTriggerTag = getMetaData(TRIGGERSTRING);
			sQU04.qwTriggeredAtTime = getTriggeredTime();
			// The shared sQU04 still holds the previous instance's answers until cleared.
			sQU04.clearAnswers();
			// One read for the key list and one more per key; an empty list sends a QU04 with no
			// answers.
			String keyArray[] = getResponseKeys();
			for(String key : keyArray)
			{
					sQU04.addAnswer(key, getResponseData(key));
			}
			Log.d("IQAgent","Html5 QU04 index:"+sQU04.dwQuestionnaireInstanceID+
			           " ID:"+
			sQU04.szQuestionnaireID);
			mIQClient.submitMetric(sQU04);
		}		
	}
	
	/**
	 * end of questionnaire event, without full survey completion
	 */
	public void submitQU05(int reason){
		synchronized(sQU05){
			sQU05.szQuestionnaireID = getMetaData(SURVEYID);
			sQU05.dwQuestionnaireInstanceID = getDisplayNum();
			// Callers pass a QU05 TERM_ code: deferred, user skip, finished or random trigger
			// skip.
			sQU05.dwTermination = reason;
			Log.d("IQAgent","Html5 QU05 index:"+sQU05.dwQuestionnaireInstanceID+
			           " key:"+sQU05.szQuestionnaireID+
			           " code:"+sQU05.dwTermination);
			mIQClient.submitMetric(sQU05);
		}		
	}
	
	public String[] getResponseKeys(){
		  return mInstanceDb.getResponseKeys(mInstanceToken);
	}
	
	
	/**
	 * Null when no page has finished loading and NEXTRENDER was never set for this token.
	 */
	public String getHtmlToRender(){
		  return getMetaData(NEXTRENDER);
	  }
	
	public void setHtmlToRender(String location){
		  Log.d("IQAgent","Html5 set next render target:"+location);
		  setMetaData(NEXTRENDER, location);
	  }
	
	public long getInstanceToken(){
		  return mInstanceToken;
	  }
	
	public void deleteInstanceData(){
		  // Removes responses, metadata and the instance row; later reads for this token return
		  // null.
		  mInstanceDb.deleteInstance(mInstanceToken);
	  }
	  
 	/**
 	 * Overwrites these keys with fallback values and draws a new display number, so a QU01 sent
 	 * afterwards carries a real instance id.
 	 */
 	public void setDefaults(){
		  updateDisplayNum();
		  setMetaData(NOTIFICATIONTITLE, DEFAULT_TITLE);
		  setMetaData(NOTIFICATIONTEXT, DEFAULT_TEXT);
		  setMetaData(HTMLPAGE, DEFAULT_PAGE);
		  setMetaData(Html5Instance.SURVEYID, DEFAULT_ID);
		  setMetaData(Html5Instance.PERCENTTOACTIVATE, DEFAULT_ACT);
		  setMetaData(Html5Instance.TRIGGERSTRING, "Profile_Triggered");
		  setMetaData(Html5Instance.TRIGGERTIME, Long.toString(System.currentTimeMillis()*1000));
	  }
	
	/**
	 * PERCENTTOACTIVATE is a percent; a missing or unparsable value leaves 100, which always
	 * passes because the guess is below 100. Example: with "25.0", a guess of 40.3 sends QU01 plus
	 * a random-trigger QU05 and returns false, while a guess of 12.7 returns true and sends
	 * nothing.
	 */
	public boolean checkChance(){
		boolean result = true;
		String chanceStr = getMetaData(PERCENTTOACTIVATE);
		double chance = 100;
		if (chanceStr != null)
		{
			try {
				chance  = Double.parseDouble(chanceStr);
			} catch (NumberFormatException e){
				submitLO11(LO11.IMPORTANCE_UNEXPECTED,"Invalid PERCENTTOACTIVATE:"+chanceStr);
			}
		}
		double guess = 100 * new Random().nextDouble();
		// if this isn't a hit, then report QU01 and a QU05 for not being selected
		if (guess > chance){
			submitQU01();
			submitQU05(QU05.TERM_RANDOM_TRIGGER_SKIP);
			result = false;
		}
		return result;
	}
	
	/**
	 * Replaced by the constructor's token.
	 */
	private long mInstanceToken = INVALIDINSTANCE;  // invalid ID
	private Html5InstanceDb mInstanceDb = null;
	private IQClient        mIQClient = null;
	 
	// cache for the next _displayed_ instance ID
	// Globally synchronized across all instances
	private static int sNextDisplayNum = 0;
	// Metric objects
	private static QU01 sQU01 = new QU01();
	private static QU03 sQU03 = new QU03();
	private static QU04 sQU04 = new QU04();
	private static QU05 sQU05 = new QU05();
	private static LO11 sLO11 = new LO11();
}
