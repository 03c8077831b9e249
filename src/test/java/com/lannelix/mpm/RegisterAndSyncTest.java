/*
 * Robolectric tests of first registration, the start-up sync and the home screen. The launch
 * helper prepares a device for a country and gets past the terms to the pre-register screen, whose
 * questions depend on the country: the US shows the survey that answerSurvey fills, NZ a plan type
 * that leads to the mobile-info screen. The tests then settle and compare what AppHost.backend
 * recorded for register or sync with what the home screen shows. Telephony and location values are
 * set on Robolectric shadows before launch, so the app reads them as it starts.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvatec.core.view.EMCoreRootView;
import com.garvatec.core.view.EMMobileInfoView;

import backend.RewardsBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** Register, sync and the home screen, against the rewards backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterAndSyncTest {

    private EMMpmActivity activity;

    private void launch(String country) throws Exception {
        AppHost.setUpDevice(country);
        activity = AppHost.launch();
        AppHost.tap(activity, activity.getString(R.string.accept_tos));
        AppHost.tap(activity, text(R.id.buttonRegister));
    }

    private void answerSurvey(String birthYear) {
        AppHost.type(activity, "etBirthYear", birthYear);
        AppHost.select(activity, "spinner_gender", activity.getString(R.string.male));
        AppHost.select(activity, "spinner_race", activity.getString(R.string.race_white));
        AppHost.select(activity, "spinner_hispanic", activity.getString(R.string.hispanic_no));
        AppHost.tap(activity, text(R.id.button_register));
    }

    @Test
    public void surveyThenRegisterShowsProcessingThenHomeTabWithTheStandInsFigures() throws Exception {
        launch("US");
        assertTrue(activity.findViewById(R.id.etBirthYear) != null);
        answerSurvey("1990");
        // The message is checked before settle, so it must be on screen while registration is
        // still under way.
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.checking_if_qualifies)));
        AppHost.settle();

        RewardsBackend.Account account = AppHost.backend.accounts().get(0);
        // The backend receives the answers as values: the birth year as typed and the gender as
        // male, not the on-screen label.
        assertEquals("1990", account.registration.get("birthYear"));
        assertEquals("male", account.registration.get("gender"));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMCoreRootView);
        // Navigation index 0 is the home tab, the one shown after registering.
        assertEquals(0, activity.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(String.valueOf(account.balance), text(R.id.balance_in_currency));
        assertTrue(text(R.id.earn_rate).startsWith("20 "));
        assertEquals(account.userDeviceId, activity.getUserDevice().getUserDeviceId());
    }

    @Test
    public void surveyWithoutBirthYearShowsItsMessageAndRegistersNothing() throws Exception {
        launch("US");
        answerSurvey("");
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.invalid_pre_reg_answers)));
        // Settling first means a late register call would still be counted before the empty check.
        AppHost.settle();
        assertTrue(AppHost.backend.calls("register").isEmpty());
    }

    @Test
    public void mobileInfoChecksThePhoneNumberThenRegistersOperatorAndNumber() throws Exception {
        launch("NZ");
        // NZ's form asks for a plan type; with prepaid chosen, Register moves on to the
        // mobile-info screen instead of registering at once.
        AppHost.select(activity, "spinner_plan_type", activity.getString(R.string.prepaid));
        AppHost.type(activity, "etBirthYear", "1985");
        AppHost.select(activity, "spinner_gender", activity.getString(R.string.female));
        AppHost.tap(activity, text(R.id.button_register));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMMobileInfoView);

        AppHost.select(activity, "operator_spinner", "Spark");
        // 12ab contains letters, so it is refused on the phone, and the dialog must be dismissed
        // before trying again.
        AppHost.type(activity, "phone_number", "12ab");
        AppHost.tap(activity, text(R.id.button_finish));
        assertTrue(AppHost.screen(activity).contains(activity.getString(R.string.invalid_phone_number)));
        AppHost.dialog().dismiss();

        AppHost.type(activity, "phone_number", "211234567");
        AppHost.tap(activity, text(R.id.button_finish));
        AppHost.settle();
        Map<String, String> register = AppHost.backend.calls("register").get(0);
        assertEquals("Spark", register.get("selected_operator_name"));
        // Only the end is compared, since the number may be sent with something in front; the
        // failure message shows what was sent.
        assertTrue(register.get("phone_number"), register.get("phone_number").endsWith("211234567"));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMCoreRootView);
    }

    @Test
    public void registeredStartSyncsAndTheSyncButtonShowsWhatChanged() throws Exception {
        activity = AppHost.registerUs();
        String id = activity.getUserDevice().getUserDeviceId();
        // Counting first lets the check require that the relaunch alone made exactly one sync.
        int syncs = AppHost.backend.calls("sync").size();

        activity = AppHost.launch();
        assertEquals(syncs + 1, AppHost.backend.calls("sync").size());
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMCoreRootView);

        // The backend changes the balance without the app knowing; the screen shows 750 only after
        // the sync button fetches it.
        AppHost.backend.setBalance(id, 750);
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
        assertEquals("750", text(R.id.balance_in_currency));
    }

    @Test
    public void retailerAndAmountSpinnersShowTheStandInsCatalog() throws Exception {
        activity = AppHost.registerUs();
        AppHost.select(activity, "retailer_spinner", "Acme Books");
        Spinner amounts = (Spinner) activity.findViewById(R.id.product_spinner);
        // For this retailer the amount spinner holds four entries, with the $5 product at position
        // 1.
        assertEquals(4, amounts.getCount());
        assertTrue(String.valueOf(amounts.getItemAtPosition(1)).startsWith("$5 "));
    }

    /** The operator's name "AT&T" reaches the backend whole, though "&" separates the request's parameters. */
    @Test
    public void operatorNameWithAnAmpersandReachesTheBackendWhole() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Set before launch so registration reads this name; the check fails if the '&' is not
        // encoded and splits the name.
        shadowOf(phone).setNetworkOperatorName("AT&T");
        launch("US");
        answerSurvey("1990");
        AppHost.settle();
        assertEquals("AT&T", AppHost.backend.accounts().get(0).registration.get("common_operator_name"));
    }

    /** A registered start, which has no fused location client, takes the newest of the providers' last fixes. */
    @Test
    public void registeredStartTakesTheNewestOfTheProvidersLastFixes() throws Exception {
        activity = AppHost.registerUs();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The GPS fix is older (time 1000) than the network fix (time 9000), so the newest is the
        // network fix and latitude 20.5 is expected, not 10.5.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1000L, 10.5));
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 9000L, 20.5));
        // Relaunching after the fixes are set makes the registered start read them.
        activity = AppHost.launch();
        assertEquals(20.5, activity.getUserDevice().getLatitude(), 0);
    }

    private static Location fix(String provider, long time, double latitude) {
        Location fix = new Location(provider);
        fix.setTime(time);
        fix.setLatitude(latitude);
        // Longitude reuses the latitude value; only the latitude is checked.
        fix.setLongitude(latitude);
        return fix;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
