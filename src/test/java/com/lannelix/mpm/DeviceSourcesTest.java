/*
 * Checks what the agent's device sources keep when Robolectric delivers system broadcasts, server
 * queries and one-shot starts to a registered agent. A test either sends a broadcast and settles,
 * or has the collector queue a query or event in its reply to an upload. It then asks the agent to
 * upload and decodes the payloads the MetricCollector got, by fixed byte offsets or as text with
 * NUL separators. DeviceWifi applies to the whole class. UidTraffic, NoConnectionInfo and
 * MotionSensor are switched on per test through @Config, to give device behaviour that
 * Robolectric's own shadows lack.
 */
package com.lannelix.mpm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.TriggerEventListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;

import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.metrics.hw.HW11;
import com.ralvetor.mobile_performance.client.metrics.ui.UI4B;
import com.ralvetor.mobile_performance.client.metrics.ui.UI59;
import com.ralvetor.mobile_performance.client.metrics.wl.WL17;
import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenLC34;

import backend.MetricCollector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The agent's device sources, driven by the broadcasts and queries they listen to, through the running agent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSourcesTest.DeviceWifi.class)
public class DeviceSourcesTest {

    /**
     * AP_BYTES holds AP's six address bytes in order; the privacy test compares kept addresses
     * against it and against all zeros.
     */
    private static final String AP = "a0:b1:c2:d3:e4:f5";
    private static final byte[] AP_BYTES = {(byte) 0xa0, (byte) 0xb1, (byte) 0xc2, (byte) 0xd3, (byte) 0xe4, (byte) 0xf5};

    private final Application app = RuntimeEnvironment.getApplication();

    /** Per-uid traffic, which Robolectric does not count: the kernel's counters for the apps. */
    @Implements(android.net.TrafficStats.class)
    public static class UidTraffic extends ShadowTrafficStats {
        /**
         * Keyed by uid, each value is {sent, received}; the map is static, so entries outlive a
         * single test.
         */
        static final Map<Integer, long[]> BYTES = new HashMap<>();

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // A uid with no entry gives -1, the value TrafficStats uses for a count it does not
            // support.
            return BYTES.containsKey(uid) ? BYTES.get(uid)[0] : -1;
        }

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return BYTES.containsKey(uid) ? BYTES.get(uid)[1] : -1;
        }
    }

    /** The Wi-Fi service as a device's: each scan results list is the caller's own copy. */
    @Implements(WifiManager.class)
    public static class DeviceWifi extends ShadowWifiManager {
        @Implementation
        protected List<ScanResult> getScanResults() {
            // A fresh list on each call, so a source that changes its result cannot alter the list
            // the shadow holds.
            return new ArrayList<>(super.getScanResults());
        }
    }

    /** A Wi-Fi service that has no connection info to give, as older devices' can. */
    @Implements(WifiManager.class)
    public static class NoConnectionInfo extends DeviceWifi {
        @Implementation
        protected WifiInfo getConnectionInfo() {
            return null;
        }
    }

    /** Significant motion as a device arms it: once per listener, until it fires or is cancelled. */
    @Implements(className = "android.hardware.SystemSensorManager", isInAndroidSdk = false)
    public static class MotionSensor extends ShadowSensorManager {
        /**
         * Held per shadow instance. add and remove return false on a duplicate request or an
         * unarmed cancel, so arming the same listener twice without a cancel fails.
         */
        private final Set<TriggerEventListener> armed = new HashSet<>();

        @Implementation
        protected boolean requestTriggerSensorImpl(TriggerEventListener listener, Sensor sensor) {
            return armed.add(listener);
        }

        @Implementation
        protected boolean cancelTriggerSensorImpl(TriggerEventListener listener, Sensor sensor, boolean disable) {
            return armed.remove(listener);
        }
    }

    /** Has the agent upload what it kept; the payloads of the given metric the collector has, oldest first. */
    private List<ByteBuffer> kept(String id) {
        List<ByteBuffer> payloads = new ArrayList<>();
        // Every call triggers an upload, so two calls in a row upload twice; only records whose id
        // matches exactly are kept.
        for (MetricCollector.Record record : AppHost.uploadKept()) {
            if (record.id.equals(id)) {
                // wrap shares the record's array, starting at position 0 with the payload's length
                // as limit.
                payloads.add(ByteBuffer.wrap(record.payload));
            }
        }
        return payloads;
    }

    private ByteBuffer last(String id) {
        List<ByteBuffer> payloads = kept(id);
        // Throws IndexOutOfBoundsException when nothing with that id was kept.
        return payloads.get(payloads.size() - 1);
    }

    /** The collection server queries the metric in its reply to the agent's next upload, which the app asks for. */
    private void serverQuery(int metricId) {
        // Queues a query with an empty body; the upload that follows is the one whose reply
        // carries it.
        AppHost.collector.queueQuery(metricId, new byte[0]);
        AppHost.uploadKept();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        AppHost.settle();
    }

    private static String hex(ByteBuffer payload) {
        StringBuilder out = new StringBuilder();
        // Absolute get(i) prints from the current position to the limit and leaves both unchanged.
        for (int i = payload.position(); i < payload.limit(); i++) {
            out.append(String.format("%02x", payload.get(i)));
        }
        return out.toString();
    }

    private static List<String> hex(List<ByteBuffer> payloads) {
        List<String> out = new ArrayList<>();
        payloads.forEach(payload -> out.add(hex(payload)));
        return out;
    }

    private static String text(ByteBuffer payload) {
        byte[] rest = new byte[payload.remaining()];
        // Relative get moves the position to the limit, so a buffer reads as text only once; the
        // bytes decode with the platform default charset.
        payload.get(rest);
        // NUL separators show as bars: com.example.game, NUL, Game, NUL, 1.0, NUL reads as
        // com.example.game|Game|1.0|.
        return new String(rest).replace('\0', '|');
    }

    private void install(String pkg, int uid, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        // nonLocalizedLabel gives the app a name without any string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void connectWifi() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(AP);
        shadowOf(info).setSSID("Home");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult scan = new ScanResult();
        scan.BSSID = AP;
        scan.SSID = "Home";
        // The scan entry shares the connected BSSID and SSID and carries the frequency that the
        // channel is derived from.
        scan.frequency = 2437;
        scan.level = -50;
        shadowOf(wifi).setScanResults(List.of(scan));
    }

    private Intent supplicant(SupplicantState state) {
        // The cast picks the Parcelable overload of putExtra. SupplicantState is both Parcelable
        // and, as an enum, Serializable, so without the cast the call is ambiguous.
        return new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) state);
    }

    @Test
    public void batteryBroadcastsGiveItsEventsLevelVoltageAndTemperature() throws Exception {
        AppHost.registerUs(); // the device is on battery at 50%, 4.1 V, 30.0 C
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4200).putExtra(BatteryManager.EXTRA_TEMPERATURE, 355));
        // Queried so that an HW11 record with the latest voltage and temperature is kept.
        serverQuery(HW11.ID);

        assertEquals(List.of("03", "03", "02", "04"), hex(kept("HW0E"))); // on battery (again on query), charging, full
        // Level 100 of scale 100 gives 0x64, which is 100.
        assertEquals("ff64", hex(last("UI09"))); // display unknown, 100%
        // EXTRA_VOLTAGE 4200 arrives as 0x2a, which is 42, and EXTRA_TEMPERATURE 355 as 0x23,
        // which is 35.
        assertEquals("2a23", hex(last("HW11"))); // 4.2 V, 35 C
    }

    @Test
    public void wifiBroadcastsGiveTheRadioStateAnAssociationItsTrafficAndItsEnd() throws Exception {
        AppHost.registerUs();
        connectWifi();
        // The mobile counters stay at zero, so all traffic counts as Wi-Fi.
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setTotalTxBytes(400);
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        send(supplicant(SupplicantState.ASSOCIATING));
        send(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        // Between the connection and its end, received grows by 3000 - 1000 = 2000 and sent by 500
        // - 400 = 100, the WL19 values checked below.
        ShadowTrafficStats.setTotalRxBytes(3000);
        ShadowTrafficStats.setTotalTxBytes(500);
        send(supplicant(SupplicantState.DISCONNECTED));

        assertEquals("04", hex(last("WL23")));
        assertEquals(6, last("WL14").get(8)); // channel of 2437 MHz, after the address, type and redacted SSID
        assertEquals("|||||||Success|", text(last("WL15"))); // redacted address and SSID
        ByteBuffer wl19 = last("WL19");
        assertEquals(100, wl19.getInt(8)); // sent
        assertEquals(2000, wl19.getInt(12)); // received
        // Byte 6 follows the six address bytes.
        assertEquals(WL17.STATE_DISASSOCIATED, last("WL17").get(6));
        assertFalse(kept("WL16").isEmpty());
        assertFalse(kept("WL18").isEmpty());
    }

    @Test
    public void installAndRemovalGiveTheirMetricsAndTheAppsDetails() throws Exception {
        AppHost.registerUs();
        install("com.example.game", 10124, "Game", "1.0");
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.old")));

        ByteBuffer ui4d = last("UI4D");
        ByteBuffer ui4e = last("UI4E");
        List<ByteBuffer> ui4b = kept("UI4B");
        assertEquals(2, ui4b.size());
        // UI4D's long at offset 4 equals the first UI4B's leading long, which ties the install
        // event to its app details; UI4E does the same from offset 0.
        assertEquals(ui4b.get(0).getLong(0), ui4d.getLong(4));
        assertEquals(1, ui4d.getShort(12));
        // App details start at byte 9 as name, label and version, each ended by NUL.
        assertEquals("com.example.game|Game|1.0|", text(ui4b.get(0).position(9)));
        assertEquals(ui4b.get(1).getLong(0), ui4e.getLong(0));
        assertEquals("com.example.old|Package Removed|", text(ui4e.position(11)));
        assertEquals("com.example.old||Unknown|", text(ui4b.get(1).position(9))); // gone: name and id only
    }

    @Test
    public void resetHistoryFromTheServerKeepsAnAlreadySeenPackageAgain() throws Exception {
        AppHost.registerUs();
        install("com.example.game", 10124, "Game", "1.0");
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game"));
        send(added);
        send(added); // seen: not kept again
        // A collector event addressed to UI4B with the text RESETHIST, delivered in the reply to
        // the next upload before the package is announced again.
        AppHost.collector.queueEvent(0x80000008, UI4B.ID, "RESETHIST".getBytes());
        AppHost.uploadKept();
        send(added);

        // Counts only this package's UI4B records: the first add and the one after the reset.
        assertEquals(2, kept("UI4B").stream().filter(ui4b -> text(ui4b.position(9)).startsWith("com.example.game|")).count());
    }

    @Test
    public void screenGoingOffAndOnGivesTheBrightness() throws Exception {
        AppHost.registerUs();
        // Brightness is written to the system settings before the screen events, so the screen-on
        // record can read it.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 102);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        send(new Intent(Intent.ACTION_SCREEN_ON));

        List<String> ui38 = hex(kept("UI38"));
        assertEquals(List.of("00", "28"), ui38.subList(ui38.size() - 2, ui38.size())); // off, then 102 of 255 = 40%
    }

    @Test
    @Config(shadows = UidTraffic.class)
    public void trafficOfAUidGivesItsTotalsOnceTheUidMapAndItsApp() throws Exception {
        AppHost.registerUs();
        install("com.example.player", 10123, "Player", "2.1");
        // Player's uid gets 1000 bytes sent and 5000 received.
        UidTraffic.BYTES.put(10123, new long[] {1000, 5000});
        serverQuery(UI59.ID);
        serverQuery(UI59.ID); // the same totals again

        // One record after two queries: unchanged totals are not kept twice.
        assertEquals(List.of("0000278b" + "00000000000003e8" + "0000000000001388"), hex(kept("UI59"))); // uid 10123, 1000 sent, 5000 received
        ByteBuffer ui5b = last("UI5B");
        // UI5B holds the uid at offset 8 and shares its leading long with the UI4B of that uid's
        // app.
        assertEquals(10123, ui5b.getInt(8));
        ByteBuffer ui4b = last("UI4B");
        assertEquals(ui5b.getLong(0), ui4b.getLong(0));
        assertEquals("com.example.player|Player|2.1|", text(ui4b.position(9)));
    }

    @Test
    public void oneShotsAnswerTheAgentsQueryAtStart() throws Exception {
        AppHost.registerUs();

        // Each of these needs at least one record after registration alone.
        for (String id : new String[] {"HW19", "IP25", "IP26", "IP27", "SS2A", "SS2B", "SS2D"}) {
            assertFalse(id, kept(id).isEmpty());
        }
        // Relative getShort reads the first two bytes.
        assertEquals(Build.VERSION.SDK_INT, last("SS2E").getShort());
        assertEquals("00", hex(last("LC34"))); // no significant motion sensor
    }

    @Test
    public void privacyQueriesSwitchHowTheNextMetricsAddressIsWritten() throws Exception {
        AppHost.registerUs();
        connectWifi();
        send(supplicant(SupplicantState.ASSOCIATED));
        List<byte[]> addresses = new ArrayList<>();
        // null takes a first reading before any privacy query; then PR11 and PR12 are queried in
        // turn, each followed by a WL17 query.
        for (String mode : new String[] {null, "PR11", "PR12"}) {
            if (mode != null) {
                serverQuery(Metric.idFromString(mode));
            }
            serverQuery(WL17.ID);
            ByteBuffer wl17 = last("WL17");
            // WL17's last byte is the state, so everything before it is the address; wrap keeps
            // the array offset at 0.
            addresses.add(Arrays.copyOf(wl17.array(), wl17.limit() - 1));
        }

        assertArrayEquals(new byte[6], addresses.get(0)); // redacted until told otherwise
        assertArrayEquals(AP_BYTES, addresses.get(1)); // plaintext
        assertFalse(Arrays.equals(AP_BYTES, addresses.get(2)) || Arrays.equals(new byte[6], addresses.get(2))); // obfuscated
    }

    // Faults mended

    @Test
    @Config(shadows = MotionSensor.class)
    public void motionTriggerArmsAgainAfterItsSourceStopsAndStarts() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without this sensor GenLC34 has nothing to arm.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_SIGNIFICANT_MOTION));
        AppHost.registerUs();
        // Built directly on the running agent's local client, so its listening can be stopped and
        // started by hand.
        GenLC34 motion = new GenLC34(app, IQService.getLocalClient());
        motion.submit();
        motion.stopListening();
        // Under MotionSensor a second request for the same listener fails unless stopping
        // cancelled the first, which the second 01 checks.
        motion.startListening();
        motion.submit();

        List<String> lc34 = hex(kept("LC34"));
        assertEquals(List.of("01", "01"), lc34.subList(lc34.size() - 2, lc34.size())); // armed, and armed again
    }

    @Test
    @Config(shadows = NoConnectionInfo.class)
    public void wifiWithoutConnectionInfoOrSupplicantStateStillReports() throws Exception {
        AppHost.registerUs();
        // The intent has no EXTRA_NEW_STATE and, under NoConnectionInfo, there is no connection
        // info either.
        send(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));

        assertEquals("00000000000000", hex(last("WL17"))); // no address, state unknown
    }
}
