/*
 * Keeps track of survey instances held in an Html5InstanceDb and shows a notification that cannot
 * be cleared for each one. newInstance builds an instance from a cached survey directory. It
 * layers the instance defaults, then the directory's METADATA file, then the URL and location, and
 * keeps the instance only if its start page can be read. The numeric token of an instance ties
 * everything together: it is the notification id, the PendingIntent request code and the action
 * string of the intent that opens Html5Activity, and getInstanceToken parses it back. getInstance
 * creates one shared object, and placing and removing notifications are synchronized on it.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Util;
import com.ralvetor.mobile_performance.client.metrics.lo.LO11;

import java.io.File;

public class Html5InstanceTracker {

    /**
     * Context from the first getInstance call, used for building instances and intents and for the
     * package name.
     */
    private Context mContext;

    // DB abstraction
    private NotificationManager mNotificationManager = null;
    private Html5InstanceDb mInstanceDb = null;
    private static final String INSTANCEKEY = "INSTANCEKEY";

    // ------------------ Singleton Method ----------------
    private static Html5InstanceTracker sInstance = null;

    private Html5InstanceTracker(Context context) {
        mContext = context;
        mInstanceDb = new Html5InstanceDb(context);
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Later calls ignore their context argument and return the object built on the first call.
     */
    public static synchronized Html5InstanceTracker getInstance(Context context){
        if (sInstance == null) {
            sInstance = new Html5InstanceTracker(context);
        }
        return sInstance;
    }


    public synchronized void placeNotification(long token) {
        Html5Instance tempInstance = new Html5Instance(mContext,token);
        CharSequence contentTitle = tempInstance.getMetaData("NOTIFICATIONTITLE");
        CharSequence contentText = tempInstance.getMetaData("NOTIFICATIONTEXT");

        // mark the instance as resumed from a deferral
        tempInstance.setMetaData("TRIGGERSTRING","Resumed_from_Deferred");

        long when = System.currentTimeMillis();
        int icon = android.R.drawable.ic_menu_help;

        Intent intent = getSurveyIntent(token);
        Notification notification = new Notification(icon, contentText, when);
        // FLAG_ONE_SHOT lets this PendingIntent be sent once. Both the request code and the intent
        // action come from the token, so each instance gets its own PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(mContext,(int)token,intent,PendingIntent.FLAG_ONE_SHOT);
        notification.setLatestEventInfo(mContext, contentTitle, contentText, pi);
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        // FLAG_NO_CLEAR keeps the notification through a clear-all, so it goes away only when
        // removeNotification cancels the same id.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // The id is the token cast to int, the same cast removeNotification uses, so cancel
        // matches this notification.
        mNotificationManager.notify((int)token, notification);

        Log.d("IQAgent", "Html5 place notification for:"+token);
    }

    /**
     * Shows a notification again for every stored instance, skipping entries equal to
     * INVALIDINSTANCE. The receiver calls it when listening begins.
     */
    public void placeNotifications() {
        long []instances = mInstanceDb.getAllInstances();
        for (long token:instances){
            if (token != Html5Instance.INVALIDINSTANCE){
                placeNotification(token);
            }
        }
    }


    public synchronized void removeNotification(long token) {
        Log.d("IQAgent", "Html5 cancel notification for:"+ token);
        mNotificationManager.cancel((int)token);
    }

    /**
     * Cancels by the tokens still in the instance database, so it has to run before
     * deleteEverything removes them.
     */
    public void removeNotifications() {
        long []instances = mInstanceDb.getAllInstances();
        for( long token:instances){
            removeNotification(token);
        }
    }

    /**
     * METADATA holds alternating key and value lines. For example, the lines "# note",
     * "HTMLSTART", "" and "index.html" set HTMLSTART to index.html. A missing or unreadable file
     * sets nothing and is only logged.
     */
    private void loadInstanceDefaultMetaData(Html5Instance instance, String location) {
        File metadataFile = new File(location+"/METADATA");
        if (metadataFile.canRead()) {
            Log.d("IQAgent", "Html5 about to loadInstanceDefaultMetaData from:"+metadataFile.getAbsolutePath());
            String[]metaData = Util.readLinesFromFile(metadataFile.getAbsolutePath());
            Log.d("IQAgent", "Html5 MEATADATA lines:"+metaData.length);
            String key = null;
            for (int k = 0; k < metaData.length; k++){
                // Comment lines and empty lines are skipped without breaking a key/value pair, so
                // a blank line may sit between a key and its value.
                if (!metaData[k].startsWith("#") && metaData[k].length() > 0){
                    if (key == null){
                        key = metaData[k];
                    }
                    else {
                        Log.d("IQAgent", "Setting default metaData from METADATA");
                        instance.setMetaData(key, metaData[k]);
                        key = null;
                    }
                }
            }
            // An odd number of data lines leaves the last key unpaired; it is reported as an error
            // metric and not stored.
            if (key != null){
                Log.d("IQAgent", "Dangling metaData key with no value:"+key);
                instance.submitLO11(LO11.IMPORTANCE_ERROR,"METADATA key:" + key + " has no value");
            }
        }
        else {
            Log.d("IQAgent", "Html5 METADATA defaults missing");
        }
    }

    /**
     * Returns the new token, or INVALIDINSTANCE when the start page is missing. METADATA values
     * are set after setDefaults, so they override the defaults.
     */
    public long newInstance(String location, String url) {
        long result = Html5Instance.INVALIDINSTANCE;
        long newKey = mInstanceDb.newInstance();
        Html5Instance tempInstance = new Html5Instance(mContext,newKey);
        tempInstance.setDefaults();
        loadInstanceDefaultMetaData(tempInstance,location);
        // Set after METADATA so the file cannot override the survey URL or location.
        tempInstance.setMetaData("SURVEYURL", url);
        tempInstance.setMetaData("LOCATION", location);
        String renderfile = location + "/" + tempInstance.getMetaData("HTMLSTART");
        File f = new File(renderfile);
        if (f.exists() && f.canRead()) {
            String renderurl = "file://" + renderfile;
            tempInstance.setMetaData("NEXTRENDER", renderurl);
            result = newKey;
        }
        else {
            tempInstance.submitLO11(LO11.IMPORTANCE_ERROR,"Unable to read:"+renderfile);
            // The rejected instance's data is removed again so no half-built instance stays
            // behind.
            tempInstance.deleteInstanceData();
        }
        return result;
    }

    /**
     * Removes every instance record but cancels no notifications; callers cancel them first with
     * removeNotifications.
     */
    public void deleteEverything() {
        long []instances = mInstanceDb.getAllInstances();
        for(long token:instances){
            mInstanceDb.deleteInstance(token);
        }
    }

    /**
     * Reverses getSurveyIntent: action "42" gives token 42. A non-numeric action is logged and
     * gives INVALIDINSTANCE.
     */
    public long getInstanceToken(Intent i) {
        long result = Html5Instance.INVALIDINSTANCE;
        try {
            result = Long.parseLong(i.getAction());
        }
        catch (NumberFormatException e) {
            Log.d("IQAgent", "Html5 unalbe to parse instance token:"+i.getAction());
        }
        return result;
    }

    public Intent getSurveyIntent(long instanceToken) {
        String packageName = mContext.getApplicationContext().getPackageName();
        Intent i = new Intent();
        i.setClassName(packageName, "com.ralvetor.mobile_performance.stdmetrics.html5survey.Html5Activity");
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity, as the receiver and the notification do.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction(Long.toString(instanceToken));
        Log.d("IQAgent", "Html5 creating intent for:"+instanceToken);
        return i;
    }


}
