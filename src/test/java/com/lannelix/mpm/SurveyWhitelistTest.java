package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.metrics.survey.QU05;
import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.stdmetrics.html5survey.Html5Activity;
import com.ralvetor.mobile_performance.whitelist.Whitelist;

import backend.MetricCollector;
import backend.SurveyHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The agent's html5 surveys and app whitelist, as the collection server's events bring them, against the https host stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SurveyWhitelistTest {

    private static final int EVENT_METRIC = 0x80000008;
    private static final int EVENT_TRIGGER_HTML5 = 0x80000009;
    private static final int CACHE = Metric.idFromString("_SR5");
    private static final int TRIGGER = 1;
    private static final int WHITELIST = Metric.idFromString("_WHT");

    private static final String START = "<html><body><p>How is the meter?</p>\n"
            + "<button onclick=\"iqData.setResponseData('meter', 'good')\">Good</button>\n"
            + "<button onclick=\"iqControl.complete()\">Done</button>\n"
            + "<button onclick=\"iqControl.defer()\">Later</button>\n"
            + "<button onclick=\"iqControl.skip()\">Skip</button></body></html>\n";
    private static final Map<String, String> SURVEY = Map.of("start.html", START,
            "METADATA", "# survey settings\nSURVEYID\nmeter_experience\nNOTIFICATIONTITLE\nMeter survey\n");

    private final Application app = RuntimeEnvironment.getApplication();
    private EMMpmActivity activity;
    private SurveyHost host;

    @Before
    public void registerWithTheMeterOn() throws Exception {
        activity = AppHost.registerUs();
        host = AppHost.startSurveyHost();
    }

    /** The collection server sends the event with the URL in its reply to the agent's next upload, which the app asks for. */
    private void serverEvent(int type, int param, String url) {
        AppHost.collector.queueEvent(type, param, url.getBytes(StandardCharsets.UTF_8));
        AppHost.uploadKept();
    }

    /** Puts the bundle on the host, has the agent cache it, then triggers it; returns the survey shown. */
    private Activity showSurvey(String path, Map<String, String> files) throws Exception {
        host.put(path, SurveyHost.bundle(files));
        serverEvent(EVENT_TRIGGER_HTML5, CACHE, host.url(path));
        serverEvent(EVENT_TRIGGER_HTML5, TRIGGER, host.url(path));
        return AppHost.nextActivity();
    }

    private List<MetricCollector.Record> uploadKept(String id) {
        List<MetricCollector.Record> kept = new ArrayList<>(AppHost.uploadKept());
        kept.removeIf(r -> !r.id.equals(id));
        return kept;
    }

    private List<String> surveyActions() {
        List<String> actions = new ArrayList<>();
        AppHost.backend.calls("log_survey_action").forEach(call -> actions.add(call.get("questionnaire_id") + " " + call.get("action")));
        return actions;
    }

    /** The file of the survey page the activity's web view shows. */
    private File shownPage(Activity survey) {
        WebView web = (WebView) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0);
        return new File(URI.create(shadowOf(web).getLastLoadedUrl()));
    }

    private int notificationCount() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    private boolean whitelisted(String packageName) {
        Whitelist kept = new Whitelist();
        kept.readFile(app);
        return kept.isPackageWhitelisted(app, packageName);
    }

    private void install(String packageName, String version, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.signatures = new Signature[] {new Signature(signature)};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void surveyCachedTriggeredAnsweredAndCompleted() throws Exception {
        Activity survey = showSurvey("/surveys/meter.zip", SURVEY);
        AppHost.webTap(survey, "Good");
        AppHost.webTap(survey, "Done");
        AppHost.settle();

        assertTrue(survey.isFinishing());
        assertEquals(List.of("meter_experience done"), surveyActions());
        byte[] answers = uploadKept("QU04").get(0).payload;
        String text = new String(answers, StandardCharsets.UTF_8);
        assertTrue(text, text.startsWith("meter_experience\0") && text.endsWith("\0\0\0\u0001meter\0good\0")); // one answer
        byte[] end = AppHost.collector.records().stream().filter(r -> r.id.equals("QU05")).findFirst().get().payload;
        assertEquals(QU05.TERM_FINISHED, ByteBuffer.wrap(end).getInt(end.length - 4));
    }

    @Test
    public void surveyDeferredThenReopenedFromItsNotificationThenSkipped() throws Exception {
        Activity survey = showSurvey("/surveys/meter.zip", SURVEY);
        AppHost.webTap(survey, "Later");
        AppHost.settle();
        assertTrue(survey.isFinishing());
        assertEquals(1, notificationCount());

        Activity reopened = AppHost.tapNotification("Meter survey");
        assertTrue(reopened instanceof Html5Activity);
        assertEquals(shownPage(survey), shownPage(reopened));
        assertEquals(0, notificationCount());
        AppHost.webTap(reopened, "Skip");
        AppHost.settle();

        assertTrue(reopened.isFinishing());
        assertEquals(List.of("meter_experience deferred", "meter_experience skip"), surveyActions());
    }

    @Test
    public void surveyTurnedWithTheDeviceStaysOpenAndIsNotDeferred() throws Exception {
        Activity survey = showSurvey("/surveys/meter.zip", SURVEY);
        survey.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true); // shown, as on a device
        AppHost.settle();
        survey.recreate();
        AppHost.settle();

        assertEquals(List.of(), surveyActions());
        assertEquals(0, notificationCount());
    }

    @Test
    public void whitelistDownloadedKeptAndQueried() throws Exception {
        install("com.example.partner", "2.0", "a1b2c3");
        install("com.example.resigned", "1.0", "d4e5f6");
        String url = host.url("/whitelist");
        host.put("/whitelist", SurveyHost.whitelist(url, List.of(new String[] {"com.example.partner", "2.0", "a1b2c3"},
                new String[] {"com.example.resigned", "1.0", "a1b2c3"})));
        serverEvent(EVENT_METRIC, WHITELIST, url);

        assertTrue(whitelisted("com.example.partner"));
        assertFalse(whitelisted("com.example.resigned"));
        assertFalse(whitelisted(app.getPackageName()));
    }

    // ---- mends ----

    @Test
    public void uncachedTriggerIsReportedOnceAndQueuesTheBundleWhoseFoldersComeFromItsFileNames() throws Exception {
        String url = host.url("/surveys/nested.zip");
        host.put("/surveys/nested.zip", SurveyHost.bundle(Map.of("start.html", START, "pages/more.html", "<p>More</p>")));
        serverEvent(EVENT_TRIGGER_HTML5, TRIGGER, url);
        serverEvent(EVENT_TRIGGER_HTML5, TRIGGER, url);
        Activity survey = AppHost.nextActivity();

        assertTrue(survey instanceof Html5Activity);
        assertTrue(new File(shownPage(survey).getParentFile(), "pages/more.html").exists());
        List<String> reports = new ArrayList<>();
        uploadKept("LO11").forEach(r -> reports.add(new String(r.payload, 5, r.payload.length - 6, StandardCharsets.UTF_8)));
        assertEquals(List.of("Uncached survey triggered" + url), reports);
    }

    @Test
    public void onceOnlySurveyTriggeredAgainIsClosedAndNotPostedAgainWhenTheMeterRestarts() throws Exception {
        Map<String, String> initial = Map.of("start.html", START, "METADATA", "SURVEYID\nq_initial\nNOTIFICATIONTITLE\nWelcome\n");
        Activity first = showSurvey("/surveys/initial.zip", initial);
        AppHost.webTap(first, "Done");
        AppHost.settle();
        serverEvent(EVENT_TRIGGER_HTML5, TRIGGER, host.url("/surveys/initial.zip"));
        assertTrue(AppHost.nextActivity().isFinishing());

        AppHost.tap(activity, "agent_button");
        AppHost.settle();
        AppHost.tap(activity, "agent_button");
        AppHost.settle();
        assertEquals(0, notificationCount());
    }

    @Test
    public void surveyStoreThatStopsOpeningStillEndsTheSurveyAndLetsTheAgentStop() throws Exception {
        Activity survey = showSurvey("/surveys/meter.zip", SURVEY);
        AppHost.webTap(survey, "Good");
        File store = app.getDatabasePath("html5Instance.db");
        assertTrue(store.delete() && store.mkdir());

        AppHost.webTap(survey, "Done");
        AppHost.settle();
        assertTrue(survey.isFinishing());
        assertEquals(List.of("unknown_survey done"), surveyActions());
        AppHost.tap(activity, "agent_button");
        AppHost.settle();
        assertNull(IQService.getInstance());
    }

    @Test
    public void listThatFailsItsChecksIsNotKeptAndItsUrlIsFetchedAgain() throws Exception {
        install("com.example.partner", "2.0", "a1b2c3");
        String url = host.url("/whitelist");
        host.put("/whitelist", "<html>down for maintenance</html>".getBytes(StandardCharsets.UTF_8));
        serverEvent(EVENT_METRIC, WHITELIST, url);
        assertFalse(new File(app.getFilesDir(), "whitelist").exists());

        host.put("/whitelist", SurveyHost.whitelist(url, List.<String[]>of(new String[] {"com.example.partner", "2.0", "a1b2c3"})));
        serverEvent(EVENT_METRIC, WHITELIST, url);
        assertEquals(List.of("/whitelist", "/whitelist"), host.requests());
        assertTrue(whitelisted("com.example.partner"));
    }

    @Test
    public void listedPackageWithoutAVersionNameIsWhitelisted() throws Exception {
        install("com.example.noversion", null, "a1b2c3");
        String url = host.url("/whitelist");
        host.put("/whitelist", SurveyHost.whitelist(url, List.<String[]>of(new String[] {"com.example.noversion", null, "a1b2c3"})));
        serverEvent(EVENT_METRIC, WHITELIST, url);

        assertTrue(whitelisted("com.example.noversion"));
    }
}
