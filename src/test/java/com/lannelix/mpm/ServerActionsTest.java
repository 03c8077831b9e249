/*
 * Tests what the app does with each popup the backend returns on sync, and where the popup's
 * buttons lead. Setup registers the device and offers one action item on the backend under REWARD.
 * Each test then has serverSends queue a popup for this device's id and taps sync. After the app
 * settles, the test checks the last log_client_message text, the open dialog, the view stack and
 * the intents the app started. started() drains Robolectric's queue of started activities, so each
 * call sees only what was started since the previous call.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMRewardDescView;

import backend.RewardsBackend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Popups and reminders a sync's showRewardData asks for, and where their buttons lead. */
@RunWith(RobolectricTestRunner.class)
public class ServerActionsTest {

    /**
     * The same id goes on the offered action item and on every popup, so a reward popup points at
     * that item, whose texts later show in the description view.
     */
    private static final String REWARD = "r-popup";

    private EMMpmActivity activity;
    private String id;

    @Before
    public void registerWithARewardOnOffer() throws Exception {
        // Registration runs its own sync before any popup is queued;
        // syncWithoutPopupDoesNothing... relies on the log message that sync left.
        activity = AppHost.registerUs();
        // The device id addresses setShowReward, both when queuing popups and when clearing them
        // with null.
        id = activity.getUserDevice().getUserDeviceId();
        // shortText and longText are the values the description view is expected to show as
        // reward_name and reward_desc after the popup leads there.
        RewardsBackend.ActionItem item = new RewardsBackend.ActionItem();
        item.id = REWARD;
        item.type = "SURVEY";
        item.shortText = "Popup Reward";
        item.longText = "A reward the server points at.";
        item.amountInCurrency = "75";
        item.page = "form";
        AppHost.backend.addActionItem(item, null);
    }

    @Test
    public void rewardPopupFromSyncLetsStartOpensThatRewardsDescription() {
        // A reward popup has no message key; its HTML text is what the dialog on the home screen
        // is expected to contain.
        serverSends("SURVEY", "", "Earn 75 points now");
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        assertTrue(AppHost.screen(activity).contains("Earn 75 points now"));
        assertEquals("SYNC_ACTION_SHOW_REWARD_APP", lastLog());

        // Buttons are found by their visible text, so the string resource is looked up rather than
        // written out.
        AppHost.tap(activity, activity.getString(R.string.lets_start));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMRewardDescView);
        assertEquals("Popup Reward", text(activity, R.id.reward_name));
        assertEquals("A reward the server points at.", text(activity, R.id.reward_desc));
    }

    @Test
    public void messageFromSyncShowsTheReminderWhoseOkReturnsToTheApp() {
        // A NOTIFICATION popup with the direct-to-app key is handled by starting
        // EMNotificationReminder, not by a dialog on the home screen.
        serverSends("NOTIFICATION", "CLIENT_NOTIFICATION_DIRECT_TO_APP", "See what's new");
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        assertEquals("SYNC_ACTION_SHOW_MSG_APP", lastLog());

        Activity reminder = reminder(started());
        assertEquals("See what's new", text(reminder, R.id.popup_title));
        AppHost.tap(reminder, reminder.getString(R.string.popup_ok));
        assertTrue(reminder.isFinishing());
        // The reminder's OK starts the main activity again and finishes itself.
        assertEquals(EMMpmActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void updateNoticeFromSyncShowsTheUpgradeDialogWhoseOkOpensTheStoreListing() {
        serverSends("NOTIFICATION", "CLIENT_NOTIFICATION_UPDATE_APP", "");
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.upgrade_required)));

        AppHost.tap(activity, activity.getString(android.R.string.ok));
        Intent store = started();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void rewardPopupArrivingAfterTheUserLeftShowsTheReminderWhoseOkOpensTheAppOnThatRewardOnce() {
        serverSends("SURVEY", "", "");
        syncThenLeave();
        // Clears the server's popup after the background sync has taken it, so the later sync in
        // this test returns none. The final check then shows the reward was opened only once and
        // not again from state the app kept.
        AppHost.backend.setShowReward(id, null);
        assertEquals("SYNC_ACTION_SHOW_REWARD_BACKGROUND", lastLog());
        Activity reminder = reminder(started());
        assertEquals(activity.getString(R.string.reward_available_msg), text(reminder, R.id.popup_title));

        AppHost.tap(reminder, reminder.getString(R.string.popup_ok));
        // Builds the main activity from the intent the reminder's OK started, as the system would,
        // so any reward id carried in that intent reaches it.
        activity = Robolectric.buildActivity(EMMpmActivity.class, started()).setup().get();
        AppHost.settle();
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMRewardDescView);
        assertEquals("Popup Reward", text(activity, R.id.reward_name));

        // Back leaves the description view before syncing again, so the root view is what stays if
        // nothing reopens the reward.
        AppHost.run(activity, "back");
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMCoreRootView);
    }

    @Test
    public void messagesArrivingAfterTheUserLeftGetTheirKeysDefaultTextAndUpdateOkOpensTheStore() {
        serverSends("NOTIFICATION", "CLIENT_NOTIFICATION_DIRECT_TO_APP", "");
        syncThenLeave();
        assertEquals("SYNC_ACTION_SHOW_MSG_BACKGROUND", lastLog());
        Activity reminder = reminder(started());
        // With an empty messageHtml, the reminder's title falls back to the app's own text for the
        // message key.
        assertEquals(activity.getString(R.string.direct_to_app_msg), text(reminder, R.id.popup_title));

        // Clears the first popup before relaunching, so only the update notice queued next is
        // pending.
        AppHost.backend.setShowReward(id, null);
        activity = AppHost.launch();
        serverSends("NOTIFICATION", "CLIENT_NOTIFICATION_UPDATE_APP", "");
        syncThenLeave();
        reminder = reminder(started());
        assertEquals(activity.getString(R.string.upgrade_required), text(reminder, R.id.popup_title));
        AppHost.tap(reminder, reminder.getString(R.string.popup_ok));
        assertEquals("market://details?id=" + activity.getPackageName(), started().getDataString());
    }

    @Test
    public void syncWithoutPopupDoesNothingAndANotificationTypeInAnyCaseIsAMessageNotAReward() {
        // No popup has been queued yet, so this log message comes from the sync that registration
        // ran.
        assertEquals("SYNC_ACTION_NOTHING_APP", lastLog());
        assertNull(AppHost.dialog());
        assertNull(started());

        // The type is lowercase here; the test expects it to be treated as a message all the same,
        // starting the reminder rather than a reward dialog.
        serverSends("notification", "CLIENT_NOTIFICATION_DIRECT_TO_APP", "Hello");
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        assertNull(AppHost.dialog());
        assertEquals(EMNotificationReminder.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void rewardPopupNotNowStaysHomeAndDropsThePendingReward() {
        serverSends("SURVEY", "", "Earn 75 points now");
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        AppHost.tap(activity, activity.getString(R.string.not_now));
        assertNull(AppHost.dialog());
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMCoreRootView);
        // Not now clears the pending reward id to an empty string, not to null.
        assertEquals("", activity.getUserDevice().getShowRewardId());
    }

    /**
     * Each call sets the single popup the backend returns for this device on its next sync.
     */
    private void serverSends(String type, String messageKey, String messageHtml) {
        RewardsBackend.PopupSurvey popup = new RewardsBackend.PopupSurvey();
        popup.rewardType = type;
        popup.rewardId = REWARD;
        popup.messageKey = messageKey;
        popup.messageHtml = messageHtml;
        AppHost.backend.setShowReward(id, popup);
    }

    /** Taps sync and leaves the app (back on the home screen) before the sync's answer comes. */
    private void syncThenLeave() {
        // Back runs before settle, so the sync's answer is handled only after the app has left the
        // foreground; this is what makes the app log the BACKGROUND variants.
        AppHost.tap(activity, "sync_button");
        AppHost.run(activity, "back");
        AppHost.settle();
    }

    /** The activity the app started last, if any since the last call. */
    private static Intent started() {
        Intent last = null;
        // Reads the queue until it is empty and keeps only the last intent, so it returns null
        // when nothing was started, and intents read here are gone for later calls.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = next;
        }
        return last;
    }

    /** The reminder the app started, brought up as the system would. */
    private static Activity reminder(Intent intent) {
        // Fails with a NullPointerException rather than an assertion message when intent is null,
        // that is when nothing was started.
        assertEquals(EMNotificationReminder.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EMNotificationReminder.class, intent).setup().get();
    }

    private static String lastLog() {
        List<Map<String, String>> logs = AppHost.backend.calls("log_client_message");
        // Throws IndexOutOfBoundsException if no log call has been recorded yet, because size() -
        // 1 is then -1.
        return logs.get(logs.size() - 1).get("message");
    }

    private static String text(Activity activity, int id) {
        // Assumes the view exists and is a TextView; a missing id gives a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
