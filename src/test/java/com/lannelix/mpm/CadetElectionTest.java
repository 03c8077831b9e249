/*
 * Drives the agent's Cadet stream and its election between agents through the running service. The
 * Cadet tests write user settings as a diagnostics user would and submit a metric. They then read
 * both what the UDP CadetListener received and the link state the agent stores in ServiceStatus.
 * The election tests feed BullyToken broadcasts and package removals, and watch whether
 * IQService.getInstance() exists or read the static wake lock by reflection. Each test gets its
 * own CadetListener, started when the test object is built and stopped after the test.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvetor.mobile_performance.client.metrics.ui.UI38;
import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.service.filestore.ElectionStore;
import com.ralvetor.mobile_performance.service.filestore.EnableStore;
import com.ralvetor.mobile_performance.service.filestore.ServiceStatus;
import com.ralvetor.mobile_performance.service.filestore.UserSettings;
import com.ralvetor.mobile_performance.service.receivers.election.BullyToken;
import com.ralvetor.mobile_performance.service.receivers.election.Election;
import com.ralvetor.mobile_performance.service.ui.ShowMessage;
import com.ralvetor.mobile_performance.service.ui.SplashScreen;

import backend.CadetListener;
import backend.MetricCollector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.DatagramSocket;

/** The agent's Cadet tap, its election between agents, and its own two screens. */
@RunWith(RobolectricTestRunner.class)
public class CadetElectionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test method, so this initializer starts a fresh
     * listener every time.
     */
    private final CadetListener tool = CadetListener.start();

    /**
     * The throws clause covers the field initializers, whose checked exceptions Java lets through
     * only when every constructor declares them.
     */
    public CadetElectionTest() throws Exception {
    }

    @After
    public void stopTool() {
        tool.stop();
    }

    /** Switches the agent on as the app does. */
    private void startAgent() throws Exception {
        AppHost.setUpDevice("US");
        AppHost.switchAgentOn();
    }

    /** Sets the agent's user settings (key, value, ...) as a diagnostics user does, enable last. */
    private void setCadet(String... keysAndValues) {
        UserSettings settings = new UserSettings(app);
        // Reading first keeps the stored settings as the base that the new pairs are added to.
        settings.readData();
        // Arguments are taken in pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            settings.setKeyValue(keysAndValues[i], keysAndValues[i + 1]);
        }
        settings.flush();
        // Lets the agent react to the flushed settings before the caller checks the link or
        // submits.
        AppHost.settle();
    }

    private void keep(int brightness) {
        UI38 metric = new UI38();
        // The cast keeps only the low eight bits, so a value above 127 arrives negative. The one
        // byte is the whole payload the tool receives.
        metric.ucScrnBrightLvl = (byte) brightness;
        IQService.getLocalClient().submitMetric(metric);
        AppHost.settle();
    }

    private String linkState() {
        ServiceStatus status = new ServiceStatus(app);
        status.readData();
        // A new store is read on each call, so the value is whatever the agent last wrote.
        return status.getValue(ServiceStatus.SERIAL_KEY);
    }

    @Test
    public void activeCadetTapStreamsKeptMetricsToTheToolAndShowsTheLinkConnected() throws Exception {
        startAgent();
        // Active mode with the tool's own port: the agent sends to the tool without first hearing
        // from it.
        setCadet(UserSettings.CADET_CONNECTION_TYPE_KEY, UserSettings.ACTIVE,
                UserSettings.CADET_PORT_KEY, String.valueOf(tool.port()), UserSettings.CADET_KEY, UserSettings.ENABLE);
        keep(42);

        MetricCollector.Record record = tool.next();
        assertEquals("UI38", record.id);
        assertArrayEquals(new byte[] {42}, record.payload);
        assertEquals(ServiceStatus.CONNECTED, linkState());
    }

    @Test
    public void passiveCadetTapWaitsForTheToolThenStreamsToItUntilSwitchedOff() throws Exception {
        startAgent();
        int port;
        // Opening and closing a socket yields a port number nothing holds, which the agent is then
        // told to wait on.
        try (DatagramSocket free = new DatagramSocket()) {
            port = free.getLocalPort();
        }
        setCadet(UserSettings.CADET_PORT_KEY, String.valueOf(port), UserSettings.CADET_KEY, UserSettings.ENABLE);
        keep(1); // no tool known yet: nothing to stream to
        assertEquals(ServiceStatus.CONNECTING, linkState());

        // The tool's hello to that port is what gives the agent somewhere to stream.
        tool.hello(port);
        keep(2);
        assertArrayEquals(new byte[] {2}, tool.next().payload);
        assertEquals(ServiceStatus.CONNECTED, linkState());

        setCadet(UserSettings.CADET_KEY, UserSettings.DISABLE);
        assertEquals(ServiceStatus.DISCONNECTED, linkState());
    }

    @Test
    public void splashScreenStartsTheElectionThatALoneEnabledAgentWins() throws Exception {
        AppHost.setUpDevice("US");
        EnableStore enable = new EnableStore(app);
        // Enabled before the splash runs, so starting the splash leads to the service and its
        // election.
        enable.setKeyValue(EnableStore.ENABLE_KEY, EnableStore.YES);
        enable.flush();
        // Taken before the splash so the stored last-run time can be bounded on both sides.
        long before = System.currentTimeMillis();
        Robolectric.buildActivity(SplashScreen.class,
                new Intent(Intent.ACTION_MAIN).setClass(app, SplashScreen.class)).setup();
        AppHost.settle();

        assertNotNull(IQService.getInstance());
        ElectionStore election = new ElectionStore(app);
        election.readData();
        // The store holds the time as decimal milliseconds; a missing value fails here in
        // parseLong.
        long lastRun = Long.parseLong(election.getValue(ElectionStore.LAST_RUN_KEY));
        assertTrue(lastRun >= before && lastRun <= System.currentTimeMillis());
    }

    @Test
    public void showMessageShowsTheNoticeWithLogoAndOpensTheAppFromItsButton() throws Exception {
        ShowMessage message = Robolectric.buildActivity(ShowMessage.class, new Intent(ShowMessage.SHOW_MESSAGE_ACTION)
                .putExtra("title", "Meter notice").putExtra("message", "The meter was updated.")).setup().get();
        String screen = AppHost.screen(message);
        // Passing the rendered screen as the assertion message shows it whenever the text is not
        // found.
        assertTrue(screen, screen.contains("Meter notice\nThe meter was updated.\n(OK)"));
        ViewGroup top = (ViewGroup) ((ViewGroup) message.findViewById(android.R.id.content)).getChildAt(0);
        // Walks fixed first children down from the content view to the logo, so any change to the
        // notice's layout nesting breaks this cast chain.
        ImageView logo = (ImageView) ((ViewGroup) ((ViewGroup) top.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.mpmlogo_settings, shadowOf(logo.getDrawable()).getCreatedFromResId());

        AppHost.tap(message, "OK");
        // The OK button opens the app's main activity and finishes the notice.
        assertEquals(EMMpmActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        assertTrue(message.isFinishing());
    }

    // Mends

    @Test
    public void aBetterAgentElsewhereShutsOursDownAndRemovingThatAppBringsOursBack() throws Exception {
        startAgent();
        BullyToken better = new BullyToken(System.currentTimeMillis(), 10099, "com.example.otheragent");
        // Stamped with the current time and uid 10099, the uid the removal broadcast later
        // carries.
        better.updateCredentials();
        Thread.sleep(2); // the other app's broadcast takes time to arrive; a token stamped this millisecond is refused
        app.sendBroadcast(new Intent("com.ralvetor.mobile_performance.ELECTION").putExtras(better.toBundle()));
        AppHost.settle();
        // No service instance means our agent lost and stopped.
        assertNull(IQService.getInstance());

        Thread.sleep(600); // the other app is removed later than the election's half second after a loss
        // The removal names the winning token's package and carries its uid, 10099.
        AppHost.systemBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.otheragent"))
                .putExtra(Intent.EXTRA_UID, 10099));
        AppHost.settle();
        // The instance is back: the agent started again once the winner's app was gone.
        assertNotNull(IQService.getInstance());
    }

    @Test
    public void electionRescheduledAfterAnExpiredTokenLetsTheCpuSleepWhenTheMeterWasSwitchedOffMeanwhile() throws Exception {
        startAgent();
        BullyToken expired = new BullyToken(0, 10099, "com.example.otheragent"); // never stamped
        app.sendBroadcast(new Intent("com.ralvetor.mobile_performance.ELECTION").putExtras(expired.toBundle()));
        AppHost.idle();
        // mWakeLock is read as a static field, hence get(null); renaming that field breaks the
        // test.
        Field field = Election.class.getDeclaredField("mWakeLock");
        field.setAccessible(true);
        PowerManager.WakeLock lock = (PowerManager.WakeLock) field.get(null);
        // Polls every 10 ms for at most 500 rounds, about five seconds, because the election
        // thread takes the lock on its own schedule.
        for (int wait = 0; wait < 500 && !lock.isHeld(); wait++) {
            Thread.sleep(10); // the election thread holds the CPU awake until the new election is due
        }
        assertTrue(lock.isHeld());

        // Switches the meter off through the toggle broadcast while the rescheduled election is
        // still pending.
        app.sendBroadcast(new Intent("com.ralvetor.mobile_performance.ENABLETOGGLE").putExtra("GARVATEC_Enable", "No"));
        AppHost.settle(); // the new election comes due
        assertFalse(lock.isHeld());
    }
}
