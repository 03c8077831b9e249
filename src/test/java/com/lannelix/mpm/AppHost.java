package com.lannelix.mpm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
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

import backend.RewardsBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the app under Robolectric, as a device would: grants the permissions
 * the manifest asks for, gives the SIM a country, points the app at the stand-in rewards backend,
 * launches the launcher activity, runs the services the app starts, and reads or taps what the
 * screen shows.
 */
public final class AppHost {

    /** The rewards backend stand-in that the app's base-URL setting points at. */
    public static RewardsBackend backend;

    private static final List<Service> running = new ArrayList<>();
    private static int startId;

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK};

    private AppHost() {
    }

    /**
     * A fresh install on a device whose SIM is from the given country (ISO code, e.g. "US"), with
     * the backend stand-in started on this machine and the base-URL setting pointed at it.
     */
    public static void setUpDevice(String simCountry) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        if (backend != null) {
            backend.stop();
        }
        backend = RewardsBackend.start(0);
        app.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putString("CONFIG_BASE_URL", backend.url()).commit();
        running.clear();
        shadowOf(app).grantPermissions(PERMISSIONS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso(simCountry.toLowerCase());
        shadowOf(tm).setNetworkCountryIso(simCountry.toLowerCase());
    }

    public static EMMpmActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), EMMpmActivity.class);
        EMMpmActivity activity = Robolectric.buildActivity(EMMpmActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread and the services the app starts, as the system would, until every
     * service has finished its work and nothing more is due.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                running.add(startService(next));
                continue;
            }
            running.removeIf(service -> shadowOf(service).isStoppedBySelf());
            if (running.isEmpty()) {
                idle();
                if (shadowOf(app).peekNextStartedService() == null) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("the app's services did not finish");
    }

    private static Service startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            return Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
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
            Spinner spinner = (Spinner) v;
            List<String> items = new ArrayList<>();
            for (int i = 0; i < spinner.getCount(); i++) {
                items.add(String.valueOf(spinner.getItemAtPosition(i)));
            }
            out.append("spinner ").append(id).append(": ").append(spinner.getSelectedItem())
                    .append(' ').append(items).append('\n');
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

    /**
     * Taps the action bar tab, or the visible view (in the dialog in front, if any), whose text is
     * the given text, or the image button with that id name.
     */
    public static void tap(Activity activity, String text) {
        Dialog d = dialog();
        ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
        if (d == null && bar != null && bar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
            for (int i = 0; i < bar.getTabCount(); i++) {
                if (text.contentEquals(bar.getTabAt(i).getText())) {
                    bar.selectTab(bar.getTabAt(i));
                    idle();
                    return;
                }
            }
        }
        View root = d != null ? d.getWindow().getDecorView() : activity.findViewById(android.R.id.content);
        if (tapListRow(root, text)) {
            idle();
            return;
        }
        View target = find(root, text);
        if (target == null) {
            throw new AssertionError("nothing to tap reads '" + text + "' on:\n" + screen(activity));
        }
        target.performClick();
        idle();
    }

    /** Taps the first row of a visible list whose texts read the given text. */
    private static boolean tapListRow(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (find(row, text) != null) {
                    list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (tapListRow(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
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
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())
                || v instanceof ImageButton && text.equals(idName(v))) {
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

    /** Selects the item with the given text in the spinner with the given id name. */
    public static void select(Activity activity, String idName, String item) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        Spinner spinner = (Spinner) activity.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError("spinner " + idName + " has no item '" + item + "'");
    }

    /** Runs a command line such as {@code tap Register}, {@code type email a@b.c} or {@code select spinner_gender Male}. */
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
            case "select":
                select(activity, words.get(1), words.size() > 2 ? words.get(2) : "");
                break;
            case "back":
                activity.onBackPressed();
                idle();
                break;
            default:
                throw new IllegalArgumentException("commands: tap TEXT, type ID TEXT, select ID ITEM, back");
        }
    }
}
