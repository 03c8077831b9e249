/*
 * Exercises the app's background paths end to end under Robolectric. Each test registers a user
 * through AppHost, then triggers one job: a fired alarm, an ACRA crash, a referrer broadcast, a
 * survey log intent or a config profile. It lets the queued work run with AppHost.settle or idle,
 * then reads back what the fake RewardsBackend recorded under each call name. The backend's call
 * lists and the application's queue of started activities carry over from registration, so the
 * tests take counts or empty the queue before the trigger.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garvatec.config.EMConfigConstants;
import com.garvatec.config.EMConfigSettings;

import backend.RewardsBackend;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** The app's jobs that run with no screen: the sync alarm, crash reports, the install referrer, survey logging. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * The shadow of this application holds the queue of started activity intents that the alarm
     * test drains and then reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void syncAlarmAfterTheUserLeftSyncsUploadsAndShowsTheRewardReminder() throws Exception {
        EMMpmActivity activity = AppHost.registerUs();
        String id = activity.getUserDevice().getUserDeviceId();
        RewardsBackend.ActionItem item = new RewardsBackend.ActionItem();
        item.id = "r-alarm";
        item.type = "SURVEY";
        item.amountInCurrency = "50";
        AppHost.backend.addActionItem(item, null);
        RewardsBackend.PopupSurvey popup = new RewardsBackend.PopupSurvey();
        popup.rewardType = "SURVEY";
        popup.rewardId = item.id;
        // The reward the backend is told to show names the action item added above, so the
        // reminder can carry that item's id.
        AppHost.backend.setShowReward(id, popup);
        AppHost.backend.setTriggerUpload(id, true);
        AppHost.run(activity, "back");
        // Counted before the alarm, so the later check needs exactly one more sync, whatever syncs
        // registration and leaving caused.
        int syncs = AppHost.backend.calls("sync").size();
        // Each getNextStartedActivity call pops one intent, so this loop empties the queue and the
        // next popped intent is one the alarm started.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the app started while in use
        }

        AppHost.fireNextAlarm();

        assertEquals(syncs + 1, AppHost.backend.calls("sync").size());
        // Indexes count from the first log_metric_action call of the whole test, so these checks
        // rely on none being logged before the alarm. Entry 0 is the triggered upload being
        // initiated and entry 1 names the EMAHE9 metric.
        List<Map<String, String>> metricLogs = AppHost.backend.calls("log_metric_action");
        assertEquals("SERVICE_TRIGGERED_UPLOAD", metricLogs.get(0).get("action"));
        assertEquals("INITIATED", metricLogs.get(0).get("result"));
        assertEquals(String.valueOf(EMAHE9.ID), metricLogs.get(1).get("metric_id"));
        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(EMNotificationReminder.class.getName(), reminder.getComponent().getClassName());
        assertEquals(item.id, reminder.getStringExtra("EXTRA_SHOW_REWARD"));
    }

    @Test
    public void crashIsReportedToTheBackendWithTheFieldsTheSenderPicks() throws Exception {
        String id = AppHost.registerUs().getUserDevice().getUserDeviceId();
        AppHost.startCrashReports();
        // what the uncaught-exception handler ACRA puts in place does with a crash
        ACRA.getErrorReporter().handleException(new IllegalStateException("boom"));
        // Waits for every ACRA sender thread, matched by class name, so the report has reached the
        // backend before it is read; a thread of another class name is not waited for.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("org.acra.SendWorker")) {
                thread.join();
            }
        }
        AppHost.settle();

        Map<String, String> crash = AppHost.backend.calls("log_crash").get(0);
        assertTrue(crash.get("STACK_TRACE").startsWith("java.lang.IllegalStateException: boom"));
        assertTrue(crash.containsKey("USER_CRASH_DATE"));
        assertEquals(id, crash.get("EM_USER_DEVICE_ID"));
        // The device id is expected twice: under the report's own field and under the backend's
        // usual key.
        assertEquals(id, crash.get("user_device_id"));
    }

    @Test
    public void installReferrerIsKeptAndSentAtRegister() throws Exception {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=invite"));
        // Lets the referrer receiver run before registration, so the value is already stored when
        // the register call is built.
        AppHost.idle();
        AppHost.registerUs();
        assertEquals("utm_source=invite", AppHost.backend.accounts().get(0).registration.get("referrer"));
    }

    @Test
    public void surveyActionFromTheAgentsSurveyIsLogged() throws Exception {
        String id = AppHost.registerUs().getUserDevice().getUserDeviceId();
        // as Html5Activity reports a finished survey
        app.startService(new Intent(app, EMLoggerService.class)
                .putExtra("questionnaire_id", EMLoggerService.getSurveyName("q_initial")).putExtra("action", "done"));
        AppHost.settle();

        Map<String, String> logged = AppHost.backend.calls("log_survey_action").get(0);
        assertEquals("mobile_initial_survey", logged.get("questionnaire_id"));
        assertEquals("done", logged.get("action"));
        assertEquals(id, logged.get("user_device_id"));
    }

    @Test
    public void debugConfigPakProfileGivesCountryPk() throws Exception {
        AppHost.setUpDevice("US");
        EMMpmActivity activity = AppHost.launch();
        // The device was set up as US, so PK can only come from the PAK profile written here.
        new EMConfigSettings(activity).setProfileConfig(activity, EMConfigConstants.PROFILE_PAK);
        assertEquals("PK", EMMpmUserDevice.create(activity).getCountryCode());
    }

    @Test
    public void lowercaseCountryCodeGetsItsProfileAndRewardMode() {
        // Lower-case country codes still resolve: us gives the USA profile file and fr gives
        // reward mode 1.
        assertEquals(EMMpmConstant.CIQ_PROFILE_FILENAME_USA, EMAppConfig.getDefaultProfile("us"));
        assertEquals(1, EMAppConfig.getEMRewardMode("fr"));
    }
}
