package com.lannelix.mpm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.garvatec.core.view.EMNoThanksView;
import com.garvatec.core.view.EMTOSView;
import com.garvatec.core.view.EMWelcomeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A fresh install shows the welcome screen; its Terms, Decline and Register buttons. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    private EMMpmActivity activity;

    @Before
    public void launch() throws Exception {
        AppHost.setUpDevice("US");
        activity = AppHost.launch();
    }

    @Test
    public void freshInstallShowsWelcomeWithTermsBoxAndButtons() {
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMWelcomeView);
        CheckBox tos = (CheckBox) activity.findViewById(R.id.tos);
        assertNotNull(tos);
        String screen = AppHost.screen(activity);
        assertTrue(screen, screen.contains("[ ] " + tos.getText()));
        for (int id : new int[] {R.id.buttonRegister, R.id.buttonDecline, R.id.buttonTos}) {
            TextView button = (TextView) activity.findViewById(id);
            assertTrue(screen, screen.contains("(" + button.getText() + ")"));
        }
    }

    @Test
    public void termsShowsTheTermsScreen() {
        AppHost.tap(activity, text(R.id.buttonTos));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMTOSView);
    }

    @Test
    public void declineShowsNoThanksAndExitFinishes() {
        AppHost.tap(activity, text(R.id.buttonDecline));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMNoThanksView);
        assertEquals(activity.getString(R.string.no_thanks_message), text(R.id.textViewNoThanks));
        AppHost.tap(activity, text(R.id.buttonExit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerWithTermsUntickedAsksToAccept() {
        AppHost.tap(activity, text(R.id.buttonRegister));
        String screen = AppHost.screen(activity);
        assertTrue(screen, screen.startsWith("[dialog]"));
        assertTrue(screen, screen.contains(activity.getString(R.string.please_accept_tos)));
        assertTrue(activity.getViewStack().getCurrentView() instanceof EMWelcomeView);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
