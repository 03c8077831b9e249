/*
 * Robolectric tests that drive the registered app through its help screens, quick-help form,
 * invite row and connection-error view by tapping and typing visible text through AppHost. They
 * then check the current view on the activity's view stack, the text on screen, the intents
 * started and the calls AppHost.backend recorded. The @Before step registers a device first, so
 * every test begins on the home screen with an account the backend knows. The helpers build on one
 * another: askQuickHelp opens help through tapHelp, reads the drawn code through shownCode and
 * ends with settle, so assertions see the outcome of Send.
 */
package com.lannelix.mpm;

import static com.lannelix.mpm.RedeemHistoryHelpTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMEmailSupportView;
import com.garvatec.core.view.EMErrorView;
import com.garvatec.core.view.EMGetQuickHelpStatusView;
import com.garvatec.core.view.EMGetQuickHelpView;
import com.garvatec.core.view.EMHelpTopicView;
import com.garvatec.core.view.EMTOSView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The help menu and its screens, quick help, the invite row and the error view's 'try again'. */
@RunWith(RobolectricTestRunner.class)
public class HelpInviteErrorTest {

    private EMMpmActivity activity;

    @Before
    public void register() throws Exception {
        // Each test gets its own newly registered activity; the try-again test later replaces it
        // with a relaunched one.
        activity = AppHost.registerUs();
    }

    /** Taps the help item of the options menu that the current screen puts in the action bar. */
    private void tapHelp() {
        AppHost.tap(activity, activity.getString(R.string.help_title));
    }

    /**
     * help_questions and help_answers are read at the same index, so the topic test relies on the
     * two arrays being parallel.
     */
    private String question(int index) {
        return activity.getResources().getStringArray(R.array.help_questions)[index];
    }

    private void assertShows(String expected) {
        // The whole screen text doubles as the failure message, so a failed check prints what was
        // actually shown.
        String screen = AppHost.screen(activity);
        assertTrue(screen, screen.contains(expected));
    }

    /** Quick help from the help menu, filled in as the user would (a null code: the one shown), then Send. */
    private void askQuickHelp(int topic, String email, String code) throws Exception {
        tapHelp();
        AppHost.tap(activity, activity.getString(R.string.get_quick_help));
        // The code is read only after the quick-help screen is open, since the security code view
        // lives there. The lower-cased form is typed, so a successful send also shows the code
        // check ignores case. An empty string is kept as typed, unlike null, which means the shown
        // code.
        code = code != null ? code : shownCode().toLowerCase();
        AppHost.select(activity, "customer_support_topics",
                activity.getResources().getStringArray(R.array.customer_support_topics)[topic]);
        AppHost.type(activity, "email", email);
        AppHost.type(activity, "security_code_text", code);
        AppHost.tap(activity, text(activity, R.id.send_support_request_button));
        // Send goes to the backend, so settle runs before callers look at the screen or the
        // recorded calls.
        AppHost.settle();
    }

    /** The code the security code view draws, as the user reads it off the screen. */
    private String shownCode() throws Exception {
        return AppHost.shownCode(activity.findViewById(R.id.security_code_view));
    }

    @Test
    public void helpMenuLeadsToATopicsAnswerEmailSupportAndTerms() {
        tapHelp();
        AppHost.tap(activity, question(1));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMHelpTopicView);
        assertEquals(question(1), text(activity, R.id.help_question_text));
        assertEquals(activity.getResources().getStringArray(R.array.help_answers)[1], text(activity, R.id.help_answer_text));

        AppHost.run(activity, "back");
        AppHost.tap(activity, activity.getString(R.string.email_customer_support));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMEmailSupportView);
        AppHost.run(activity, "back");
        AppHost.tap(activity, activity.getString(R.string.tos_title));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMTOSView);
    }

    @Test
    public void quickHelpSendsTopicAndEmailThenShowsRequestSent() throws Exception {
        // Topic index 2 must reach the backend as the code STUCK_IN_REFRESH, and null makes
        // askQuickHelp type the code that is shown.
        askQuickHelp(2, "ann@example.com", null);

        assertTrue(activity.getViewStack().getCurrentView() instanceof EMGetQuickHelpStatusView);
        assertShows(activity.getString(R.string.support_request_sent));
        Map<String, String> request = AppHost.backend.calls("request_customer_support").get(0);
        assertEquals("STUCK_IN_REFRESH", request.get("topic_code"));
        assertEquals("ann@example.com", request.get("email"));
    }

    @Test
    public void quickHelpRefusesNoTopicABadEmailAMissingCodeAndAWrongCode() throws Exception {
        // Each row is topic index, email, code (null for the shown one) and the expected message;
        // index 0 is the entry that counts as no topic, and each row breaks exactly one rule.
        String[][] cases = {
                {"0", "ann@example.com", null, activity.getString(R.string.please_choose_topic)},
                {"1", "ann.example.com", null, activity.getString(R.string.email_not_valid)},
                {"1", "ann@example.com", "", activity.getString(R.string.security_code_is_required)},
                {"1", "ann@example.com", "W0RONG", activity.getString(R.string.security_code_did_not_match)}};
        for (String[] c : cases) {
            askQuickHelp(Integer.parseInt(c[0]), c[1], c[2]);
            assertShows(c[3]);
            assertTrue(activity.getViewStack().getCurrentView() instanceof EMGetQuickHelpView);
            // Dismissing the message and going back twice undoes the help and quick-help taps, so
            // the next row starts from the same screen as the first.
            AppHost.dialog().dismiss();
            AppHost.run(activity, "back");
            AppHost.run(activity, "back");
        }
        // No row may reach the backend, so every check has to run before a request is sent.
        assertTrue(AppHost.backend.calls("request_customer_support").isEmpty());
    }

    @Test
    public void inviteNowWithoutTheInvitesAppOffersItFromGooglePlay() {
        // Nothing is installed to handle the invites action here, so Invite now shows the install
        // prompt instead of handing off.
        AppHost.tap(activity, text(activity, R.id.invite_button));
        AppHost.tap(activity, activity.getString(R.string.invite_now));
        assertShows(activity.getString(R.string.invite_install_google_play));

        AppHost.tap(activity, activity.getString(R.string.invite_goto_google_play));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.lannelix.invites", store.getDataString());
    }

    @Test
    public void inviteNowHandsTheAccountToTheInvitesApp() {
        // Registering a component for the invites action lets the app find a handler, so it starts
        // that activity instead of showing the install prompt.
        AppHost.installActivity(new ComponentName("com.lannelix.invites", "com.lannelix.invites.InviteActivity"),
                new IntentFilter("com.lannelix.invites.feature"));

        AppHost.tap(activity, text(activity, R.id.invite_button));
        AppHost.tap(activity, activity.getString(R.string.invite_now));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.lannelix.invites.feature", sent.getAction());
        assertEquals("com.lannelix.invites", sent.getPackage());
        // The handoff carries this device's id and token as they stand after registration, so the
        // other app acts for the same account.
        assertEquals(activity.getUserDevice().getUserDeviceId(), sent.getStringExtra("KEY_USERID"));
        assertEquals(activity.getUserDevice().getToken(), sent.getStringExtra("KEY_TOKEN"));
        assertEquals("500", sent.getStringExtra("KEY_INVITE_REWARD_AMOUNT"));
        assertTrue(sent.getBooleanExtra("KEY_INVITE_NOW", false));
    }

    @Test
    public void tryAgainAfterAFailedSyncSyncsAndShowsHome() {
        // The server cannot be reached when the app starts: the base-URL setting points at a closed port.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
        // commit writes synchronously, so the unreachable URL is in place before launch reads it.
        prefs.edit().putString("CONFIG_BASE_URL", "http://127.0.0.1:1/").commit();
        // Counting syncs first lets the final check require exactly one more: the retry's, with
        // none from the failed start.
        int syncs = AppHost.backend.calls("sync").size();
        activity = AppHost.launch();
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMErrorView);
        assertEquals(activity.getString(R.string.we_are_having_trouble_connecting), text(activity, R.id.errorMsg));

        // The working URL is restored before Try again, so only the retry can reach the backend.
        prefs.edit().putString("CONFIG_BASE_URL", AppHost.backend.url()).commit();
        AppHost.tap(activity, text(activity, R.id.tryAgainButton));
        AppHost.settle();
        assertEquals(syncs + 1, AppHost.backend.calls("sync").size());
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMCoreRootView);
        assertEquals(String.valueOf(AppHost.backend.accounts().get(0).balance), text(activity, R.id.balance_in_currency));
    }
}
