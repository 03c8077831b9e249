package com.garvatec.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.activity.EMCoreActivity;
import com.garvatec.core.model.EMTApp;

import java.util.ArrayList;
import java.util.List;

class EMAlertDialogUtil extends EMActivityUtil {

    //***************************
    //     Message Dialogs
    //***************************
    public static void showMessage(final Activity activity, String msg) {
        if (isValidActivity(activity)) {
            new AlertDialog.Builder(activity)
            .setTitle(activity.getResources().getString(R.string.meter_message))
            .setMessage(msg)
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .show();
        }
    }

    /**
     * Shows the dialog only when the context really is an Activity; any other Context returns
     * without showing anything.
     */
    public static void showMessage(final Context context, String msg) {
        if (context instanceof Activity) {
            showMessage((Activity)context, msg);
        }
    }
    
    public static void showMessageClose(final Activity activity, String msg) {
        if (isValidActivity(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.meter_message))
                    .setMessage(msg)
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The activity is checked again because it may have started finishing
                            // while the dialog was open. It is then closed once the user
                            // acknowledges.
                            if (EMActivityUtil.isValidActivity(activity)) {
                                activity.finish();
                            }
                        }
                    })
                    .show();
        }
    }

    public static void showMessage(final Activity activity, String title, String msg) {
        if (isValidActivity(activity)) {
            new AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(msg)
            .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .show();
        }
    }

    public static void showMessage(final Activity activity, String msg, DialogInterface.OnClickListener listener) {
        // Defaults to the system OK and Cancel labels, with the caller's listener attached to OK
        // only.
        showMessage(activity, android.R.string.ok, android.R.string.cancel, msg, listener);
    }
    public static void showMessage(final Activity activity, int posTextRes, int negTextRes,
                                   String msg, DialogInterface.OnClickListener pListener) {
        if (isValidActivity(activity)) {            
            new AlertDialog.Builder(activity)
            .setTitle(activity.getString(R.string.meter_message))
            .setMessage(msg)
            .setNegativeButton(negTextRes, new DialogInterface.OnClickListener() {
                // The negative button always just cancels; the caller's listener gets no callback
                // for it.
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            })
            .setPositiveButton(posTextRes, pListener)
            .show();
        }
    }
    
    //***************************
    //     Other App Dialogs
    //***************************
    public static void testShowOtherAppsDialog(Activity activity) {
    		// Fixed three-entry sample list for exercising showOtherAppsDialog; any entry already
    		// installed on the device drops out of the dialog.
    		EMTApp app1 = new EMTApp();
    		app1.appName 	= "Garvatec Meter";
    		app1.packageName = "com.lannelix.embeemeter";
    		
    		EMTApp app2 = new EMTApp();
    		app2.appName 	= "Garvatec Survey";
    		app2.packageName = "com.lannelix.survey";
    		
    		EMTApp app3 = new EMTApp();
    		app3.appName 	= "Debug App";
    		app3.packageName = "com.lannelix.mpm.embeemeter";
    		
    		EMTApp[] appsAll = new EMTApp[] {app1, app2, app3};
    		
    		EMAlertDialogUtil.showOtherAppsDialog(activity, appsAll);
    }
    
	public static void showOtherAppsDialog(final Activity activity, EMTApp[] appsAll) {
		if (isValidActivity(activity)) {

			// Filtering happens before the names array is built, so index which in the click
			// handler maps straight back to the same app in appsLst.
			final List<EMTApp> appsLst = removeAppsIfInstalled(activity, appsAll);
			final int size = appsLst.size();

			// If every app is already installed, size is 0 and the dialog shows only its title
			// with no items.
			String[] appNames = new String[size];
			for (int i = 0; i < size; i++) {
				appNames[i] = appsLst.get(i).appName;
			}

			new AlertDialog.Builder(activity)
					.setTitle(R.string.other_apps)
					.setItems(appNames, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (isValidActivity(activity)) {
                                // The activity is checked again at click time because the dialog
                                // can outlive a finishing activity.
                                EMAlertDialogUtil.showAppInGooglePlay(activity, appsLst.get(which).packageName);
                            }
						}
	        		})
	        		.show();
		}
    }
    
    public static void testShowAppInGooglePlay(Context context) {
    		EMAlertDialogUtil.showAppInGooglePlay(context, "com.lannelix.embeemeter");
    }
    
    // Private methods
    
    private static List<EMTApp> removeAppsIfInstalled(Context context, EMTApp[] appsAll) {
    		// Keeps the array order and returns a new list of the apps whose package
    		// doesPackageExist does not find; an empty array gives an empty list.
    		List<EMTApp> appLst = new ArrayList<EMTApp>();
    		for (EMTApp app : appsAll) {
    			boolean isInstalled = doesPackageExist(context, app.packageName);
				if (!isInstalled) {
					appLst.add(app);
				}
			}
    		return appLst;
    }

    //***************************
    //        Upgrade App
    //***************************
    public static void showUpgradeOption(final Activity aAct, final String aMsg, final String aPositiveButtonName) {
        // Only isFinishing is checked here, so aAct must not be null.
        if (!aAct.isFinishing()) {
            new AlertDialog.Builder(aAct)
                    .setTitle(aAct.getResources().getString(R.string.meter_message))
                    .setMessage(aMsg)
                    .setNegativeButton(aAct.getResources().getString(R.string.not_now), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(aPositiveButtonName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Opens the store page of this same app, which is what makes this an
                            // upgrade prompt.
                            EMMasterUtil.showAppInGooglePlay(aAct, aAct.getPackageName());
                        }
                    }).show();
        }
    }

    public static void showAppInGooglePlay(Context context, String packageName) {
        String uriString = "market://details?id=" + packageName;
        if (EMCoreConstant.DEBUG) {
        		uriString = uriString.replace(".qa", "");
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(uriString));
        context.startActivity(i);
    }

//****************************
//        Pickers
//****************************

    public interface OnTextChosenListener {
        void onTextChosen(String text);
    }

    public static void showPickerDialog(final Activity activity, String title, String message,
                                        final String[] items, final OnTextChosenListener listener ) {
        if (isValidActivity(activity)) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setTitle(title);
            alert.setItems(items, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog, int which){
                    // The picker is dismissed first, then the listener gets items[which]; with a
                    // null listener a tap only closes the picker.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onTextChosen(items[which]);
                    }
                }
            });
            alert.show();
        }
    }

//****************************
//        Rewards
//****************************

	public static void showAvailableReward(final EMCoreActivity activity) {
		// Runs only when the user device holds a non-empty pending reward id.
		if (EMMasterUtil.isValidActivity(activity) && !TextUtils.isEmpty(activity.getUserDevice().getShowRewardId())) {
	    	    String germanRewardMsg = EMMasterUtil.getGermanString(activity, activity.getUserDevice().getShowRewardMsgKey());
	    	    String burmeseRewardMsg = EMMasterUtil.getBurmeseString(activity, activity.getUserDevice().getShowRewardMsgKey());
	    	    String amountInCurrency = activity.getUserDevice().getRewardBasedOnId(activity.getUserDevice().getShowRewardId()).amountInCurrency;
	    	    String messageHtml;
	    	    // Message choice order: a non-null German string for the message key wins, then a
	    	    // Burmese one, each formatted with the reward amount (e.g. a template "Earn %s"
	    	    // with amount "5 EUR" gives "Earn 5 EUR"). If both are null, the stored plain
	    	    // message is used unformatted.
	    	    if (germanRewardMsg != null) {
	    	    		messageHtml = String.format(germanRewardMsg, amountInCurrency);
	    	    }
	    	    else if (burmeseRewardMsg != null) {
	    	    		messageHtml = String.format(burmeseRewardMsg, amountInCurrency);
	    	    }
	    	    else {
	    			messageHtml = activity.getUserDevice().getShowRewardMsg();
	    	    }
	    	    new AlertDialog.Builder(activity)
	            .setTitle(activity.getString(R.string.meter_message))
	            .setMessage(messageHtml)
	            .setNegativeButton(activity.getString(R.string.not_now), new DialogInterface.OnClickListener() {
	                @Override public void onClick(DialogInterface dialog, int which) {
	                    dialog.cancel();
	                    // Declining also clears the pending reward data, so dismissing the offer
	                    // discards it too.
	                    activity.getUserDevice().setShowRewardData(null);
	                }
	            })
	            .setPositiveButton(activity.getString(R.string.lets_start), new DialogInterface.OnClickListener() {
	                @Override public void onClick(DialogInterface dialog, int which) {
	                    dialog.cancel();
	                    // The reward id is read and passed to showReward before
	                    // setShowRewardData(null) runs.
	                    activity.showReward(activity.getUserDevice().getShowRewardId());
	                    activity.getUserDevice().setShowRewardData(null);
	                }
	            })
	            .show();
		}
	}
	
	public static void closeAlertDialog(Activity aActivity, AlertDialog aAlertDialog) {
		// Dismisses only a non-null dialog that is still showing and attached to a live activity;
		// in any other case it does nothing.
		if (isValidActivity(aActivity) && aAlertDialog != null && aAlertDialog.isShowing()) {
			aAlertDialog.dismiss();
		}
	}

}
