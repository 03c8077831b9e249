/*
 * Drives the agent's telephony and connectivity sources through Robolectric's TelephonyManager and
 * ConnectivityManager shadows, and decodes the records it keeps. Each test sets the device up with
 * AppHost, sets the initial radio state and only then switches the agent on, so that state is what
 * the agent reads at start. It then pushes service state, signal, cell and network changes,
 * settling after each. Finally it uploads the kept records once and reads their payload bytes at
 * fixed offsets, usually through last(), which picks the most recent record with an id.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.ralvetor.mobile_performance.client.metrics.ui.UI08;
import com.ralvetor.mobile_performance.service.network.INetworkInfo;
import com.ralvetor.mobile_performance.service.network.impl.PortingNetworkImpl;

import backend.MetricCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ServiceStateBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** The agent's telephony and connectivity sources, driven as the platform drives them. */
@RunWith(RobolectricTestRunner.class)
public class TelephonySourcesTest {

    /**
     * Both managers come from the test's application, so the state set on them is what the agent
     * reads through the same system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    private final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

    /** The payload of the last record with the id. */
    private static ByteBuffer last(List<MetricCollector.Record> records, String id) {
        // Walks every record and overwrites the match each time, so the last one with the id wins.
        // It fails with "<id> kept" when no record matches.
        ByteBuffer payload = null;
        for (MetricCollector.Record record : records) {
            if (record.id.equals(id)) {
                payload = ByteBuffer.wrap(record.payload);
            }
        }
        assertNotNull(id + " kept", payload);
        return payload;
    }

    /**
     * Voice and data are both in service; only the roaming flag differs between callers.
     */
    private static ServiceState inService(boolean roaming) {
        return ServiceStateBuilder.newBuilder().setVoiceRegState(ServiceState.STATE_IN_SERVICE)
                .setDataRegState(ServiceState.STATE_IN_SERVICE).setRoaming(roaming).build();
    }

    private void signal(CellSignalStrength... strengths) {
        // Sets the strengths on the shadow, which informs the registered listeners; settle lets
        // the agent's handling run before the next step.
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(List.of(strengths)).build());
        AppHost.settle();
    }

    private static CellInfo lteCell(int rsrp) {
        // A registered LTE cell with MCC 310, MNC 260, CI 12345, PCI 7 and TAC 100, and a timing
        // advance of 5. The gsm test reads these back in LC32 and RF67 in the same order.
        return CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").setCi(12345).setPci(7).setTac(100).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(rsrp).setTimingAdvance(5).build()).build();
    }

    /** A CDMA phone on 1x, in cell SID 4100, NID 20, base station 300. */
    private void cdmaPhone() {
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_1xRTT);
        // Five digits, so MCC 310 and a two-digit MNC.
        phone.setNetworkOperator("31000");
        CdmaCellLocation cell = new CdmaCellLocation();
        cell.setCellLocationData(300, 0, 0, 4100, 20);
        phone.setCellLocation(cell);
    }

    /** Sets the mobile (LTE) network's state, with the APN "internet". */
    private NetworkInfo mobileNetwork(DetailedState state, String reason) {
        // NetworkInfo.State.valueOf(state.name()) only works for detailed states whose names also
        // exist in State, such as CONNECTING, CONNECTED, DISCONNECTING and DISCONNECTED; any other
        // value throws IllegalArgumentException.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.valueOf(state.name()));
        shadowOf(info).setExtraInfo("internet");
        // The reason is written into the private mReason field by reflection, so getReason()
        // returns it; null means no reason.
        ReflectionHelpers.setField(info, "mReason", reason);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        return info;
    }

    /** Sets the mobile network's state and sends the platform's connectivity broadcast for it. */
    private void mobile(DetailedState state, String reason) {
        NetworkInfo info = mobileNetwork(state, reason);
        // The intent carries the network info and the type, as the platform's broadcast does; the
        // agent sees the change only through this broadcast, not through the setNetworkInfo call
        // alone.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info).putExtra("networkType", ConnectivityManager.TYPE_MOBILE));
        AppHost.settle();
    }

    @Test
    public void gsmPhoneKeepsRegistrationSignalCellsAndDataActivity() throws Exception {
        AppHost.setUpDevice("US");
        // Network type, operator and cell location are set before the agent starts, so the first
        // GS46, LC33 and UI08 records describe UMTS in cell LAC 1000, CID 2000.
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        phone.setNetworkOperator("310260");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(1000, 2000);
        phone.setCellLocation(cell);
        AppHost.switchAgentOn();

        phone.setServiceState(inService(false));
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).setBer(2).build());
        // The switch to LTE comes after the signal reading, so UI08 still reports UTRAN; only the
        // cell info set next yields the LTE records LC32 and RF67.
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        phone.setAllCellInfo(List.of(lteCell(-100)));
        // Fetches the listeners the agent registered for data activity and calls them directly, so
        // the agent gets the activity as it would from the platform.
        Iterable<PhoneStateListener> dataListeners = ReflectionHelpers.callInstanceMethod(phone, "getListenersForFlags",
                ClassParameter.from(int.class, PhoneStateListener.LISTEN_DATA_ACTIVITY));
        dataListeners.forEach(listener -> listener.onDataActivity(TelephonyManager.DATA_ACTIVITY_INOUT));
        List<MetricCollector.Record> kept = AppHost.uploadKept();

        assertArrayEquals(new byte[] {5, 2}, last(kept, "GS47").array()); // in 3G service, home
        ByteBuffer gs46 = last(kept, "GS46");
        // The first byte is a flags field; the non-digit operator test shows its two low bits mark
        // MCC and MNC as present.
        assertEquals(0x0F, gs46.get());
        gs46.get();
        assertEquals(2, gs46.get()); // UTRAN
        gs46.get();
        assertEquals(310, gs46.getShort());
        assertEquals(260, gs46.getShort());
        assertEquals(1000, gs46.getShort());
        assertEquals(2000, gs46.getShort());
        assertArrayEquals(new byte[] {3, UI08.TECH_UTRAN}, last(kept, "UI08").array()); // three bars
        assertArrayEquals(new byte[] {-93, 2}, last(kept, "RF55").array());
        ByteBuffer lc33 = last(kept, "LC33");
        // LC33 holds the cell id before the area code, 2000 then 1000, unlike GS46, which holds
        // LAC 1000 then CID 2000.
        assertArrayEquals(new short[] {310, 260, 2000, 1000}, new short[] {lc33.getShort(), lc33.getShort(), lc33.getShort(), lc33.getShort()});
        ByteBuffer lc32 = last(kept, "LC32");
        assertEquals(310, lc32.getShort());
        assertEquals(260, lc32.getShort());
        assertEquals(12345, lc32.getInt());
        assertEquals(7, lc32.getShort());
        assertEquals(100, lc32.getShort());
        ByteBuffer rf67 = last(kept, "RF67");
        assertEquals(-100, rf67.getShort());
        assertEquals(5, rf67.getShort());
        assertArrayEquals(new byte[] {TelephonyManager.DATA_ACTIVITY_INOUT}, last(kept, "NT31").array());
    }

    @Test
    public void cdmaPhoneKeepsRoamingSignalAndCell() throws Exception {
        AppHost.setUpDevice("US");
        cdmaPhone();
        AppHost.switchAgentOn();

        phone.setServiceState(inService(true));
        // Arguments are 1x dBm -80, 1x Ec/Io -90, EVDO dBm -85, EVDO Ec/Io -100 and EVDO SNR 5;
        // RF65 keeps Ec/Io in tenths, so -90 is kept as -9 and -100 as -10.
        signal(new CellSignalStrengthCdma(-80, -90, -85, -100, 5));
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
        // Service state is sent again after the network type change, since the agent is expected
        // to pick up the new technology from that callback.
        phone.setServiceState(inService(true));
        AppHost.settle();
        List<MetricCollector.Record> kept = AppHost.uploadKept();

        assertArrayEquals(new byte[] {1}, last(kept, "RF1A").array()); // roaming on 1x
        assertArrayEquals(new byte[] {1}, last(kept, "DO3M").array()); // then on EVDO
        // findFirst takes the earliest GS47, recorded while still on 1x, where last() would return
        // the later EVDO one.
        assertArrayEquals(new byte[] {4, 4}, kept.stream().filter(r -> r.id.equals("GS47")).findFirst().get().payload); // 1x, roaming
        assertArrayEquals(new byte[] {3, UI08.TECH_EVDOA}, last(kept, "UI08").array()); // three bars (of 1x), now on EVDO-A
        List<String> rf65 = new ArrayList<>();
        kept.stream().filter(r -> r.id.equals("RF65")).forEach(r -> rf65.add(r.payload[0] + "/" + r.payload[1]));
        assertTrue(rf65.toString(), rf65.containsAll(List.of("-80/-9", "-85/-10"))); // 1x and EVDO
        ByteBuffer lc31 = last(kept, "LC31");
        assertArrayEquals(new short[] {4100, 20, 300}, new short[] {lc31.getShort(), lc31.getShort(), lc31.getShort()});
    }

    @Test
    public void mobileDataContextAndInterfaceStatesAreKept() throws Exception {
        AppHost.setUpDevice("US");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // The mobile network starts disconnected before the agent starts, so the CONNECTING seen
        // later opens a new data context.
        mobileNetwork(DetailedState.DISCONNECTED, null);
        AppHost.switchAgentOn();

        mobileNetwork(DetailedState.CONNECTING, null);
        // Sent without extras, while the shadow already reports CONNECTING, before the matching
        // connectivity broadcast.
        app.sendBroadcast(new Intent("android.intent.action.ANY_DATA_STATE")); // the data state comes first
        mobile(DetailedState.CONNECTING, null);
        mobile(DetailedState.CONNECTED, null);
        mobile(DetailedState.DISCONNECTED, "dataDisabled");
        List<MetricCollector.Record> kept = AppHost.uploadKept();

        ByteBuffer gs19 = last(kept, "GS19");
        assertEquals(0, gs19.getInt()); // the first context
        // GS19 holds the APN as 8 bytes starting at offset 12, the length of "internet".
        assertEquals("internet", new String(gs19.array(), 12, 8));
        assertEquals(0, last(kept, "GS15").getInt());
        ByteBuffer gs18 = last(kept, "GS18");
        assertEquals(0, gs18.getInt());
        assertEquals(307, gs18.getShort()); // dataDisabled
        // IP20 to IP22 are eight bytes: the network type in the last byte and zeros before it.
        byte[] lte = {0, 0, 0, 0, 0, 0, 0, TelephonyManager.NETWORK_TYPE_LTE};
        assertArrayEquals(lte, last(kept, "IP20").array());
        assertArrayEquals(lte, last(kept, "IP21").array());
        assertArrayEquals(lte, last(kept, "IP22").array());
        assertEquals(DetailedState.DISCONNECTED.ordinal(), last(kept, "IP23").getInt(8));
        // IP24 holds the reason text from offset 8; 12 bytes is the length of "dataDisabled".
        assertEquals("dataDisabled", new String(last(kept, "IP24").array(), 8, 12));
        List<String> ip1c = new ArrayList<>();
        kept.stream().filter(r -> r.id.equals("IP1C")).forEach(r -> ip1c.add(r.payload[0] + "/" + r.payload[1]));
        // mobile (PDCP link) connecting, Wi-Fi's disconnected state seen on that first rescan, mobile connected, disconnected
        assertEquals(List.of("7/2", "4/8", "7/5", "7/8"), ip1c);
    }

    // Faults mended

    @Test
    public void lteSignalRsrpIsKeptInDbmAndEachStrengthReadsTheCellsOnce() throws Exception {
        AppHost.setUpDevice("US");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        AppHost.switchAgentOn();
        // A one-element array so the anonymous list can count into it.
        int[] cellReads = {0};
        // Each call to size() on the list counts as one read of the cells, and the list stays
        // empty.
        phone.setAllCellInfo(new ArrayList<CellInfo>() {
            @Override
            public int size() {
                cellReads[0]++;
                return super.size();
            }
        });
        // Resets the count after the agent has started, so only reads made for the signal below
        // are counted.
        cellReads[0] = 0;

        signal(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-100).build());

        assertEquals(-100, last(AppHost.uploadKept(), "RF67").getShort());
        assertEquals(1, cellReads[0]);
    }

    @Test
    public void onlyACloseReasonOutsideTheMapIsReportedAsLo11() throws Exception {
        AppHost.setUpDevice("US");
        AppHost.switchAgentOn();
        mobile(DetailedState.CONNECTED, null);
        mobile(DetailedState.DISCONNECTED, "dataDisabled");
        mobile(DetailedState.CONNECTED, null);
        mobile(DetailedState.DISCONNECTED, "modemGremlins");
        List<MetricCollector.Record> kept = AppHost.uploadKept();

        List<String> lo11 = new ArrayList<>();
        // Skips a 5-byte header and the final byte of each LO11 payload to leave the message text.
        kept.stream().filter(r -> r.id.equals("LO11")).forEach(r -> lo11.add(new String(r.payload, 5, r.payload.length - 6)));
        assertEquals(List.of("ConnectivityStateReceiver.closeContext() with unknown reason: modemGremlins"), lo11);
        // An unknown reason is kept as 301 at offset 4, while the mapped dataDisabled gives 307 in
        // the data context test; only the unknown one also produces an LO11.
        assertEquals(301, last(kept, "GS18").getShort(4));
    }

    @Test
    public void cdmaNetworkGivesTheCellsSystemAndNetworkIds() throws Exception {
        AppHost.setUpDevice("US");
        cdmaPhone();
        // A connected mobile network on 1xRTT, so the network object has something to select.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_1xRTT, true, true);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        // Built directly without starting the agent; selectFirstNetwork must run before the
        // properties are read.
        PortingNetworkImpl network = new PortingNetworkImpl(app);
        network.selectFirstNetwork();

        assertEquals(4100, network.getNetworkIntProperty(INetworkInfo.IQ_NETWORK_INT_PROPID_CDMA_SID).intValue);
        assertEquals(20, network.getNetworkIntProperty(INetworkInfo.IQ_NETWORK_INT_PROPID_CDMA_NID).intValue);
    }

    @Test
    public void operatorThatIsNotAllDigitsLeavesMccAndMncOutOfGs46() throws Exception {
        AppHost.setUpDevice("US");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        // The space makes the operator string not all digits.
        phone.setNetworkOperator("310 260");
        AppHost.switchAgentOn();
        phone.setServiceState(inService(false));
        AppHost.settle();

        ByteBuffer gs46 = last(AppHost.uploadKept(), "GS46");
        assertEquals(0, gs46.get() & 0x03); // neither MCC nor MNC
        gs46.get();
        assertEquals(2, gs46.get()); // UTRAN
    }

    @Test
    public void unsetDnsServersAreKeptAsZeroNotLoopback() throws Exception {
        AppHost.setUpDevice("US");
        AppHost.switchAgentOn();
        // Connecting with no DNS properties set must leave the two address fields at offsets 8 and
        // 12 as zero.
        mobile(DetailedState.CONNECTED, null); // no net.dns1/net.dns2 here

        ByteBuffer gs15 = last(AppHost.uploadKept(), "GS15");
        assertEquals(0, gs15.getInt(8));
        assertEquals(0, gs15.getInt(12));
    }

    @Test
    public void contextThatComesBackWhileDisconnectingIsClosedBeforeTheNextOpens() throws Exception {
        AppHost.setUpDevice("US");
        AppHost.switchAgentOn();
        mobile(DetailedState.CONNECTED, null);
        // The network comes back to CONNECTED from DISCONNECTING without passing through
        // DISCONNECTED, so the agent itself has to close the first context.
        mobile(DetailedState.DISCONNECTING, null);
        mobile(DetailedState.CONNECTED, null);
        List<MetricCollector.Record> kept = AppHost.uploadKept();

        ByteBuffer gs18 = last(kept, "GS18");
        assertEquals(0, gs18.getInt()); // the first context, closed
        // The first context closes with 301, the same code as an unknown reason, and the reopened
        // context gets id 1.
        assertEquals(301, gs18.getShort());
        assertEquals(1, last(kept, "GS19").getInt()); // the second opened
    }

    @Test
    public void serviceStateBeforeAnySignalReadingSendsNoBarCount() throws Exception {
        AppHost.setUpDevice("US");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        AppHost.switchAgentOn();
        // Service state arrives before any signal reading, so there are no bars to report yet; the
        // one UI08 expected comes from the signal that follows.
        phone.setServiceState(inService(false));
        AppHost.settle();
        signal(CellSignalStrengthGsmBuilder.newBuilder().setRssi(-93).setBer(2).build());

        List<Byte> bars = new ArrayList<>();
        AppHost.uploadKept().stream().filter(r -> r.id.equals("UI08")).forEach(r -> bars.add(r.payload[0]));
        assertEquals(List.of((byte) 3), bars);
    }
}
