/*
 * Robolectric tests that drive the app as a user would. Each test registers through AppHost, then
 * taps buttons or sends system broadcasts, and calls AppHost.settle to let queued work finish. It
 * then checks the IQService instance, the screen, the backend's logged calls and the collector's
 * records. The activity field is set by register and used by every later tap and view lookup.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMGetQuickHelpView;
import com.ralvetor.mobile_performance.client.metrics.ui.UI38;
import com.ralvetor.mobile_performance.client.metrics.ui.UI4B;
import com.ralvetor.mobile_performance.service.IQService;

import backend.MetricCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The metering agent as the app switches it on and off and has it upload, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AgentTest {

    private EMMpmActivity activity;

    /** Registers through the US survey; registering switches the meter on. */
    private String register() throws Exception {
        activity = AppHost.registerUs();
        // Returns the device id that backend setters such as setTriggerUpload and setActiveStatus
        // are keyed by.
        return activity.getUserDevice().getUserDeviceId();
    }

    @Test
    public void meterButtonStopsThenStartsTheAgentAndTheBackendHearsOfIt() throws Exception {
        register();
        assertNotNull(IQService.getInstance());

        AppHost.tap(activity, "agent_button");
        // Checked before settle, while the stop is still pending and the progress message shows.
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.stopping_meter)));
        AppHost.settle();
        assertNull(IQService.getInstance());
        assertEquals("STOPPED", text(R.id.active_status));
        assertEquals(1, AppHost.backend.calls("log_agent_stopped").size());
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMCoreRootView);

        AppHost.tap(activity, "agent_button");
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.starting_meter)));
        AppHost.settle();
        assertNotNull(IQService.getInstance());
        assertEquals("RUNNING", text(R.id.active_status));
        // Two running logs: one from the start at registration and one from this restart.
        assertEquals(2, AppHost.backend.calls("log_agent_running").size());
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMCoreRootView);
    }

    @Test
    public void appInstalledAfterTheMeterIsSwitchedOffAndOnIsReported() throws Exception {
        register();
        AppHost.tap(activity, "agent_button");
        AppHost.settle();
        // The game arrives only after an off-and-on cycle, so what is tested is the restarted
        // agent's watching for installs.
        AppHost.tap(activity, "agent_button");
        AppHost.settle();
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        // The test sends PACKAGE_ADDED itself, with the package URI, after installing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        AppHost.settle();

        assertEquals(1, gameUi4b(AppHost.uploadKept()));
        AppHost.collector.queueQuery(UI4B.ID, new byte[0]); // the server asks for the apps seen
        // The upload right after queueing is not counted; the one after it must hold two UI4B
        // records naming the game.
        AppHost.uploadKept();
        assertEquals(2, gameUi4b(AppHost.uploadKept()));
    }

    private static long gameUi4b(List<MetricCollector.Record> records) {
        // Decodes each payload with the platform charset and matches the package name as a
        // substring.
        return records.stream().filter(r -> r.id.equals("UI4B") && new String(r.payload).contains("com.example.game")).count();
    }

    @Test
    public void syncAskingForUploadSendsTheKeptMetricsToTheCollectorAndLogsTheResult() throws Exception {
        String id = register();
        UI38 brightness = new UI38();
        brightness.ucScrnBrightLvl = 42;
        IQService.getLocalClient().submitMetric(brightness);

        // With this flag set, the sync tap leads to an upload.
        AppHost.backend.setTriggerUpload(id, true);
        AppHost.tap(activity, "sync_button");
        AppHost.settle();

        List<MetricCollector.Record> records = AppHost.collector.records();
        MetricCollector.Record last = records.get(records.size() - 1);
        assertEquals("UI38", last.id);
        assertArrayEquals(new byte[] {42}, last.payload);
        Map<String, String> logged = AppHost.backend.calls("log_metric_action").get(0);
        // The count includes records uploaded before this sync, since it is the size of the
        // collector's whole list.
        assertEquals("OK " + records.size() + " records", logged.get("result"));
        assertEquals(String.valueOf(EMAHE9.ID), logged.get("metric_id"));
    }

    @Test
    public void uploadWithNothingKeptSaysSo() throws Exception {
        String id = register();
        // what the sources kept at start goes first
        int uploaded = AppHost.uploadKept().size();
        AppHost.backend.setTriggerUpload(id, true);
        AppHost.tap(activity, "sync_button");
        AppHost.settle();

        // No new record may reach the collector.
        assertEquals(uploaded, AppHost.collector.records().size());
        List<Map<String, String>> logged = AppHost.backend.calls("log_metric_action");
        // The latest log entry, not the first, is the one for this sync.
        assertEquals("NO_DATA", logged.get(logged.size() - 1).get("result"));
    }

    @Test
    public void bootAndTheAppsStartRestartTheEnabledAgent() throws Exception {
        register();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppHost.settle();
        assertNull(IQService.getInstance());

        // Addressed to EMStartTimerReceiver directly, so only that receiver handles the boot.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setClass(RuntimeEnvironment.getApplication(), EMStartTimerReceiver.class));
        AppHost.settle();
        assertNotNull(IQService.getInstance());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        AppHost.settle();
        // After another shutdown, launching the app alone must bring the agent back.
        AppHost.launch();
        assertNotNull(IQService.getInstance());
    }

    @Test
    public void inactiveAccountWithTheMeterRunningAsksToReactivateAndOpensQuickHelp() throws Exception {
        String id = register();
        // "0" marks the account inactive for the next sync.
        AppHost.backend.setActiveStatus(id, "0");
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.please_reactivate_account)));

        // Tapped by its visible text, taken from the same string resource.
        AppHost.tap(activity, activity.getString(R.string.go_to_quick_help));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMGetQuickHelpView);
        assertNotNull(activity.findViewById(R.id.customer_support_topics));
        assertEquals(ActionBar.NAVIGATION_MODE_STANDARD, activity.getSupportActionBar().getNavigationMode());
    }

    private String text(int id) {
        // Throws if the id is not in the current layout, since findViewById then returns null.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
