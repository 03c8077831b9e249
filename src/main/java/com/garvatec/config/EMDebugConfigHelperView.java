/*
 * Builds the debug configuration screen. It binds stored preference values (base URL, username,
 * current profile and the skip-pre-register flag) to widgets, and lets the user pick from or add
 * to comma-joined lists kept in shared preferences. The deactivate button sends a debug_app
 * request through EMRestService, and the reply comes back through the lazily created
 * EMResultReceiver into onReceiveResult. A nonzero result there offers restartApp, which clears
 * all preferences, writes the debug lists and selections back and relaunches the app. setupChoices
 * seeds the lists when they are empty; without it the pickers show only entries the user has
 * added. Static helpers build an ongoing notification that summarises the current base URL, user
 * and profile.
 */
package com.garvatec.config;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMResultData;
import com.garvatec.core.rest.EMRestResultHandler;
import com.garvatec.core.rest.EMRestResultHelper;
import com.garvatec.core.rest.EMRestService;
import com.garvatec.core.rest.EMResultReceiver;
import com.garvatec.core.util.EMMasterUtil;
import com.garvatec.core.view.EMView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Combines the view with a spinner selection callback and the REST result callbacks, so the same
 * object both sends debug requests and handles their replies.
 */
public abstract class EMDebugConfigHelperView extends EMView implements AdapterView.OnItemSelectedListener, EMResultReceiver.Receiver, EMRestResultHandler {

    /**
     * Each list is stored under one of these keys as a single comma-separated string, so a value
     * containing a comma would be split into several entries by getListValues.
     */
    protected final static String KEY_LIST_URLS = "KEY_LIST_URLS";
    protected final static String KEY_LIST_USERNAMES = "KEY_LIST_USERNAMES";
    protected final static String KEY_LIST_PROFILES = "KEY_LIST_PROFILES";

    /**
     * A fixed id, so each setupNotification call replaces the same ongoing notification instead of
     * posting another one.
     */
    private static final int NOTIFICATION_ID = 117341;
    /**
     * Created on the first getResultReceiver call and reused after that, so every request from
     * this view reports to the same receiver.
     */
    protected EMResultReceiver em_receiver = null;

	public EMDebugConfigHelperView(EMCoreActivity aActivity, Bundle aSavedInstanceState) {
		super(aActivity, aSavedInstanceState);

	}

    /**
     * Fills the username field from CONFIG_USERNAME and attaches the list and add button
     * listeners; setUserNameCustom calls it again to reload the field after a pick, which also
     * reattaches the listeners.
     */
    protected void setupUserName(){
        EditText userNameText = (EditText) activity.findViewById(R.id.userNameValue);
        userNameText.setText(EMMasterUtil.getKeyValue(activity, "CONFIG_USERNAME"));

        ImageButton imageButton = (ImageButton) activity.findViewById(R.id.imageUserNameList);
        imageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setUserNameCustom();
            }
        } );

        ImageButton imageButtonAdd = (ImageButton) activity.findViewById(R.id.imageUserNameAdd);
        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView userNameValue = (TextView) activity.findViewById(R.id.userNameValue);
                String newUserName = userNameValue.getText().toString();
                // Empty text and a value already in the stored list both skip the append and show
                // the same toast.
                if ((TextUtils.isEmpty(newUserName))
                        || (isValueInList(newUserName, KEY_LIST_USERNAMES))) {
                    Toast.makeText(activity, newUserName + " Not Added -Already Added", Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<String> list = getListValues(KEY_LIST_USERNAMES);
                    list.add(newUserName);
                    storeListValues(list, KEY_LIST_USERNAMES);
                    Toast.makeText(activity, newUserName + " Added", Toast.LENGTH_SHORT).show();
                }
                // CONFIG_USERNAME takes the field text in every branch, even when nothing was
                // appended, so an empty field stores an empty username.
                EMMasterUtil.setKeyValue(activity, "CONFIG_USERNAME", newUserName);
            }
        });
    }

    protected void setupPreRegisterQuestions(){
        CheckBox skipPreRegister = (CheckBox) activity.findViewById(R.id.skipPreRegister);
        // Defaults to unchecked when the flag has never been stored; each click writes the
        // checkbox's new state straight back.
        boolean setCheckBox = EMMasterUtil.getBoolValue(activity, "KEY_CONFIG_SKIP_PREREGISTER", false);
        skipPreRegister.setChecked(setCheckBox);

        skipPreRegister.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              CheckBox skipPreRegister = (CheckBox) activity.findViewById(R.id.skipPreRegister);
              if (skipPreRegister.isChecked()) {
                  EMMasterUtil.setBoolValue(activity, "KEY_CONFIG_SKIP_PREREGISTER", true);
              } else{
                  EMMasterUtil.setBoolValue(activity, "KEY_CONFIG_SKIP_PREREGISTER", false);
              }
          }
        });
    }

    protected void setupProfileTextView(){
        TextView textView = (TextView) activity.findViewById(R.id.debugProfileName);
        if (textView != null) {
            // PROFILE_DEFAULT is shown when no current profile has been stored; the null check
            // lets layouts without this label skip the step.
            String profileName = EMMasterUtil.getKeyValue(activity, "KEY_CONFIG_CURRENT_PROFILE", "PROFILE_DEFAULT");
            textView.setText("Debug Profile (" + profileName + ")");
        }
    }

    protected void setupCoreVersionName(){
        TextView textView = (TextView) activity.findViewById(R.id.garvatecVersionNameTextView);
        if (textView != null) {
            String versionName = "Core Build (versionCode): ";
            versionName += "1";
            textView.setText(versionName);

        }
    }

    /**
     * Shows the stored base URL and its short name, then wires the add button, which appends only
     * non-empty values that are not already in the URL list, just as the username add button does.
     */
    protected void setupBaseUrlAdd(){
        ImageButton imageButton = (ImageButton) activity.findViewById(R.id.imageBaseUrlAddUrl);

        setBaseUrlValueTxt(EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL"));
        setBaseUrlType(EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL"));

        imageButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                TextView baseUrlValue = (TextView) activity.findViewById(R.id.baseUrlValue);
                String newUrl = baseUrlValue.getText().toString();
                if ((TextUtils.isEmpty(newUrl))
                        || (isValueInList(newUrl, KEY_LIST_URLS))) {
                    Toast.makeText(activity, newUrl + " Not Added -Already Added", Toast.LENGTH_SHORT).show();
                } else {
                    ArrayList<String> urlList = getListValues(KEY_LIST_URLS);
                    urlList.add(newUrl);
                    storeListValues(urlList, KEY_LIST_URLS);
                    Toast.makeText(activity, newUrl + " Added", Toast.LENGTH_SHORT).show();
                }
                // The label is read from the stored value, so store it first
                EMMasterUtil.setKeyValue(activity, "CONFIG_BASE_URL", newUrl);
                setBaseUrlValueTxt(newUrl);
                setBaseUrlType(newUrl);
            }
        });
    }

    /**
     * The label text comes from getBaseUrlName, which reads the stored CONFIG_BASE_URL. Each call
     * also reattaches the list button listener, and onItemSelected, the add button and the URL
     * picker all route through here.
     */
    private void setBaseUrlType(String aUrl){

        TextView textView = (TextView) activity.findViewById(R.id.baseUrlText);
        if (textView != null) {
            textView.setText(getBaseUrlName(activity));
        }

        ImageButton imageButton = (ImageButton) activity.findViewById(R.id.imageBaseUrlList);
		imageButton.setOnClickListener(new View.OnClickListener(){
            @Override
			public void onClick(View v) {
                setBaseUrlCustom();
            }
		} );

    }

    /**
     * Only fills the text field; nothing is stored, so callers write CONFIG_BASE_URL themselves.
     */
    public void setBaseUrlValueTxt(String aNewBaseUrl){
        TextView baseUrlValue = (TextView) activity.findViewById(R.id.baseUrlValue);
        baseUrlValue.setText(aNewBaseUrl);
    }

    /**
     * Shows the stored URL list in a single-choice dialog. A pick is written to CONFIG_BASE_URL
     * before setBaseUrlType runs, so the label reflects the new choice.
     */
    public void setBaseUrlCustom(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setIcon(R.drawable.mpmlogo_settings);
        builderSingle.setTitle("Select One Name:-");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);

        ArrayList<String> urlList = getListValues(KEY_LIST_URLS);
        for (String url : urlList) {
            // getListValues already drops empty pieces, so this check is a second guard on the
            // same rule.
            if (!TextUtils.isEmpty(url)) {
                arrayAdapter.add(url);
            }
        }
        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position indexes the adapter, which holds only the non-empty entries
                        // in stored order, so it maps straight back to the tapped URL.
                        String strName = arrayAdapter.getItem(which);
                        EMMasterUtil.setKeyValue(activity, "CONFIG_BASE_URL", strName);
                        setBaseUrlType(strName);
                        setBaseUrlValueTxt(strName);
                    }
                });
        builderSingle.show();
    }

    /**
     * Same dialog shape as the URL picker, but over the username list; after storing the pick it
     * calls setupUserName to reload the field from preferences.
     */
    public void setUserNameCustom(){
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
        builderSingle.setIcon(R.drawable.mpmlogo_settings);
        builderSingle.setTitle("Select One Name:-");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);

        ArrayList<String> userNameList = getListValues(KEY_LIST_USERNAMES);
        for (String user : userNameList) {
            if (!TextUtils.isEmpty(user)) {
                arrayAdapter.add(user);
            }
        }
        builderSingle.setNegativeButton(
                "cancel",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String strName = arrayAdapter.getItem(which);
                        EMMasterUtil.setKeyValue(activity, "CONFIG_USERNAME", strName);
                        setupUserName();
                    }
                });
        builderSingle.show();
    }

    /**
     * Splits the stored string on commas and keeps the non-empty pieces. Example: ",a,b" as
     * written by storeListValues splits into "", "a", "b" and yields [a, b]. A missing or empty
     * value yields an empty list, never null.
     */
    protected ArrayList<String> getListValues(String aKeyConfig){
        String listOfStrings = EMMasterUtil.getKeyValue(activity, aKeyConfig);
        ArrayList<String> finalList = new ArrayList<String>();
        if (!TextUtils.isEmpty(listOfStrings)) {
            String[] listTxt = listOfStrings.split(",");
            for (String txt : listTxt) {
                if (!TextUtils.isEmpty(txt)) {
                    finalList.add(txt);
                }
            }
        }
        return finalList;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Only refreshes the short-name label from the stored URL; the selected item is not
        // written to preferences here.
        setBaseUrlType(parent.getItemAtPosition(pos).toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public static void setupDebugMode(EMCoreActivity aActivity) {
        // A finishing activity gets no debug view; otherwise an EMDebugConfigView is created and
        // shown.
        if (!aActivity.isFinishing()) {
            new EMDebugConfigView(aActivity, null).show();
        }
    }

//REST INTERFACE -------------------------
    @Override
    public EMResultReceiver getResultReceiver() {
        if (em_receiver == null) {
            // A Handler built without arguments binds to the calling thread's looper, so results
            // are delivered on whichever thread first asked for the receiver; sendRequest calls
            // this from a click listener.
            em_receiver = new EMResultReceiver(new Handler(), this);
        }
        return em_receiver;
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultMessage) {
        // A bundle without RESULT is ignored entirely: no message is shown and nothing is parsed.
        String method = resultMessage.getString("METHOD");
        String resultDataJson = resultMessage.getString("RESULT");

        if (null != resultDataJson) {
            if (EMCoreConstant.DEBUG)
                Log.d("DEBUG_EMConfig", "resultDataJson: "
                        + resultDataJson);

            // A plain substring test. Any payload lacking the text "result" gets the generic error
            // before parsing, while payloads that contain it still go through Gson and can fail
            // there.
            if (!resultDataJson.contains("result")) {
                String genericErrorMsg = activity.getResources()
                        .getString(R.string.we_have_encountered_an_error);
                activity.showRootView();
                EMMasterUtil.showMessage(activity, genericErrorMsg);
            } else {
                processJsonString(method, resultDataJson);
            }

        }
    }

    /**
     * Parses the reply into EMResultData with an untyped data field. A result of 0 counts as
     * success, and then the generic error appears only when the message is missing or empty. Any
     * other result code builds a restart message from data and hands it to restartApp.
     */
    public void processJsonString(String method, String result) {
        Type type = new TypeToken<EMResultData<Object>>() {
        }.getType();
        EMResultData<Object> resultData;
        String genericErrorMsg = activity.getResources().getString(
                R.string.we_have_encountered_an_error);

        try {
            resultData = new Gson().fromJson(result, type);
        } catch (JsonSyntaxException exception) {
            // Malformed JSON is reported through EMRestResultHelper with this method's name
            // appended, and processing stops before resultData is read.
            EMRestResultHelper.handleGsonError(activity, exception.getMessage()
                    + "processJsonString ");
            return;
        }

        if (resultData.result == 0) {
            if (EMCoreConstant.DEBUG)
                Log.d(getClass().getSimpleName(), "method: " + method);

            if (resultData.message == null
                    || TextUtils.isEmpty(resultData.message)) {
                activity.showRootView();
                EMMasterUtil.showMessage(activity, genericErrorMsg);
            }

        } else {
            // Example: result 1 with data "x" produces the dialog text " Deactivate x"; with no
            // data, only " Deactivate " is passed on.
            String deactivateString = " Deactivate ";
            if (resultData.data != null) {
                deactivateString += resultData.data.toString();
            }

            restartApp(deactivateString);
        }

    }

    /**
     * Returns at once when the activity is finishing. Otherwise it shows a confirmation dialog,
     * and only the OK button runs the reset; pressing back dismisses it without restarting.
     */
    public void restartApp(final String aMsg ){

        if (activity.isFinishing()) {
            return;
        }

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                    // These reads take a snapshot of every value that has to survive the clear
                    // below, so they must stay before it.
                    ArrayList<String> urls = getListValues(KEY_LIST_URLS);
                    ArrayList<String> userNames = getListValues(KEY_LIST_USERNAMES);
                    ArrayList<String> profiles = getListValues(KEY_LIST_PROFILES);
                    EMMasterUtil.getKeyValue(activity, "CONFIG_USERNAME");
                    String baseUrl = EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL");
                    String currProfile = EMMasterUtil.getKeyValue(activity, "KEY_CONFIG_CURRENT_PROFILE");
                    boolean checkboxPreReg = EMMasterUtil.getBoolValue(activity, "KEY_CONFIG_SKIP_PREREGISTER", false);
                    EMConfigSettings configSettings = new EMConfigSettings(activity);

                    SharedPreferences.Editor editor = EMMasterUtil.getSharedPrefs(activity).edit();
                    // Every preference is wiped here, so each value worth keeping is read above
                    // and written back below. CONFIG_USERNAME comes back through configSettings,
                    // which loaded it before the clear.
                    editor.clear();
                    editor.commit();

                    // The dialog is closed before the preferences are rebuilt and the activity is
                    // finished.
                    dialog.cancel();

                    // storeListValues skips empty lists, so a list that had no entries before the
                    // clear stays absent afterwards and is reseeded by setupChoices next time.
                    storeListValues(urls, KEY_LIST_URLS);
                    storeListValues(userNames, KEY_LIST_USERNAMES);
                    storeListValues(profiles, KEY_LIST_PROFILES);
                    EMMasterUtil.setKeyValue(activity, "CONFIG_BASE_URL", baseUrl);
                    EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_CURRENT_PROFILE", currProfile);
                    EMMasterUtil.setBoolValue(activity, "KEY_CONFIG_SKIP_PREREGISTER", checkboxPreReg);

                    // Writes back the settings EMConfigSettings loaded when it was constructed,
                    // which happened before the clear.
                    configSettings.saveConfig(activity, configSettings);

                    // Stops the agent and resets the device, then relaunches the package's launch
                    // intent with a cleared task and finishes this activity, so the app restarts
                    // from its entry activity with the restored preferences.
                    activity.showProcessingView(activity.getResources().getString(R.string.stopping_meter));
                    activity.stopAgent();
                    activity.resetUserDevice();

                    Intent i = activity.getBaseContext().getPackageManager().getLaunchIntentForPackage(activity.getBaseContext().getPackageName());
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(i);
                    activity.finish();


            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(
                R.string.meter_message));
        builder.setMessage("App will restart now!\n\n" +
                aMsg + "\n\n(Press back button to not restart)").setPositiveButton(
                android.R.string.ok, dialogClickListener).show();

    }
//REST END

    protected void setupButtons(){
        // Sends the device id, IMEI and token as a debug_app request; the reply reaches
        // onReceiveResult through the receiver put into the intent.
        Button button = (Button) activity.findViewById(R.id.button_deactivate);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<NameValuePair> params = new LinkedList<NameValuePair>();
                params.add(new BasicNameValuePair("user_device_id",
                        activity.getUserDevice().getUserDeviceId()));
                params.add(new BasicNameValuePair("imei",
                        activity.getUserDevice().getImei()));
                params.add(new BasicNameValuePair("token",
                        activity.getUserDevice().getToken()));

                sendRequest("debug_app",
                        params );
            }

        });

        Button buttonRestart = (Button) activity.findViewById(R.id.button_restart_app);
        buttonRestart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                restartApp("Restart App");
            }

        });

        ImageButton debugProfile = (ImageButton) activity.findViewById(R.id.debugProfileAdd);
        debugProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new EMDebugProfileConfig(activity, null).doShow();
            }

        });
    }

    /**
     * Builds an ACTION_SYNC intent for EMRestService carrying the result receiver, the stored
     * username, the method name and the params flattened into a JSON object string.
     */
    private void sendRequest(String aMethod, List<NameValuePair> params) {

        Intent intent = new Intent(android.content.Intent.ACTION_SYNC,
                null, activity, EMRestService.class);

        intent.putExtra("RECEIVER", getResultReceiver());
        intent.putExtra("USERNAME",
                EMMasterUtil.getKeyValue(activity, "CONFIG_USERNAME"));

        intent.putExtra("METHOD", aMethod);

        // Location extras are added only for the register method, and only when the device has a
        // location; debug_app requests never carry them.
        if (aMethod.equals("register")) {
            if (activity.getUserDevice().hasLocation()) {
                intent.putExtra("QUERY_CITY_NAME", true);
                intent.putExtra("LATITUDE", activity.getUserDevice()
                        .getLatitude());
                intent.putExtra("LONGITUDE", activity.getUserDevice()
                        .getLongitude());
            }
        }

        // The method name is appended to the caller's list, so the list passed in is changed. A
        // name appearing twice ends up with its later value, because each put replaces the earlier
        // one in the JSON object.
        params.add(new BasicNameValuePair("method", aMethod));

        try {
            JSONObject paramsJson = new JSONObject();
            for (NameValuePair param : params) {
                paramsJson.put(param.getName(), param.getValue());
            }
            intent.putExtra("PARAMS", paramsJson.toString());
            activity.startService(intent);
        } catch (Exception e) {
            // Any failure while building the JSON or starting the service is shown as a message
            // instead of being thrown.
            EMMasterUtil.showMessage(activity, e.getMessage().toString());
        }
    }

    /**
     * Seeds each list the first time it is empty and then never overwrites it. URLs start with the
     * current base URL, fixed entries and one variant derived from the current URL. Usernames
     * start with the current username followed by sample names, profiles come from
     * EMConfigConstants, and the current profile defaults to PROFILE_DEFAULT.
     */
    public void setupChoices(){

        String urls = EMMasterUtil.getKeyValue(activity, KEY_LIST_URLS);
        if (TextUtils.isEmpty(urls)) {
            // With no stored base URL the string starts with a comma, and the empty first piece is
            // dropped later by getListValues.
            urls = EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL");
            urls += ",http://192.168.1.2/trunk/apps/mpm/";
            urls += ",http://192.168.1.5/apps/mpm/";
            urls += ",https://qa.testhost.example/clientqa/mpm/";
            urls += ",http://192.168.1.7/trunk/apps/mpm/";
            // The replacements run in order over the whole string: "/qa" becomes "/mpm", then
            // every remaining "qa" is removed, then "/mxm/" becomes "/mxmprod/". Example: a path
            // "/qa/mpm/" becomes "/mpm/mpm/".
            urls += "," + EMMasterUtil.getKeyValue(activity, "CONFIG_BASE_URL")
                    .replace("/qa", "/mpm").replace("qa", "").replace("/mxm/", "/mxmprod/");
            EMMasterUtil.setKeyValue(activity, KEY_LIST_URLS, urls);
        }

        String userNames = EMMasterUtil.getKeyValue(activity, KEY_LIST_USERNAMES);
        if (TextUtils.isEmpty(userNames)) {
            userNames = EMMasterUtil.getKeyValue(activity, "CONFIG_USERNAME");
            userNames += ",SampleUser_IDN";
            userNames += ",SampleUser_QAT";
            userNames += ",SampleUser_ZAF";
            userNames += ",SampleUser_PHL";
            userNames += ",SampleUser_NZL";
            userNames += ",SampleUser_CUW";
            EMMasterUtil.setKeyValue(activity, KEY_LIST_USERNAMES, userNames);
        }


        String profiles = EMMasterUtil.getKeyValue(activity, KEY_LIST_PROFILES);
        if(TextUtils.isEmpty(profiles)){
            profiles = EMConfigConstants.getProfileList();
            EMMasterUtil.setKeyValue(activity, KEY_LIST_PROFILES, profiles);
        }

        String currProfile = EMMasterUtil.getKeyValue(activity, "KEY_CONFIG_CURRENT_PROFILE");
        if(TextUtils.isEmpty(currProfile)){
            EMMasterUtil.setKeyValue(activity, "KEY_CONFIG_CURRENT_PROFILE", "PROFILE_DEFAULT");
        }
    }

    public boolean isValueInList(String aValue, String aKeyList){
        // Matching goes through getListValues, so empty pieces of the stored string can never
        // match.
        ArrayList<String> list = getListValues(aKeyList);
        for (String value : list) {
            // An exact, case-sensitive match. It serves the username list as well as the url list.
            if (value.equals(aValue)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the non-empty values, each prefixed by a comma: [a, "", b] becomes ",a,b", and the
     * leading comma is dropped again on read. A null or empty list returns without writing, so the
     * previously stored string stays.
     */
    public void storeListValues(List<String> aList, String aKey){
        String values = "";
        if(aList == null || aList.size() == 0){
            return;
        }
        for(String value: aList ){
            if (!TextUtils.isEmpty(value)) {
                values += "," + value;
            }
        }
        EMMasterUtil.setKeyValue(activity, aKey, values);
    }

    /**
     * Posts an ongoing notification whose tap reopens the same activity class with the
     * INTENT_DEBUG_CONFIG action and a cleared task. Request code 0 with FLAG_UPDATE_CURRENT
     * reuses one pending intent across calls. The text is read from preferences at call time, so
     * it goes stale until this is called again.
     */
    public static void setupNotification(Context aActivity) {

        Intent notificationIntent = new Intent(aActivity, aActivity.getClass());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationIntent.setAction("INTENT_DEBUG_CONFIG");
        PendingIntent contentIntent = PendingIntent.getActivity(aActivity, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNotificationManager = (NotificationManager) aActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(aActivity)
                .setContentTitle(aActivity.getString(R.string.app_name))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setSmallIcon(R.drawable.mpmlogo_settings);

        String str = "Setup Debug Environment \n";
        str += getBaseUrlName(aActivity) + " \n";
        str += "User: " + EMMasterUtil.getKeyValue(aActivity, "CONFIG_USERNAME") + " \n";
        str += "Profile: " + EMMasterUtil.getKeyValue(aActivity, "KEY_CONFIG_CURRENT_PROFILE");

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(str);
        notifyBuilder.setStyle(bigTextStyle);
        mNotificationManager.notify(NOTIFICATION_ID, notifyBuilder.build());
    }

    /**
     * Classifies the stored base URL. The QA tests run first (exact matches, or the metering host
     * together with "qa/"), then production (the metering host together with "mpm"), then the
     * local and custom cases. The order matters because QA URLs also contain "mpm" and would
     * otherwise be labelled production.
     */
    public static String getBaseUrlName(Context aActivity){
        String baseUrl = EMMasterUtil.getKeyValue(aActivity, "CONFIG_BASE_URL");
        String shortName = "";
        if (baseUrl.equals("https://www.metering.example/qa/mpm/")
                || baseUrl.equals("https://www.metering.example/mxmqa/mpm/")
                || baseUrl.equals("https://www.metering.example/acrqa/mpm/")
                || baseUrl.equals("https://www.metering.example/cricketqa/mpm/")
                || (baseUrl.contains("https://www.metering.example") && baseUrl.contains("qa/") ) ){
            String qaDetails = "(" + getBaseUrlDetails(baseUrl, "QA") + ")";
            shortName = "BaseUrl: QA " + qaDetails;
        }else if (baseUrl.equals("https://www.metering.example/mpm/mpm/")
                || baseUrl.equals("https://www.metering.example/mxmprod/mpm/")
                || baseUrl.equals("https://www.metering.example/acr/mpm/")
                || (baseUrl.contains("https://www.metering.example") && baseUrl.contains("mpm") ) ){
            String baseUrlDetails = "(" + getBaseUrlDetails(baseUrl, "QA") + ")";
            shortName = "BaseUrl: Production " + baseUrlDetails;
        }else{
            shortName ="BaseUrl: ";
            // Each known local address gets its own fixed label plus the LOCAL details; any other
            // URL falls through to the Custom label built in UNKNOWN mode.
            if (baseUrl.equals("http://192.168.1.2/trunk/apps/mpm/")) {
                String baseUrlDetails = getBaseUrlDetails(baseUrl, "LOCAL") + ")";
                shortName += "(Anna Local -" + baseUrlDetails;
            }else if (baseUrl.equals("http://192.168.1.5/apps/mpm/")) {
                String baseUrlDetails = getBaseUrlDetails(baseUrl, "LOCAL") + ")";
                shortName += "(Ben Local -" + baseUrlDetails;
            }else if (baseUrl.equals("http://192.168.1.7/trunk/apps/mpm/")) {
                String baseUrlDetails = getBaseUrlDetails(baseUrl, "LOCAL") + ")";
                shortName += "(Carl Local -" + baseUrlDetails;
            }else {
                String baseUrlDetails = getBaseUrlDetails(baseUrl, "UNKNOWN") + ")";
                shortName += "(Custom -" + baseUrlDetails;
            }
        }
        return shortName;
    }

    /**
     * Trims known pieces with plain replace calls, which remove every occurrence, not only
     * prefixes. QA mode drops the metering host prefix and "/mpm/", so a path "mxmqa/mpm/" leaves
     * "mxmqa". LOCAL mode drops the local network prefix, "/apps/mpm/", "trunk" and all slashes,
     * leaving the last two host numbers. Any other type applies every removal.
     */
    public static String getBaseUrlDetails(String aBaseUrl, String aType) {
        String tmpBaseUrl = "";
        if (aType.equals("QA")) {
             tmpBaseUrl = aBaseUrl.replace("https://www.metering.example/", "").replace("/mpm/", "");
        } else  if (aType.equals("LOCAL")) {
            tmpBaseUrl = aBaseUrl.replace("http://192.168.", "").replace("/apps/mpm/", "")
                    .replace("trunk", "").replace("/", "");
        } else {
            tmpBaseUrl = aBaseUrl.replace("http://192.168.", "").replace("https://www.metering.example/", "")
                    .replace("/apps/mpm/", "").replace("trunk", "").replace("/mpm/", "")
                    .replace("/", "");
        }
        return tmpBaseUrl;
    }
}
