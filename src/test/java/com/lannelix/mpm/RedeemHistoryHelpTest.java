/*
 * Robolectric tests of redeeming points from the home tab in gift-card, phone-number,
 * customer-number and operator modes, and of the history tab's detail view. Each test registers a
 * device (through registerUs, or registerAirtime for an airtime country), funds the account in
 * AppHost.backend and syncs it, picks a product with choose, then submits with finish. Assertions
 * compare the redeem status text, the balance the backend holds and the fields of the last redeem
 * call, so each balance checked is the funded points minus the product's points. The static text
 * helper is shared with other test classes.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.garvatec.core.view.EMHistoryItemView;
import com.garvatec.core.view.EMRedeemStatusView;
import com.garvatec.core.view.EMRedeemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Redeem from the home tab in each reward mode, and the history tab, against the rewards backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RedeemHistoryHelpTest {

    private EMMpmActivity activity;

    /** A fresh device in an airtime country, registered through the mobile-info screen. */
    private void registerAirtime(String country, String operator, String phone) throws Exception {
        // The country picks the reward mode the device sees later: QA gives the phone-number and
        // voucher products, ZA the operator mode without a retailer spinner.
        AppHost.setUpDevice(country);
        activity = AppHost.launch();
        AppHost.tap(activity, activity.getString(R.string.accept_tos));
        AppHost.tap(activity, text(activity, R.id.buttonRegister));
        AppHost.select(activity, "operator_spinner", operator);
        AppHost.type(activity, "phone_number", phone);
        AppHost.tap(activity, text(activity, R.id.button_finish));
        AppHost.settle();
        closeCongratulations(activity);
    }

    /** Once the meter reports it runs, the app congratulates the new member; the user taps OK. */
    private static void closeCongratulations(Activity a) {
        // The dialog may not appear, so OK is tapped only when one is open; either way
        // registration ends on the home screen.
        if (AppHost.dialog() != null) {
            AppHost.tap(a, "OK");
        }
    }

    /** The stand-in credits the account; the sync button brings the balance to the phone. */
    private void fund(int points) {
        // Setting the balance changes only the backend; the sync tap and settle are what bring the
        // new figure to the phone before a redeem.
        AppHost.backend.setBalance(activity.getUserDevice().getUserDeviceId(), points);
        AppHost.tap(activity, "sync_button");
        AppHost.settle();
    }

    /** Home tab: the retailer (where the mode has its spinner) and the amount, then Redeem. */
    private void choose(String retailer, String amount) {
        // null skips the retailer spinner for modes that have none, as in the operator-mode test
        // where retailer_spinner is absent.
        if (retailer != null) {
            AppHost.select(activity, "retailer_spinner", retailer);
        }
        AppHost.select(activity, "product_spinner", amount);
        AppHost.tap(activity, text(activity, R.id.redeemButton));
    }

    private void finish(String email) {
        AppHost.type(activity, "email", email);
        AppHost.tap(activity, text(activity, R.id.finish_button));
        AppHost.settle();
    }

    private int balance() {
        return AppHost.backend.account(activity.getUserDevice().getUserDeviceId()).balance;
    }

    private Map<String, String> lastRedeem() {
        // Takes the newest redeem call, so a test that redeems after a refused attempt reads its
        // own request; at least one call must have been recorded.
        return AppHost.backend.calls("redeem").get(AppHost.backend.calls("redeem").size() - 1);
    }

    private void assertShows(String expected) {
        String screen = AppHost.screen(activity);
        assertTrue(screen, screen.contains(expected));
    }

    @Test
    public void giftCardRedeemShowsSuccessAndTheStandInDebitsThePoints() throws Exception {
        activity = AppHost.registerUs();
        fund(1200);
        // 1200 funded minus the 500-point product leaves the 700 checked after finish.
        choose("Acme Books", "$5 (500 Meter Points)");
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMRedeemView);
        assertShows("500 Meter Points");
        finish("ann@example.com");

        assertTrue(activity.getViewStack().getCurrentView() instanceof EMRedeemStatusView);
        assertEquals(activity.getString(R.string.congrats_redemption_success,
                activity.getString(R.string.default_details_display)), text(activity, R.id.redeem_status));
        assertEquals(700, balance());
        assertEquals("acme-5", lastRedeem().get("retailer_product_id"));
        assertEquals("ann@example.com", lastRedeem().get("email"));
        // A gift card goes out with only the email; no phone_number field is sent.
        assertNull(lastRedeem().get("phone_number"));
    }

    @Test
    public void redeemStopsAtAMissingAmountAnInvalidEmailAndAShortBalance() throws Exception {
        activity = AppHost.registerUs();
        // Only a retailer is chosen, so Redeem is refused before the redeem screen opens.
        AppHost.select(activity, "retailer_spinner", "Acme Books");
        AppHost.tap(activity, text(activity, R.id.redeemButton));
        assertShows(activity.getString(R.string.please_choose_the_amount_before_continuing));
        AppHost.dialog().dismiss();

        choose("Acme Books", "$5 (500 Meter Points)");
        // The bad email is caught on the phone: the redeem screen stays and no redeem call is
        // made.
        finish("ann.example.com");
        assertShows(activity.getString(R.string.invalid_email));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMRedeemView);
        assertTrue(AppHost.backend.calls("redeem").isEmpty());
        AppHost.dialog().dismiss();

        // The account was never funded, so the 500-point redeem fails: the status shows the
        // failure, the balance stays 0 and the account records no history.
        finish("ann@example.com");
        assertEquals(activity.getString(R.string.redeem_failed_message), text(activity, R.id.redeem_status));
        assertEquals(0, balance());
        assertTrue(AppHost.backend.account(activity.getUserDevice().getUserDeviceId()).history.isEmpty());
    }

    @Test
    public void phoneNumberModeSendsTheTopUpNumberButNotOneStartingWithTheCallingCode() throws Exception {
        registerAirtime("QA", "Ooredoo", "33123456");
        fund(1000);
        // The product's calling code +62 is shown beside the number field; a number typed starting
        // with 62 is refused as a duplicated calling code, before any redeem call.
        choose("Mobile Reload", "10.000 IDR (75 Meter Points)");
        assertEquals("+62", text(activity, R.id.calling_code));
        AppHost.type(activity, "phone_number", "628123456789");
        finish("ann@example.com");
        assertShows(activity.getString(R.string.dup_calling_code));
        assertTrue(AppHost.backend.calls("redeem").isEmpty());
        AppHost.dialog().dismiss();

        // Without the prefix the number is sent exactly as typed; 1000 funded minus 75 points
        // gives 925.
        AppHost.type(activity, "phone_number", "8123456789");
        finish("ann@example.com");
        assertEquals("8123456789", lastRedeem().get("phone_number"));
        assertEquals("reload-10k", lastRedeem().get("retailer_product_id"));
        assertEquals(925, balance());
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMRedeemStatusView);
        assertEquals(activity.getString(R.string.congrats_redemption_success_at_multi, "Phone: 8123456789"),
                text(activity, R.id.redeem_status));
    }

    @Test
    public void plnVoucherSendsCustomerNumberWithPhoneButNotAShortCustomerNumber() throws Exception {
        registerAirtime("QA", "Ooredoo", "33123456");
        fund(1000);
        choose("PLN Prepaid Electricity Voucher", "20.000 IDR (150 Meter Points)");
        // A 4-digit customer number is refused even with a valid phone number, and nothing is
        // sent.
        AppHost.type(activity, "pln", "1234");
        AppHost.type(activity, "phone_number", "8123456789");
        finish("ann@example.com");
        assertShows(activity.getString(R.string.please_enter_valid_pln_number));
        assertTrue(AppHost.backend.calls("redeem").isEmpty());
        AppHost.dialog().dismiss();

        AppHost.type(activity, "pln", "12345678901");
        finish("ann@example.com");
        // The 11-digit customer number and the phone number travel together in phone_number,
        // joined by an underscore; 1000 minus 150 points leaves 850.
        assertEquals("12345678901_8123456789", lastRedeem().get("phone_number"));
        assertEquals("pln-20k", lastRedeem().get("retailer_product_id"));
        assertEquals(850, balance());
    }

    @Test
    public void historyRowOpensTheTransactionsDetails() throws Exception {
        activity = AppHost.registerUs();
        // 600 points cover the 500-point gift card, so the redeem succeeds and leaves exactly one
        // history entry, read below as history.get(0).
        fund(600);
        choose("Acme Books", "$5 (500 Meter Points)");
        finish("ann@example.com");
        // Back leaves the status view for the root, where the History tab is.
        AppHost.run(activity, "back");
        AppHost.tap(activity, activity.getString(R.string.tab_history));
        // The row is found by its drawn text: amount, retailer and the gift_card label.
        AppHost.tap(activity, "$5 Acme Books " + activity.getString(R.string.gift_card));

        assertTrue(activity.getViewStack().getCurrentView() instanceof EMHistoryItemView);
        String transId = AppHost.backend.account(activity.getUserDevice().getUserDeviceId()).history.get(0).transId;
        assertEquals(activity.getString(R.string.transaction_id) + ": " + transId, text(activity, R.id.transId));
        // The amount is drawn negative, as points taken from the account.
        assertEquals(activity.getString(R.string.amount) + ": -500 Meter Points", text(activity, R.id.amountInCurrency));
        assertEquals(activity.getString(R.string.additional_info) + ":\n\n" + activity.getString(R.string.default_details_display)
                + "\n\n" + activity.getString(R.string.transaction_pending), text(activity, R.id.detailsDisplay));
    }

    @Test
    public void operatorModeRedeemsTheFirstOperatorsAmountWithoutAPhoneNumber() throws Exception {
        registerAirtime("ZA", "Vodacom", "821234567");
        fund(100);
        // This mode has no retailer spinner, so choose gets null for the retailer; 100 points
        // cover the 75-point product.
        assertNull(activity.findViewById(R.id.retailer_spinner));
        choose(null, "10.000 IDR (75 Meter Points)");
        finish("ann@example.com");
        assertEquals("reload-10k", lastRedeem().get("retailer_product_id"));
        assertNull(lastRedeem().get("phone_number"));
        assertEquals(activity.getString(R.string.congrats_redemption_success_at,
                activity.getString(R.string.default_details_display_at)), text(activity, R.id.redeem_status));
    }

    /**
     * Shared with HelpInviteErrorTest through a static import; the view with this id must be a
     * TextView, or the cast fails.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
