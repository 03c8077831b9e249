/*
 * Drives the app under Robolectric the way a device and its user would, from one static helper.
 * setUpDevice resets what the previous test left in process-wide statics and points the app's
 * settings at servers on this machine; launch or registerUs then open the first screen. settle is
 * the central pump: it alternates running main-thread tasks, starting and stopping the services
 * the app asked for, waiting for the app's own threads and firing alarms that are nearly due,
 * until nothing is pending. The screen helpers (screen, tap, type, select, rate, webTap, run) walk
 * the visible view tree, act on the first match and idle the main looper so the action's posted
 * work runs before the next step. The service bookkeeping fields are shared by startService,
 * settle and endProcess, so each test calls setUpDevice before anything else.
 */
package com.lannelix.mpm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import com.garvatec.core.view.EMSecurityCodeView;
import com.ralvetor.mobile_performance.nonstdmetrics.oneshots.GenUI4B;
import com.ralvetor.mobile_performance.nonstdmetrics.oneshots.GenUI5B;
import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.service.filestore.UserSettings;
import com.ralvetor.mobile_performance.service.receivers.election.Election;
import com.ralvetor.mobile_performance.stdmetrics.html5survey.Html5InstanceTracker;
import com.ralvetor.mobile_performance.stdmetrics.html5survey.Html5Manager;

import backend.MetricCollector;
import backend.RewardsBackend;
import backend.SurveyHost;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Does the host's part for the app under Robolectric, as a device would: grants the permissions
 * the manifest asks for, gives the SIM a country, points the app at the stand-in rewards backend
 * and the agent at the stand-in metric collector, launches the launcher activity, runs the
 * services the app starts, and reads or taps what the screen shows.
 */
public final class AppHost {

    /** The rewards backend stand-in that the app's base-URL setting points at. */
    public static RewardsBackend backend;

    /** The agent's metric collection stand-in that its upload setting points at. */
    public static MetricCollector collector;

    /** The https host of the agent's survey bundles and whitelist (see startSurveyHost). */
    public static SurveyHost surveyHost;

    /**
     * Services created by startService and not yet destroyed, in start order; settle looks here
     * for an instance to reuse and for instances that have stopped.
     */
    private static final List<Service> running = new ArrayList<>();
    /**
     * The start id last handed to each running service, which settle compares with the id the
     * service passed to stopSelf.
     */
    private static final Map<Service, Integer> lastStartIds = new HashMap<>();
    /**
     * One counter for all services, only ever incremented; endProcess empties the maps but keeps
     * this count, and stopping only compares ids for equality.
     */
    private static int startId;

    /**
     * Granted all at once in setUpDevice, so the app's permission checks pass without any request
     * being shown.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WAKE_LOCK};

    /**
     * Only static members; no instance is made.
     */
    private AppHost() {
    }

    /**
     * A fresh install on a device whose SIM is from the given country (ISO code, e.g. "US"), with
     * the backend stand-in started on this machine and the base-URL setting pointed at it, and the
     * metric collection stand-in and the agent's upload setting likewise.
     */
    public static void setUpDevice(String simCountry) throws IOException {
        // The backend is restarted on port 0, so the system picks a free port and the URL is read
        // from the new server after it starts.
        Application app = RuntimeEnvironment.getApplication();
        if (backend != null) {
            backend.stop();
        }
        backend = RewardsBackend.start(0);
        // commit() writes synchronously, so the new base URL is in place before the activity first
        // reads it.
        app.getSharedPreferences("APP_DATA", Context.MODE_PRIVATE).edit()
                .putString("CONFIG_BASE_URL", backend.url()).commit();
        // Drops the previous test's services and the agent's statics before the new collector
        // starts, so the agent reads its settings from the file written below instead of keeping
        // the last test's cached values.
        endProcess();
        if (collector != null) {
            collector.stop();
        }
        // Port 0 again; the collector's actual URL is written into the settings file on the next
        // line.
        collector = MetricCollector.start(0);
        // The agent's user settings file (key and value lines), as a device image carries it.
        Files.write(new File(app.getFilesDir(), UserSettings.FILENAME).toPath(), (UserSettings.UPLOAD_URL_KEY + "\n"
                + collector.url() + "\n" + UserSettings.CADET_IP_KEY + "\n127.0.0.1\n").getBytes(StandardCharsets.UTF_8));
        // Shadow-level grant, so checkSelfPermission reports granted for each entry.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // The battery's sticky broadcast, which a device always holds: on battery, half full.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PRESENT, true)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The platform reports country codes in lowercase, so "US" becomes "us"; SIM and network
        // are both set so either lookup gives the same country.
        shadowOf(tm).setSimCountryIso(simCountry.toLowerCase());
        shadowOf(tm).setNetworkCountryIso(simCountry.toLowerCase());
        // The platform hands cell location listeners an empty location when it knows none.
        shadowOf(tm).setCellLocation(new GsmCellLocation());
        // Starting an activity that no installed app handles throws, as on a phone; the phone has
        // a store app and a settings app.
        shadowOf(app).checkActivities(true);
        // The store's filter matches ACTION_VIEW with the market: scheme, so a market link the app
        // opens resolves to it instead of throwing.
        IntentFilter listing = new IntentFilter(Intent.ACTION_VIEW);
        listing.addDataScheme("market");
        installActivity(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"), listing);
        // This filter has an action only, so it matches the location-settings intent when it
        // carries no data.
        installActivity(new ComponentName("com.android.settings", "com.android.settings.Settings"),
                new IntentFilter(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /** Installs another app's activity, which handles the filter's intents. */
    public static void installActivity(ComponentName activity, IntentFilter filter) {
        // Package first, then the activity, then its filter, so the resolver finds an installed
        // package behind the activity.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = activity.getPackageName();
        packages.installPackage(app);
        packages.addActivityIfNotPresent(activity);
        // An implicit startActivity adds CATEGORY_DEFAULT, and only filters that list it match;
        // this also changes the filter object the caller passed in.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(activity, filter);
    }

    /**
     * Builds the same MAIN/LAUNCHER intent a home screen sends; setup() runs create, start,
     * postCreate, resume and visible, and settle then runs whatever services and alarms the launch
     * started.
     */
    public static EMMpmActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), EMMpmActivity.class);
        EMMpmActivity activity = Robolectric.buildActivity(EMMpmActivity.class, launcher).setup().get();
        settle();
        return activity;
    }

    /**
     * A fresh US device registered through the pre-register survey, as a user would; the user
     * closes the welcome that follows once the meter runs.
     */
    public static EMMpmActivity registerUs() throws IOException {
        setUpDevice("US");
        EMMpmActivity a = launch();
        tap(a, a.getString(R.string.accept_tos));
        // The register button's label is read from the view, so the tap matches whatever text the
        // layout shows.
        tap(a, ((TextView) a.findViewById(R.id.buttonRegister)).getText().toString());
        type(a, "etBirthYear", "1990");
        select(a, "spinner_gender", a.getString(R.string.male));
        select(a, "spinner_race", a.getString(R.string.race_white));
        select(a, "spinner_hispanic", a.getString(R.string.hispanic_no));
        tap(a, ((TextView) a.findViewById(R.id.button_register)).getText().toString());
        settle();
        // The welcome dialog may or may not appear; when it does, tapping OK closes it so the
        // returned activity shows its own content.
        if (dialog() != null) {
            tap(a, "OK");
        }
        return a;
    }

    /** Runs what is due on the main thread; each task takes a millisecond, as time passes on a device. */
    public static void idle() {
        // Each loop runs one task after moving the clock on 1 ms, so five queued tasks move it on
        // 5 ms; tasks posted for a later time stay queued and the loop ends.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (!main.isIdle()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            main.runOneTask();
        }
    }

    /**
     * Runs the main thread and the services the app starts, as the system would, until every
     * IntentService has finished its work and nothing more is due. Alarms due within a few
     * seconds go off (the clock moves on to them), and the agent's worker gets through its work.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // The deadline is on the real clock, not the shadow clock that idle and alarms move, so a
        // run that keeps finding work fails after a minute of real time with the AssertionError at
        // the end.
        long end = Instant.now().toEpochMilli() + 60000;
        while (Instant.now().toEpochMilli() < end) {
            idle();
            // Started services are taken one at a time, and continue goes back to idling the main
            // thread before the next one, as the system would deliver them.
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                startService(next);
                continue;
            }
            // An app call to stopService destroys the running instance of that class; destroy
            // always returns true, so removeIf drops the instance right after its onDestroy.
            Intent stop = shadowOf(app).getNextStoppedService();
            if (stop != null) {
                running.removeIf(service -> service.getClass().getName().equals(stop.getComponent().getClassName()) && destroy(service));
                continue;
            }
            // A service that called stopSelf() (id 0) or stopSelf with its latest start id is
            // destroyed; for example, started with ids 3 and 4, stopSelf(3) keeps it running and
            // stopSelf(4) ends it.
            running.removeIf(service -> shadowOf(service).isStoppedBySelf() && (shadowOf(service).getStopSelfId() == 0
                    || shadowOf(service).getStopSelfId() == lastStartIds.get(service)) && destroy(service));
            // The agent's handler, its own threads and alarms are only handled once every
            // IntentService has finished, so an IntentService's work is never cut short by a moved
            // clock.
            if (running.stream().noneMatch(service -> service instanceof IntentService)) {
                // Null until the agent's service has set its handler up, in which case there is
                // nothing of the agent's to run.
                Handler agent = IQService.getHandler();
                if (agent != null) {
                    shadowOf(agent.getLooper()).idle();
                }
                // the app's own threads (the election's) post what they do
                for (int quiet = 0; quiet < 3; quiet = appThreadBusy() ? 0 : quiet + 1) {
                    pause(10);
                }
                // A fired alarm restarts the loop, so the work it starts is settled too.
                if (fireDueAlarm()) {
                    continue;
                }
                // Returns only when the main looper has nothing due and no started service is
                // waiting; otherwise the loop pauses and goes round again.
                if (shadowOf(Looper.getMainLooper()).isIdle() && shadowOf(app).peekNextStartedService() == null) {
                    return;
                }
            }
            // Gives the app's other threads time to progress before the next pass.
            pause(10);
        }
        throw new AssertionError("the app's services did not finish");
    }

    /**
     * Real sleep on the test thread; an interrupt is turned into an AssertionError so the test
     * fails instead of running on.
     */
    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Whether a thread other than this one is running (not waiting in) the app's code, or is one of
     * the app's threads that has started but not yet reached it, or the election has intents
     * queued for its thread.
     */
    private static boolean appThreadBusy() {
        // Read by reflection; intents still queued count as work even when the election's thread
        // is waiting for them.
        if (!((Collection<?>) staticValue(Election.class, "sIntentQueue")).isEmpty()) {
            return true;
        }
        // Parked threads (WAITING, TIMED_WAITING) are skipped; a running or blocked thread counts
        // if its own class is an app class, which catches one whose stack has not yet reached app
        // code, or if any frame of its stack is in app code.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (thread.getKey() != Thread.currentThread() && state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING) {
                if (isAppClass(thread.getKey().getClass().getName())) {
                    return true;
                }
                for (StackTraceElement frame : thread.getValue()) {
                    if (isAppClass(frame.getClassName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A plain prefix match on fully qualified names, so classes in these packages and all their
     * subpackages count.
     */
    private static boolean isAppClass(String name) {
        return name.startsWith("com.ralvetor.") || name.startsWith("com.lannelix.") || name.startsWith("com.garvatec.");
    }

    /** Starts the service, or hands the intent to its running instance. */
    private static void startService(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit; an
            // unknown class name fails the test through AssertionError.
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // At most one instance per service class, as the system keeps; a second start goes to
            // onStartCommand of the instance that is already running.
            for (Service service : running) {
                if (service.getClass() == type) {
                    // The id is stored before it is delivered, so a stopSelf call made inside
                    // onStartCommand compares against this new id.
                    lastStartIds.put(service, ++startId);
                    service.onStartCommand(intent, 0, startId);
                    return;
                }
            }
            // create() runs onCreate and startCommand then runs onStartCommand with flags 0 and
            // the new id, before the instance joins the running list.
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, ++startId).get();
            lastStartIds.put(service, startId);
            running.add(service);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Always returns true so it can sit inside a removeIf condition that both destroys and
     * removes.
     */
    private static boolean destroy(Service service) {
        service.onDestroy();
        lastStartIds.remove(service);
        return true;
    }

    /** Sends an alarm that is due within ten seconds, moving the clock on to it. */
    private static boolean fireDueAlarm() {
        // Checks alarms in the order the shadow lists them and fires the first within ten seconds,
        // not necessarily the soonest; one alarm per call, and settle calls again after it.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
            // Elapsed alarms are measured on the elapsed-realtime clock, RTC alarms on the shadow
            // wall clock.
            long wait = alarm.triggerAtTime - (elapsed ? SystemClock.elapsedRealtime() : ShadowSystem.currentTimeMillis());
            if (wait < 10000) {
                // For example, an elapsed alarm 4000 ms ahead moves the clock on 4 s (running
                // main-thread tasks due in between) and then fires; one already past due fires at
                // once; one 12000 ms ahead is left and false is returned.
                if (wait > 0) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
                }
                alarms.fireAlarm(alarm);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the clock on to the app's next alarm and sends it, as the system would at its time; then
     * settles. An RTC alarm's time is on the wall clock the app's own classes read
     * (System.currentTimeMillis, which Robolectric leaves as it is for them): the host's clock moves
     * on by as long as that is away.
     */
    public static void fireNextAlarm() {
        // Unlike fireDueAlarm, this takes the soonest alarm of all regardless of distance; an
        // overdue alarm has a negative wait and is chosen first.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = null;
        long soonest = Long.MAX_VALUE;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean elapsed = alarm.type == AlarmManager.ELAPSED_REALTIME || alarm.type == AlarmManager.ELAPSED_REALTIME_WAKEUP;
            long wait = alarm.triggerAtTime - (elapsed ? SystemClock.elapsedRealtime() : System.currentTimeMillis());
            if (wait < soonest) {
                soonest = wait;
                next = alarm;
            }
        }
        if (next == null) {
            throw new AssertionError("the app has set no alarm");
        }
        // idleFor moves the shadow clock on and runs main-thread tasks that fall due within that
        // span; an overdue alarm fires without moving it.
        if (soonest > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(soonest));
        }
        alarms.fireAlarm(next);
        settle();
    }

    /**
     * Sets crash reports up as this install's process start does. ACRA keeps its set-up in
     * process-wide statics, which outlive Robolectric's application of each test, so the
     * EMApplication.onCreate that began this test found an earlier test's set-up and kept it: those
     * statics go (and the earlier uncaught-exception handler), as with that process, and the
     * application's onCreate runs again.
     */
    public static void startCrashReports() {
        try {
            // Only when ACRA's reporter is the installed handler: the handler it wrapped, read
            // from its private field, is put back so the next set-up wraps that one and not the
            // old reporter.
            if (Thread.getDefaultUncaughtExceptionHandler() instanceof ErrorReporter) {
                Field before = ErrorReporter.class.getDeclaredField("mDfltExceptionHandler");
                before.setAccessible(true);
                Thread.setDefaultUncaughtExceptionHandler((Thread.UncaughtExceptionHandler) before.get(Thread.getDefaultUncaughtExceptionHandler()));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // With these statics cleared, onCreate runs ACRA's set-up from scratch against the current
        // application.
        clearStatics(ACRA.class, "mApplication", "errorReporterSingleton", "configProxy", "mPrefListener");
        RuntimeEnvironment.getApplication().onCreate();
    }

    /**
     * Ends the previous install's process, as a kill does: its services are gone, and so are the
     * agent's process-wide statics (Robolectric keeps app classes loaded from test to test).
     */
    private static void endProcess() {
        // Running services are dropped without onDestroy, as a killed process runs none.
        running.clear();
        lastStartIds.clear();
        clearStatics(IQService.class, "sInstance", "sLocalClient", "sHandler");
        // These collections are emptied rather than nulled, so the same objects remain in place
        // for the code that holds them.
        emptyStatics(IQService.class, "sQueries", "sEvents");
        clearStatics(Election.class, "alarmWakeup");
        // the Cadet settings the agent last heard, its election token and its last loss
        clearStatics(IQService.class, "sSerialEnablement", "sSerialType", "sCadetPort", "sCadetIP");
        clearStatics(Election.class, "myToken");
        // Given 0 rather than null, which Field.set accepts for a long field whether primitive or
        // boxed.
        setStatic(Election.class, "sLastLoss", 0L);
        // the survey cache's thread ends with the process, and the survey singletons go
        Thread surveyCache = (Thread) staticValue(Html5Manager.class, "sCacheThread");
        if (surveyCache != null) {
            surveyCache.interrupt();
        }
        clearStatics(Html5Manager.class, "sInstance", "sResource", "sTracker", "sCacheThread");
        clearStatics(Html5InstanceTracker.class, "sInstance");
        clearStatics(GenUI5B.class, "mInstance");
        clearStatics(GenUI4B.class, "mInstance");
        emptyStatics(GenUI5B.class, "mSeenUIDs");
        emptyStatics(GenUI4B.class, "mSeenPackages");
    }

    /**
     * Passing null to get reads a static field; a misspelled or renamed field raises
     * NoSuchFieldException, which fails the test as an AssertionError.
     */
    private static Object staticValue(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Each named field is set to null through setStatic, one at a time in the order given.
     */
    private static void clearStatics(Class<?> type, String... names) {
        for (String name : names) {
            setStatic(type, name, null);
        }
    }

    /**
     * Each named field must already hold a non-null Collection, which is cleared in place.
     */
    private static void emptyStatics(Class<?> type, String... names) {
        for (String name : names) {
            ((Collection<?>) staticValue(type, name)).clear();
        }
    }

    /**
     * Starts a fresh survey and whitelist host on this machine and trusts its certificate as a
     * device trusts a CA its user installed: on top of the system's CAs, for that certificate only.
     */
    public static SurveyHost startSurveyHost() throws Exception {
        // A previous host is stopped first; port 0 lets the system pick a free port for the new
        // one.
        if (surveyHost != null) {
            surveyHost.stop();
        }
        surveyHost = SurveyHost.start(0);
        // Initialising with a null KeyStore loads the JVM's default CA set; the first manager
        // returned is its X509 one.
        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        system.init((KeyStore) null);
        X509TrustManager platform = (X509TrustManager) system.getTrustManagers()[0];
        X509Certificate userCa = surveyHost.certificate();
        X509TrustManager trust = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platform.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // Only the leaf certificate is compared with the host's own; an equal leaf is
                // accepted with no further check, and every other chain goes to the system's
                // check.
                if (!chain[0].equals(userCa)) {
                    platform.checkServerTrusted(chain, authType);
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return platform.getAcceptedIssuers();
            }
        };
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, new TrustManager[] {trust}, null);
        // Sets the JVM-wide default, so every HttpsURLConnection opened afterwards uses this
        // trust, including the app's own and webTap's page fetches over https.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        return surveyHost;
    }

    /** Switches the agent on with the app's own broadcast (ENABLETOGGLE), then settles. */
    public static void switchAgentOn() {
        // The extra is read by the app's receiver for this action; settle then runs the service
        // work the broadcast starts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ralvetor.mobile_performance.ENABLETOGGLE")
                .putExtra("GARVATEC_Enable", "Yes"));
        settle();
    }

    /**
     * Has the agent upload what it kept, as the app asks it to (UPLOADAHE9), then settles; returns
     * every record the collector stand-in has received so far, oldest first.
     */
    public static List<MetricCollector.Record> uploadKept() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.ralvetor.mobile_performance.UPLOADAHE9")
                .addCategory(Intent.CATEGORY_DEFAULT));
        settle();
        // The collector keeps everything it has received since setUpDevice started it, so earlier
        // uploads in the same test are included.
        return collector.records();
    }

    /**
     * Opens the activity the app last asked the system to start, as the system would (one that
     * finishes in onCreate is not started or resumed); null if none.
     */
    public static Activity nextActivity() {
        // Taking the next started activity removes it from the shadow's queue, so each started
        // activity is opened once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create();
            // An activity that called finish in onCreate skips the rest of its lifecycle, as on a
            // device.
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            // Runs services and alarms the new activity started before it is handed back.
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the posted notification whose title reads the text, as a user does; returns the activity it opens. */
    public static Activity tapNotification(String title) throws PendingIntent.CanceledException {
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification whose title matches is used; the PendingIntent is sent and the
        // main thread idled so the activity start it makes is recorded before nextActivity reads
        // it.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (title.contentEquals(n.extras.getCharSequence(Notification.EXTRA_TITLE))) {
                n.contentIntent.send();
                idle();
                return nextActivity();
            }
        }
        throw new AssertionError("no notification reads '" + title + "'");
    }

    /**
     * Sends a broadcast as the system does, to each manifest receiver whose filter, data included,
     * matches it (Robolectric registers manifest receivers by their actions alone).
     */
    public static void systemBroadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // queryBroadcastReceivers matches the whole filter, data included; each copy gets an
        // explicit class name, so only that receiver gets it and the caller's intent is left
        // unchanged.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            app.sendBroadcast(new Intent(intent).setClassName(app, receiver.activityInfo.name));
        }
    }

    /** The dialog in front, if one is showing. */
    public static Dialog dialog() {
        // Only the most recently created dialog is considered; once it is dismissed this returns
        // null.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** What the screen shows: the dialog in front, else the action bar tabs and the content. */
    public static String screen(Activity activity) {
        // A showing dialog replaces the activity's output entirely; otherwise the output reads
        // like "tabs: [Home] Settings", then "menu: {Help}" lines, then one line per visible view.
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
        // The menu is rebuilt from onCreateOptionsMenu on every call, so it lists what the
        // activity would put there now.
        Menu menu = optionsMenu(activity);
        for (int i = 0; i < menu.size(); i++) {
            out.append("menu: {").append(menu.getItem(i).getTitle()).append("}\n");
        }
        describe(activity.findViewById(android.R.id.content), out);
        return out.toString();
    }

    /** The options menu the current screen puts in the action bar. */
    private static Menu optionsMenu(Activity activity) {
        // A fresh in-memory menu per call; nothing is attached to the activity's real action bar.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void describe(View v, StringBuilder out) {
        // An invisible or gone view is skipped together with all its descendants.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = idName(v);
        // Subclasses are tested before their parents: EditText and CheckBox before Button, Button
        // before TextView, and Spinner and ListView before ViewGroup, so each view gets its most
        // specific line.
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
        } else if (v instanceof EMSecurityCodeView) {
            out.append("code image ").append(id).append(": ").append(shownCode(v)).append('\n');
        } else if (v instanceof ImageButton) {
            // An image button has no text, so its id name is printed instead, the same name tap
            // looks for.
            out.append("(").append(id).append(")\n");
        } else if (v instanceof Spinner) {
            Spinner spinner = (Spinner) v;
            List<String> items = new ArrayList<>();
            for (int i = 0; i < spinner.getCount(); i++) {
                items.add(String.valueOf(spinner.getItemAtPosition(i)));
            }
            // For example "spinner spinner_gender: Male [Select, Male, Female]": the selection,
            // then every item in adapter order.
            out.append("spinner ").append(id).append(": ").append(spinner.getSelectedItem())
                    .append(' ').append(items).append('\n');
        } else if (v instanceof ListView) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.append("list ").append(id).append(":\n");
            // Every adapter item gets a freshly built row, not only those on screen, and each
            // row's lines are joined, so a row with "Alice" and an "(Open)" button reads "  -
            // Alice (Open)".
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

    /** The code a security code view draws, as a user reads it off the screen. */
    public static String shownCode(View v) {
        try {
            // Reads the view's private code field directly; the view passed in must be an
            // EMSecurityCodeView or the read fails as an AssertionError.
            Field code = EMSecurityCodeView.class.getDeclaredField("code");
            code.setAccessible(true);
            return (String) code.get(v);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String idName(View v) {
        // Views without an id, and ids the resources cannot name, give an empty string rather than
        // an error.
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
     * Taps the action bar tab or menu item, or the visible view (in the dialog in front, if any),
     * whose text is the given text, or the image button with that id name.
     */
    public static void tap(Activity activity, String text) {
        // Looks in this order: tabs, menu items, list rows, then any view; tabs and menu items are
        // only looked at when no dialog is showing.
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
        Menu menu = optionsMenu(activity);
        // The d == null condition ends this loop at once while a dialog is in front.
        for (int i = 0; d == null && i < menu.size(); i++) {
            if (text.contentEquals(menu.getItem(i).getTitle())) {
                activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        }
        View root = d != null ? d.getWindow().getDecorView() : activity.findViewById(android.R.id.content);
        // List rows are tried before plain views, so text inside a row triggers the list's item
        // click rather than a click on the text view.
        if (tapListRow(root, text)) {
            idle();
            return;
        }
        View target = find(root, text);
        if (target == null) {
            // The failure message carries the whole screen dump, so the test output shows what was
            // there to tap.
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
                // The row is built fresh from the adapter rather than taken from the screen, and
                // performItemClick hands it with its position and id to the list's item-click
                // listener.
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
        // The id is looked up by name in the app's package; setText sets the text directly, with
        // no key events.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static View find(View v, String text) {
        // Depth-first in child order; the first match wins, and hidden subtrees are never
        // searched.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // && binds tighter than ||: a TextView matches on its exact text, an ImageButton on its id
        // name.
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
        // Items are compared through String.valueOf, the same text screen prints; idle afterwards
        // lets the posted work of the selection run.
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

    /** Touches the rating bar with the given id name on its given star (1 = first), as a finger would. */
    public static void rate(Activity activity, String idName, int star) {
        RatingBar bar = (RatingBar) activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        // Aims at the middle of the star: width 500 with 5 stars and star 4 gives 500 × 3.5 / 5 =
        // 350; y is half the bar's height.
        float x = bar.getWidth() * (star - 0.5f) / bar.getNumStars();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down then an up at the same point, with both times 0, is a tap the bar treats as a
            // touch.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
        idle();
    }

    /**
     * Taps the element of the web page on screen whose text is the given text. Robolectric's
     * WebView runs no JavaScript, so this reads the page from the URL the app loaded and makes the
     * element's {@code onclick="Name.method('arg', ...)"} call itself: on the object the app
     * registered as JavaScript interface Name, on a thread of its own as WebView's JavaScript
     * bridge does.
     */
    public static void webTap(Activity activity, String text) {
        // The first WebView found in the content is used, and the page is fetched again from its
        // last loaded URL, so the page read is what that URL serves now.
        WebView web = findWebView(activity.findViewById(android.R.id.content));
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // For example <button onclick="Survey.answer('q1', 'yes')">Yes</button> with text "Yes"
        // gives Survey, answer and "'q1', 'yes'"; the text must sit right after the tag's closing
        // bracket.
        Matcher call = Pattern.compile("onclick=\"(\\w+)\\.(\\w+)\\(([^\"]*)\\)\"[^>]*>" + Pattern.quote(text) + "<").matcher(page);
        if (!call.find()) {
            throw new AssertionError("nothing on the web page reads '" + text + "':\n" + page);
        }
        Object bridge = shadowOf(web).getJavascriptInterface(call.group(1));
        List<String> args = new ArrayList<>();
        // Only single-quoted arguments are taken, so 'q1', 'yes' becomes ["q1", "yes"]; unquoted
        // arguments are not collected.
        for (Matcher arg = Pattern.compile("'([^']*)'").matcher(call.group(3)); arg.find(); ) {
            args.add(arg.group(1));
        }
        // A one-slot array lets the lambda hand back an error, since it cannot assign a local
        // variable.
        Throwable[] failure = new Throwable[1];
        Thread js = new Thread(() -> {
            try {
                // Every public method with that name and argument count is invoked, with the
                // arguments as Strings.
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(call.group(2)) && m.getParameterCount() == args.size()) {
                        m.invoke(bridge, args.toArray());
                    }
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                failure[0] = e;
            }
        }, "JavaBridge");
        // join makes the test wait for the call to finish before idling the main thread for what
        // it posted.
        js.start();
        try {
            js.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // A failure on the bridge thread is rethrown on the test thread with the original as its
        // cause.
        if (failure[0] != null) {
            throw new AssertionError("the page's call failed", failure[0]);
        }
        idle();
    }

    private static WebView findWebView(View v) {
        // Depth-first, first WebView found; null when the tree holds none.
        if (v instanceof WebView) {
            return (WebView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs a command line such as {@code tap Register}, {@code type email a@b.c} or {@code select spinner_gender Male}. */
    public static void run(Activity activity, String command) {
        // The limit of 3 keeps everything after the second word together: "type email a b" gives
        // ["type", "email", "a b"].
        String[] parts = command.trim().split("\\s+", 3);
        List<String> words = new ArrayList<>(List.of(parts));
        switch (words.get(0)) {
            case "tap":
                // The tap text is cut from the whole line instead of the split words, so "tap Sign
                // up now" taps "Sign up now".
                tap(activity, command.trim().substring(4).trim());
                break;
            case "type":
                type(activity, words.get(1), words.size() > 2 ? words.get(2) : "");
                break;
            case "select":
                select(activity, words.get(1), words.size() > 2 ? words.get(2) : "");
                break;
            case "rate":
                rate(activity, words.get(1), Integer.parseInt(words.get(2)));
                break;
            case "webtap":
                // Seven characters is "webtap" and the space after it, so the rest of the line is
                // the text.
                webTap(activity, command.trim().substring(7).trim());
                break;
            case "back":
                // A showing dialog gets the back press; otherwise the activity does.
                Dialog shown = dialog();
                if (shown != null) {
                    shown.onBackPressed();
                } else {
                    activity.onBackPressed();
                }
                idle();
                break;
            default:
                // Any other first word fails with the list of commands.
                throw new IllegalArgumentException("commands: tap TEXT, type ID TEXT, select ID ITEM, rate ID STAR, webtap TEXT, back");
        }
    }
}
