/*
 * Runs the app interactively as a JUnit test, because Robolectric needs its test runner to set up
 * the Android environment. main passes its arguments through a system property, runs this class
 * with JUnitCore, prints each failure's stack trace and exits with 0 or 1. run sets up the device
 * for the country, launches the app and replays commands: first the remaining arguments, then
 * lines from standard input. step runs each command through AppHost, settles, and reports what the
 * step did.
 */
package com.lannelix.mpm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts the app in its host, Robolectric: a fresh install on a device whose SIM country is the
 * first argument (default US), talking to the rewards backend stand-in started on this machine.
 * Prints what the screen shows, then takes commands (tap TEXT, type ID TEXT, select ID ITEM,
 * rate ID STAR, webtap TEXT, back), from the other arguments and then from standard input, one a line, until
 * its end, and prints the screen after each, and a line for each activity of another app that a step opened.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // JUnitCore cannot pass arguments to a test, so they are joined with newlines here and
        // split again in run. With no arguments the property is "", split gives [""], and the
        // country becomes US.
        System.setProperty("start.args", String.join("\n", args));
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        String[] args = System.getProperty("start.args", "").split("\n");
        String country = args[0].isEmpty() ? "US" : args[0];
        AppHost.setUpDevice(country);
        EMMpmActivity activity = AppHost.launch();
        System.out.println("rewards backend stand-in: " + AppHost.backend.url());
        System.out.println(AppHost.screen(activity));
        for (int i = 1; i < args.length; i++) {
            step(activity, args[i]);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reading also stops once the activity is finishing, so a command that closes the app ends
        // the session without waiting for end of input.
        for (String line; (line = in.readLine()) != null && !activity.isFinishing(); ) {
            if (!line.isBlank()) {
                step(activity, line);
            }
        }
    }

    private static void step(EMMpmActivity activity, String command) {
        System.out.println("> " + command);
        try {
            AppHost.run(activity, command);
            AppHost.settle();
        } catch (RuntimeException | AssertionError e) {
            System.out.println(e.getMessage());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Drains every activity started during the step. Only intents that resolve to an activity
        // of another package are printed; the app's own activities and unresolvable intents are
        // dropped silently.
        for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; ) {
            ResolveInfo other = app.getPackageManager().resolveActivity(opened, 0);
            if (other != null && !other.activityInfo.packageName.equals(app.getPackageName())) {
                System.out.println("(opened " + other.activityInfo.packageName + ": " + opened.getAction() + " " + opened.getDataString() + ")");
            }
        }
        System.out.println(activity.isFinishing() ? "(the app has closed)" : AppHost.screen(activity));
    }
}
