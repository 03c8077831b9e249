package com.lannelix.mpm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the app under Robolectric, as a device would: grants the permissions
 * the manifest asks for, gives the SIM a country, launches the launcher activity, runs the
 * services the app starts, and reads or taps what the screen shows.
 */
public final class AppHost {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK};

    private AppHost() {
    }

    /** A fresh install on a device whose SIM is from the given country (ISO code, e.g. "US"). */
    public static void setUpDevice(String simCountry) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso(simCountry.toLowerCase());
        shadowOf(tm).setNetworkCountryIso(simCountry.toLowerCase());
    }

    public static EMMpmActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), EMMpmActivity.class);
        EMMpmActivity activity = Robolectric.buildActivity(EMMpmActivity.class, launcher).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog in front, if one is showing. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** What the screen shows: the dialog in front, else the action bar tabs and the content. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder();
        Dialog d = dialog();
        if (d != null) {
            out.append("[dialog]\n");
            describe(d.getWindow().getDecorView(), out);
            return out.toString();
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                out.append("tabs:");
                for (int i = 0; i < bar.getTabCount(); i++) {
                    ActionBar.Tab tab = bar.getTabAt(i);
                    out.append(tab == bar.getSelectedTab() ? " [" + tab.getText() + "]" : " " + tab.getText());
                }
                out.append('\n');
            }
        }
        describe(activity.findViewById(android.R.id.content), out);
        return out.toString();
    }

    private static void describe(View v, StringBuilder out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        if (v instanceof EditText) {
            EditText e = (EditText) v;
            out.append("field ").append(id).append(": ").append(e.getText())
                    .append(e.getText().length() == 0 && e.getHint() != null ? "(" + e.getHint() + ")" : "").append('\n');
        } else if (v instanceof CheckBox) {
            out.append(((CheckBox) v).isChecked() ? "[x] " : "[ ] ").append(((CheckBox) v).getText()).append('\n');
        } else if (v instanceof Button) {
            out.append("(").append(((Button) v).getText()).append(")\n");
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text.length() > 0) {
                out.append(text).append('\n');
            }
        } else if (v instanceof ImageButton) {
            out.append("(").append(id).append(")\n");
        } else if (v instanceof Spinner) {
            Object item = ((Spinner) v).getSelectedItem();
            out.append("spinner ").append(id).append(": ").append(item).append('\n');
        } else if (v instanceof ListView) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.append("list ").append(id).append(":\n");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                describe(list.getAdapter().getView(i, null, (ViewGroup) v), row);
                out.append("  - ").append(row.toString().trim().replace('\n', ' ')).append('\n');
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                describe(g.getChildAt(i), out);
            }
        }
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) {
            return "";
        }
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Taps the visible view (in the dialog in front, if any) whose text is the given text. */
    public static void tap(Activity activity, String text) {
        Dialog d = dialog();
        View root = d != null ? d.getWindow().getDecorView() : activity.findViewById(android.R.id.content);
        View target = find(root, text);
        if (target == null) {
            throw new AssertionError("nothing to tap reads '" + text + "' on:\n" + screen(activity));
        }
        target.performClick();
        idle();
    }

    /** Types into the field with the given id name. */
    public static void type(Activity activity, String idName, String text) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Splits a command line such as {@code tap Register} or {@code type email a@b.c}. */
    public static void run(Activity activity, String command) {
        String[] parts = command.trim().split("\\s+", 3);
        List<String> words = new ArrayList<>(List.of(parts));
        switch (words.get(0)) {
            case "tap":
                tap(activity, command.trim().substring(4).trim());
                break;
            case "type":
                type(activity, words.get(1), words.size() > 2 ? words.get(2) : "");
                break;
            case "back":
                activity.onBackPressed();
                idle();
                break;
            default:
                throw new IllegalArgumentException("commands: tap TEXT, type ID TEXT, back");
        }
    }
}
