/*
 * Static helpers for activity-bound work. isValidActivity rejects null or finishing activities and
 * guards the keyboard helpers. The agent-enabled flag lives under AGENT_ENABLE. The launcher
 * helpers build their intent through getLauncherIntent, so both start the main activity in a fresh
 * task.
 */
package com.garvatec.core.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.IntentCompat;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class EMActivityUtil extends EMPrefsUtil {

	/**
	 * True only for a non-null activity that is not finishing; callers use it before touching
	 * windows, dialogs or the input method service.
	 */
	public static boolean isValidActivity(Activity aActivity) {
        if (aActivity != null && !aActivity.isFinishing()) {
            return true;
        }
        else {
            return false;
        }
	}

    public static void setAgentEnabled(Context context, boolean aEnable) {
        EMMasterUtil.setBoolValue(context, "AGENT_ENABLE", aEnable);
    }

    /**
     * Reads the APP_DATA preferences file directly and returns false when the flag was never
     * written.
     */
    public static boolean getAgentEnabled(Context context) {
        return context
                .getSharedPreferences("APP_DATA", Context.MODE_PRIVATE)
                .getBoolean("AGENT_ENABLE", false);
    }

    public static void showKeyboard(Activity activity, TextView aTextView) {
        if (isValidActivity(activity)) {
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(aTextView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Activity activity, TextView aTextView) {
        // The null check on aTextView is needed here because its window token is read.
        if (isValidActivity(activity) && aTextView != null) {
	        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(aTextView.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        if (isValidActivity(activity)) {
	        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        // With no specific field given, the decor view's root supplies the window token, so
	        // the keyboard is hidden for the activity's whole window.
	        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

	public static void startMainActivityReward(Activity aActivity, String aRewardId) {
		Intent goToRewardIntent = getLauncherIntent(aActivity);
        // The reward id travels as the EXTRA_SHOW_REWARD extra for the restarted main activity to
        // read.
        goToRewardIntent.putExtra("EXTRA_SHOW_REWARD", aRewardId);
		aActivity.startActivity(goToRewardIntent);
	}
	
	public static void startMainActivity(Context context) {
        context.startActivity(getLauncherIntent(context));
	}

	// Launcher intent that restarts the app's task at its main activity
	public static Intent getLauncherIntent(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());

		ComponentName comp = launchIntent.getComponent();

		// makeRestartActivityTask adds the new-task and clear-task flags to an intent for comp, so
		// the existing back stack is dropped and the main activity becomes the task root.
		return IntentCompat.makeRestartActivityTask(comp);
	}
	
}
