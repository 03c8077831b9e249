/*
 * Robolectric tests of the agent's rules. The service tests start the agent through startAgent and
 * submit or register through the client it returns. They then call AppHost.uploadKept to push what
 * was kept to the collector, and inspect its records. The serialization tests instead write single
 * metrics into ByteBuffers and check the bytes.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.ralvetor.mobile_performance.client.EventCallback;
import com.ralvetor.mobile_performance.client.IEventCallback;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;
import com.ralvetor.mobile_performance.client.metrics.ui.UI01;
import com.ralvetor.mobile_performance.client.metrics.ui.UI38;
import com.ralvetor.mobile_performance.client.metrics.ui.UI41;
import com.ralvetor.mobile_performance.client.metrics.ui.UI43;
import com.ralvetor.mobile_performance.service.IQService;

import backend.MetricCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The agent's own rules: what it keeps and how events reach their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class AgentRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Switches the agent on as the app does and returns the client its sources use. */
    private IQClient startAgent() throws Exception {
        // The device is set up before the switch-on, and getLocalClient is asked only after it.
        AppHost.setUpDevice("US");
        AppHost.switchAgentOn();
        return IQService.getLocalClient();
    }

    @Test
    public void keepsOnlyWhatTheProfileWantsAsItWasWhenSubmitted() throws Exception {
        IQClient client = startAgent();
        UI38 brightness = new UI38();
        brightness.ucScrnBrightLvl = 10;
        client.submitMetric(brightness);
        // The value changes after submit, yet the final assertion expects 10, so the agent must
        // keep the bytes as they were at submit.
        brightness.ucScrnBrightLvl = 20; // sources reuse their metric objects
        client.submitMetric(new UI01((short) 'a', (byte) 1)); // no source makes it: not in the profile
        AppHost.uploadKept();

        List<byte[]> brightnesses = new ArrayList<>();
        for (MetricCollector.Record record : AppHost.collector.records()) {
            assertNotEquals("UI01", record.id);
            if (record.id.equals("UI38")) {
                brightnesses.add(record.payload);
            }
        }
        // The last UI38 is the one submitted here; earlier ones may come from the agent's own
        // sources.
        assertArrayEquals(new byte[] {10}, brightnesses.get(brightnesses.size() - 1));
    }

    @Test
    public void eventParamZeroMatchesAnyParamAndEachCallbackReadsItsOwnData() throws Exception {
        IQClient client = startAgent();
        // Uploading once here keeps the start-up records out of the upload whose events are
        // checked.
        AppHost.uploadKept(); // what the sources kept at start
        List<String> heard = new ArrayList<>();
        IEventCallback reader = (type, param, extra) -> heard.add(Metric.idToString(param) + " " + EventCallback.extraDataToString(extra));
        // Registered twice with param 0; the two expected entries show that a duplicate
        // registration is called twice, not merged.
        client.registerForEvent(0x80000008, 0, reader);
        client.registerForEvent(0x80000008, 0, reader);
        // The expected list has no _WHT, so this callback, with a param the event does not carry,
        // must stay silent.
        client.registerForEvent(0x80000008, Metric.idFromString("_WHT"), (type, param, extra) -> heard.add("_WHT"));
        AppHost.uploadKept();

        // Param 0 matched the AHE9 event, and each reader call decoded its own extra as NO_DATA.
        assertEquals(List.of("AHE9 NO_DATA", "AHE9 NO_DATA"), heard);
    }

    @Test
    public void keyPressRecordsCarryEachKeysOwnCharacterCode() {
        StringBuilder sent = new StringBuilder();
        for (short key : new short[] {UI01.IQ_KEY_AMPERSAND, UI01.IQ_KEY_PERCENT, UI01.IQ_KEY_LPAREN, UI01.IQ_KEY_RPAREN, UI01.IQ_KEY_COMMA}) {
            ByteBuffer out = ByteBuffer.allocate(3);
            new UI01(key, UI01.IQ_KEY_EVENT_DOWN).serialize(out);
            // The key's character code is read back as a short at offset 0.
            sent.append((char) out.getShort(0));
        }
        assertEquals("&%(),", sent.toString());
    }

    @Test
    public void appRecordsWriteTheInstallIdFirstAndTheExitTypeAsOneByte() {
        UI41 exit = new UI41();
        exit.qwInstAppID = 7;
        exit.dwRunAppID = 3;
        exit.ucExitType = UI41.EXIT_UNKNOWN;
        ByteBuffer out = ByteBuffer.allocate(32);
        // 13 bytes: 8 for the install id, 4 for the run id and 1 for the exit type, which
        // therefore sits at offset 12.
        assertEquals(13, exit.serialize(out));
        assertEquals(UI41.EXIT_UNKNOWN, out.get(12));

        UI43 app = new UI43();
        app.qwInstAppID = 7;
        app.dwRunAppID = 3;
        out = ByteBuffer.allocate(32);
        app.serialize(out);
        // UI43 writes the install id as a long at offset 0 and the run id as an int at offset 8.
        assertEquals(7, out.getLong(0));
        assertEquals(3, out.getInt(8));
    }

    @Test
    public void encryptedFieldLongerThanTheDigestKeepsItsLength() throws Exception {
        startAgent();
        PrivacyTreatment.setDefaultTreatment("encrypted");
        try {
            assertEquals(40, PrivacyTreatment.applyPolicy(UI38.ID, new byte[40]).length);
        } finally {
            // Restored in finally, so a failed assertion cannot leave encryption on for later
            // tests in the same run.
            PrivacyTreatment.setDefaultTreatment("redacted");
        }
    }
}
