/*
 * Robolectric tests of reward forms: a registered device opens a reward from the Rewards tab,
 * steps through its pages with Next and finishes. The submit call recorded by AppHost.backend is
 * then read back by parsing its form_json with Gson. Built-in rewards come from the backend as
 * they are, while registerWithFormReward adds a custom reward with chosen elements and syncs so
 * the app lists it. The checks cover each page kind, page validation, the web form and its outside
 * links, a form the server turns back, and checkbox answers.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import com.garvatec.core.view.EMFormStatusView;
import com.garvatec.core.view.form.EMFormTextView;
import com.google.gson.Gson;

import backend.RewardsBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Rewards tab → a reward → its form, page by page → Finish, against the rewards backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RewardFormTest {

    private EMMpmActivity activity;

    /** A fresh US device registered through the pre-register survey. */
    private void register() throws Exception {
        activity = AppHost.registerUs();
    }

    /** Opens the reward with this name from the Rewards tab and taps Next. */
    private void openReward(String name) {
        // Tab label 1 is the Rewards tab; Next leaves the reward's description for its form, and
        // settle lets the form load.
        AppHost.tap(activity, activity.getResources().getStringArray(R.array.tab_labels)[1]);
        AppHost.tap(activity, name);
        AppHost.tap(activity, activity.getString(R.string.next));
        AppHost.settle();
    }

    /** Registers, then has the stand-in offer a 50-point reward with a form of these elements, and syncs. */
    private void registerWithFormReward(String id, String name, RewardsBackend.FormElement... elements) throws Exception {
        RewardsBackend.ActionItem item = new RewardsBackend.ActionItem();
        item.id = id;
        item.type = "SURVEY";
        item.shortText = name;
        item.amountInCurrency = "50";
        item.page = "form";
        RewardsBackend.Form form = new RewardsBackend.Form();
        form.elements = List.of(elements);
        // The item is added after registering and appears in the app only after the sync tap, so
        // this order must be kept.
        register();
        AppHost.backend.addActionItem(item, form);
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
    }

    private static RewardsBackend.FormElement element(String id, String type, String label) {
        RewardsBackend.FormElement element = new RewardsBackend.FormElement();
        element.id = id;
        element.type = type;
        element.label = label;
        return element;
    }

    private void next() {
        AppHost.tap(activity, activity.getString(R.string.next));
    }

    /** The stand-in's profile survey: read-only, text, dropdown, checkbox list, rating and consent pages. */
    @Test
    public void everyPageKindThenFinishShowsStatusAndSyncShowsTheRewardInTheBalance() throws Exception {
        register();
        // The starting balance is read from the home tab so the final check can require exactly
        // 150 more.
        int before = Integer.parseInt(text(R.id.balance_in_currency));
        openReward("Profile Survey");
        String id = activity.getUserDevice().getUserDeviceId();
        // The first page is read-only and shows the member ID, which equals the device's user
        // device id.
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.form_read_only_we_already_know) + "\nMember ID\n" + id));
        next();
        next(); // the phone number the register sent was empty, so it is asked for, and is not mandatory
        AppHost.type(activity, "form_textBox", "3");
        next();
        AppHost.type(activity, "form_textBox", "12345");
        next();
        AppHost.select(activity, "form_spinner", "25-34");
        next();
        AppHost.tap(activity, "Email");
        AppHost.tap(activity, "Maps");
        next();
        AppHost.rate(activity, "form_rate", 4);
        next();
        AppHost.tap(activity, activity.getString(R.string.i_agree));
        next();
        // The review page lists each answer under its label before Finish.
        assertTrue(AppHost.screen(activity).contains("Your age\n25-34\n"));
        AppHost.tap(activity, activity.getString(R.string.finish));
        AppHost.settle();
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMFormStatusView);

        Map<String, String> sent = new HashMap<>();
        // The submitted form_json is parsed back into elements and mapped by id, to check what
        // each page sent.
        for (RewardsBackend.FormElement e : new Gson().fromJson(AppHost.backend.calls("submit").get(0).get("form_json"),
                RewardsBackend.Form.class).elements) {
            sent.put(e.id, e.value);
        }
        // Checkbox answers are each ticked choice followed by '|', in tick order; the rating is
        // sent as its number and the consent as YES.
        assertEquals(List.of("3", "12345", "25-34", "Email|Maps|", "4", "YES"), Arrays.asList(sent.get("household"),
                sent.get("zip"), sent.get("age_range"), sent.get("apps_used"), sent.get("satisfaction"), sent.get("consent")));
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        // Tab 0 is home, where the balance is drawn; the sync has already fetched the credit.
        AppHost.tap(activity, activity.getResources().getStringArray(R.array.tab_labels)[0]);
        assertEquals(String.valueOf(before + 150), text(R.id.balance_in_currency));
    }

    /** The web form's page reports through the app's "Android" JavaScript interface, on the WebView's own thread. */
    @Test
    public void webFormFinishedOnThePageSubmitsAndCreditsTheReward() throws Exception {
        register();
        openReward("Partner Survey");
        AppHost.webTap(activity, "Finish survey");
        // The completion message is checked before settle, so it must show while the submit is
        // under way.
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.websurvey_complete)));
        AppHost.settle();
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMFormStatusView);
        assertEquals(200, AppHost.backend.account(activity.getUserDevice().getUserDeviceId()).balance);
    }

    /** A link on the survey page to another site opens in the phone's browser; the survey page stays in the app's view. */
    @Test
    public void webFormLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        register();
        openReward("Partner Survey");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        // Installing an activity for https views gives the outside link a browser to start.
        AppHost.installActivity(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), web);
        WebView view = (WebView) activity.findViewById(R.id.webview);
        String survey = shadowOf(view).getLastLoadedUrl();

        // The WebViewClient is called directly, as the WebView would call it for a link; the last
        // loaded URL staying the survey's shows the page was not replaced.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/privacy");
        assertEquals(survey, shadowOf(view).getLastLoadedUrl());
        // The started intent is read from the application's shadow, not the activity's.
        assertEquals("https://example.com/privacy",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void mandatoryEmptyAndUnderTheMinimumEachShowTheirMessageAndStayOnThePage() throws Exception {
        register();
        openReward("Profile Survey");
        // Two Next taps pass the read-only page and the optional phone page to reach the household
        // page, whose label is kept to prove the page never changes.
        next();
        next();
        String label = text(R.id.form_element_label);
        next();
        assertTrue(AppHost.screen(activity).contains("Please enter a value."));
        AppHost.dialog().dismiss();
        assertEquals(label, text(R.id.form_element_label));

        // 0 fills the field but is under the minimum of 1, so a different message shows and the
        // page stays.
        AppHost.type(activity, "form_textBox", "0");
        next();
        assertTrue(AppHost.screen(activity).contains("The value you entered must be at least 1."));
        AppHost.dialog().dismiss();
        assertEquals(label, text(R.id.form_element_label));
    }

    /** The server turns the form back (FORM_SUBMIT_ERROR, with the form as data): the app shows it again to correct. */
    @Test
    public void formTheServerTurnsBackIsShownAgainWithItsAnswers() throws Exception {
        RewardsBackend.FormElement city = element("city", "TEXT", "Your city");
        RewardsBackend.FormElement ref = element("ref", "HIDDEN", null);
        ref.flags = List.of("MANDATORY"); // the app has no page for it, so it goes out empty
        registerWithFormReward("r-check", "Quick Check", city, ref);
        openReward("Quick Check");
        AppHost.type(activity, "form_textBox", "Springfield");
        next();
        AppHost.tap(activity, activity.getString(R.string.finish));
        AppHost.settle();

        // The turned-back form reopens on its text page with Springfield still in the box, and the
        // balance stays 0 because nothing was credited.
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMFormTextView);
        assertEquals("Springfield", text(R.id.form_textBox));
        assertEquals(0, AppHost.backend.account(activity.getUserDevice().getUserDeviceId()).balance);
    }

    /** Ticking "TV" after "Cable TV" adds it; its text is only the end of the other choice's. */
    @Test
    public void choiceWhoseTextEndsAnotherTickedChoiceIsAddedToTheAnswer() throws Exception {
        RewardsBackend.FormElement tv = element("tv", "CHECKBOX", "Which do you watch?");
        tv.choices = List.of("Cable TV", "TV");
        registerWithFormReward("r-tv", "TV Check", tv);
        openReward("TV Check");
        AppHost.tap(activity, "Cable TV");
        // The answer for Cable TV, 'Cable TV|', already ends in 'TV|', which is why this pair is
        // chosen: ticking TV must still add it, giving 'Cable TV|TV|'.
        AppHost.tap(activity, "TV");
        next();
        AppHost.tap(activity, activity.getString(R.string.finish));
        AppHost.settle();

        assertEquals("Cable TV|TV|", new Gson().fromJson(AppHost.backend.calls("submit").get(0).get("form_json"),
                RewardsBackend.Form.class).elements.get(0).value);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
