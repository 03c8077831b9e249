package com.ralvetor.mobile_performance.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.lannelix.mpm.EMReciever;
import com.ralvetor.mobile_performance.client.IEventCallback;
import com.ralvetor.mobile_performance.client.IMetricSource;
import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.MetricQueryCallback;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;
import com.ralvetor.mobile_performance.nonstdmetrics.oneshots.GenUI4B;
import com.ralvetor.mobile_performance.nonstdmetrics.oneshots.GenUI59;
import com.ralvetor.mobile_performance.nonstdmetrics.oneshots.GenUI5B;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.AppInstReceiver;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.AppRemoveReceiver;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.CdmaRoamingStateListener;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.ConnectivityStateReceiver;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.IPInterfaceStateReceiver;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.IQPhoneStateListener;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.NT31Generator;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.RadioWatcher;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.UI08Generator;
import com.ralvetor.mobile_performance.nonstdmetrics.receivers.UI38Generator;
import com.ralvetor.mobile_performance.service.filestore.EnableStore;
import com.ralvetor.mobile_performance.service.filestore.UserSettings;
import com.ralvetor.mobile_performance.service.support.IServiceReceiver;
import com.ralvetor.mobile_performance.service.support.ShutdownReceiver;
import com.ralvetor.mobile_performance.service.support.UserSettingsReceiver;
import com.ralvetor.mobile_performance.service.support.WakeLockHandler;
import com.ralvetor.mobile_performance.service.support.WhitelistCallback;
import com.ralvetor.mobile_performance.stdmetrics.html5survey.Html5Receiver;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenHW19;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenIP25;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenIP26;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenIP27;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenLC34;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenSS2A;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenSS2B;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenSS2D;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.GenSS2E;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.HandlePR11;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.HandlePR12;
import com.ralvetor.mobile_performance.stdmetrics.oneshots.HandlePR13;
import com.ralvetor.mobile_performance.stdmetrics.receivers.BatteryStateReceiver;
import com.ralvetor.mobile_performance.stdmetrics.receivers.IP2xConnectivity;
import com.ralvetor.mobile_performance.stdmetrics.receivers.WiFiReceiver;
import com.ralvetor.mobile_performance.whitelist.Whitelist;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The metering agent. It keeps the metrics its profile wants, answers the app's upload request
 * (AHE9) by posting them to the collection server, whose reply may carry its events and metric
 * queries, and passes events and queries between the agent's parts and its metric sources.
 *
 * The kept metrics are one app-private file of records, each an int id, a long timestamp (ms), an
 * int length and that many payload bytes, big-endian. The profile is the asset that the app's
 * preference ciq_default_profile names: one four-character metric id a line.
 */
public class IQService extends Service {

    private static final String LOG_TAG = "IQAgent";
    private static final String STATUS_ACTION = "com.ralvetor.mobile_performance.ENABLECURRENTSTATUS";
    private static final String STATUS_EXTRA = "Enable";
    private static final int EVENT_METRIC = 0x80000008;
    private static final byte COMMAND_EVENT = 1;
    private static final byte COMMAND_QUERY = 2;
    private static final int AHE9_ID = Metric.idFromString("AHE9");
    private static final String STORE_FILE = "metrics";
    private static final String PROFILE_PREFERENCE = "ciq_default_profile";
    private static final String DEFAULT_PROFILE = "defaultProfile.spr";

    private static volatile IQService sInstance = null;
    private static volatile IQClient sLocalClient = null;
    private static volatile Handler sHandler = null;
    // The client of the sources that live as long as the process (GenUI5B, GenUI4B): their
    // registrations stay from one agent to the next, while those of each agent's own client go
    // with it.
    private static final IQClient sProcessClient = new IQClient();
    private static final List<Registration> sQueries = new CopyOnWriteArrayList<Registration>();
    private static final List<Registration> sEvents = new CopyOnWriteArrayList<Registration>();

    // Cadet tap settings, kept for the tap.
    private static volatile String sSerialEnablement = null;
    private static volatile String sSerialType = null;
    private static volatile String sCadetPort = null;
    private static volatile String sCadetIP = null;

    private final List<IMetricSource> mSources = new ArrayList<IMetricSource>();
    private final List<IServiceReceiver> mReceivers = new ArrayList<IServiceReceiver>();
    private final Object mStoreLock = new Object();
    private Set<Integer> mProfile = new HashSet<Integer>();
    private HandlerThread mWorker = null;
    private Handler mMainHandler = null;
    private CadetLink mCadet = null;

    public static IQService getInstance() {
        return sInstance;
    }

    public static IQClient getLocalClient() {
        return sLocalClient;
    }

    /** The agent's worker thread; null while the agent is stopped. */
    public static Handler getHandler() {
        return sHandler;
    }

    public static void setLogging(String value) {
        Log.LogLevel = UserSettings.ENABLE.equals(value) ? android.util.Log.DEBUG : android.util.Log.ERROR;
    }

    public static void setSerialEnablement(String value) {
        sSerialEnablement = value;
        cadetChanged();
    }

    public static void setSerialType(String value) {
        sSerialType = value;
        cadetChanged();
    }

    public static void setCadetPort(String value) {
        sCadetPort = value;
        cadetChanged();
    }

    public static void setCadetIP(String value) {
        sCadetIP = value;
        cadetChanged();
    }

    /** The running agent's Cadet tap follows its settings. */
    private static void cadetChanged() {
        IQService service = sInstance;
        if (service != null) {
            service.mCadet.configure(sSerialEnablement, sSerialType, sCadetIP, sCadetPort);
        }
    }

    /** Tells the app whether the agent runs (ENABLECURRENTSTATUS, extra Enable Yes or No). */
    public static void sendStatus(Context context, boolean running) {
        Intent status = new Intent(STATUS_ACTION);
        status.addCategory(Intent.CATEGORY_DEFAULT);
        status.setPackage(context.getPackageName());
        status.putExtra(STATUS_EXTRA, running ? EnableStore.YES : EnableStore.NO);
        context.sendBroadcast(status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mMainHandler = new Handler(Looper.getMainLooper());
        mWorker = new HandlerThread("IQService");
        mWorker.start();
        sHandler = new Handler(mWorker.getLooper());
        mCadet = new CadetLink(this, sHandler);
        variantHelper.variantHelperInit(this);
        PrivacyTreatment.init(this);
        mProfile = readProfile();
        sLocalClient = new IQClient();
        createSources(sLocalClient);
        for (IMetricSource source : mSources) {
            source.startListening();
        }

        Whitelist whitelist = new Whitelist();
        whitelist.readFile(this);
        mReceivers.add(new WakeLockHandler(this));
        mReceivers.add(new ShutdownReceiver(this));
        mReceivers.add(new UserSettingsReceiver(this));
        mReceivers.add(new WhitelistCallback(this, whitelist));
        // Last: it tells the app that the agent is ready.
        mReceivers.add(new EMReciever(this, this));
        for (IServiceReceiver receiver : mReceivers) {
            receiver.registerReceiver();
        }
        new UserSettings(this).notifyCurrentValues();

        // Sources answer a query with the metric's current value.
        for (Registration query : sQueries) {
            if (wantsMetric(query.id)) {
                ((MetricQueryCallback) query.callback).onMetricQuery(query.id, null);
            }
        }
        sendStatus(this, true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The agent's metric sources, made on the main thread: they make Handlers and listeners. */
    private void createSources(IQClient client) {
        // First: the package receivers and GenUI59 hand packages and uids on to these two.
        mSources.add(GenUI5B.getInstance(getApplicationContext(), sProcessClient));
        mSources.add(GenUI4B.getInstance(getApplicationContext(), sProcessClient));
        mSources.add(new AppInstReceiver(this, client));
        mSources.add(new AppRemoveReceiver(this, client));
        mSources.add(new CdmaRoamingStateListener(this, client));
        mSources.add(new ConnectivityStateReceiver(this, client));
        mSources.add(new IPInterfaceStateReceiver(this, client));
        mSources.add(new IQPhoneStateListener(this, client));
        mSources.add(new NT31Generator(this, client));
        mSources.add(new RadioWatcher(this, client));
        mSources.add(new UI08Generator(this, client));
        mSources.add(new UI38Generator(this, client));
        mSources.add(new BatteryStateReceiver(this, client));
        mSources.add(new IP2xConnectivity(this, client));
        mSources.add(new WiFiReceiver(this, client));
        mSources.add(new GenUI59(this, client));
        mSources.add(new GenHW19(this, client));
        mSources.add(new GenIP25(client));
        mSources.add(new GenIP26(this, client));
        mSources.add(new GenIP27(this, client));
        mSources.add(new GenLC34(this, client));
        mSources.add(new GenSS2A(this, client));
        mSources.add(new GenSS2B(this, client));
        mSources.add(new GenSS2D(this, client));
        mSources.add(new GenSS2E(this, client));
        mSources.add(new HandlePR11(client));
        mSources.add(new HandlePR12(client));
        mSources.add(new HandlePR13(client));
        mSources.add(new Html5Receiver(this, client));
    }

    /** Stops the agent: its parts in reverse order, then the service. */
    public void cleanShutdown() {
        stopParts();
        sendStatus(this, false);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        stopParts();
        sInstance = null;
        sLocalClient = null;
        sHandler = null;
        mWorker.quitSafely();
        super.onDestroy();
    }

    private void stopParts() {
        for (IMetricSource source : mSources) {
            source.stopListening();
        }
        mSources.clear();
        for (List<Registration> registrations : Arrays.asList(sQueries, sEvents)) {
            for (Registration registration : registrations) {
                if (registration.client == sLocalClient) {
                    registrations.remove(registration);
                }
            }
        }
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            mReceivers.remove(i).unregister();
        }
        mCadet.close();
    }

    /** True when the profile wants the metric. */
    public boolean wantsMetric(int metricId) {
        return mProfile.contains(metricId);
    }

    /**
     * Keeps a serialized metric when the profile wants it; AHE9 uploads the kept ones instead.
     * Returns 1 when kept or the upload is under way.
     */
    public int keepMetric(int metricId, long timestamp, byte[] data) {
        if (metricId == AHE9_ID) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            });
            return 1;
        }
        if (!wantsMetric(metricId)) {
            return 0;
        }
        synchronized (mStoreLock) {
            try {
                DataOutputStream out = new DataOutputStream(openFileOutput(STORE_FILE, MODE_APPEND));
                try {
                    out.writeInt(metricId);
                    out.writeLong(timestamp);
                    out.writeInt(data.length);
                    out.write(data);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can't keep " + Metric.idToString(metricId) + ": " + e);
                return 0;
            }
        }
        mCadet.send(metricId, timestamp, data);
        return 1;
    }

    public void addQueryCallback(IQClient client, int metricId, MetricQueryCallback callback) {
        sQueries.add(new Registration(client, metricId, 0, callback));
    }

    /** Asks the sources that answer queries for the metric for its current value. */
    public void queryMetric(int metricId, byte[] extra) {
        for (Registration query : sQueries) {
            if (query.id == metricId) {
                ((MetricQueryCallback) query.callback).onMetricQuery(metricId, ByteBuffer.wrap(extra).asReadOnlyBuffer());
            }
        }
    }

    public void addEventCallback(IQClient client, int eventType, int eventParam, IEventCallback callback) {
        sEvents.add(new Registration(client, eventType, eventParam, callback));
    }

    public void removeEventCallback(int eventType, int eventParam, IEventCallback callback) {
        for (Registration event : sEvents) {
            if (event.id == eventType && event.param == eventParam && event.callback == callback) {
                sEvents.remove(event);
            }
        }
    }

    /**
     * Calls, on the main thread, each callback registered for the event's type with its param or
     * with 0. Each gets its own read-only view of the extra data.
     */
    public void fireEvent(final int eventType, final int eventParam, final byte[] extra) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Registration event : sEvents) {
                    if (event.id == eventType && (event.param == 0 || event.param == eventParam)) {
                        ((IEventCallback) event.callback).onEvent(eventType, eventParam, ByteBuffer.wrap(extra).asReadOnlyBuffer());
                    }
                }
            }
        });
    }

    private Set<Integer> readProfile() {
        String name = getSharedPreferences("APP_DATA", MODE_PRIVATE).getString(PROFILE_PREFERENCE, DEFAULT_PROFILE);
        Set<Integer> ids = new HashSet<Integer>();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open(name)));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().length() == 4) {
                        ids.add(Metric.idFromString(line.trim()));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(LOG_TAG, "Can't read profile " + name + ": " + e);
        }
        return ids;
    }

    /**
     * On the worker: posts the kept records (none too, so that the server may answer) to the
     * UploadURL setting, drops them once the server took them (2xx), fires the AHE9 event with the
     * result, then hands on the commands in the server's reply.
     */
    private void upload() {
        UserSettings settings = new UserSettings(this);
        settings.readData();
        String url = settings.getValue(UserSettings.UPLOAD_URL_KEY);
        byte[] records = readStore();
        int count = 0;
        for (int at = 0; at < records.length; at += 16 + ByteBuffer.wrap(records, at + 12, 4).getInt()) {
            count++;
        }
        String result;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        if (url.isEmpty()) {
            result = count == 0 ? "NO_DATA" : "NO_DESTINATION";
        } else {
            result = post(url, records, count, reply);
        }
        Log.d(LOG_TAG, "Upload: " + result);
        fireEvent(EVENT_METRIC, AHE9_ID, result.getBytes());
        handOn(ByteBuffer.wrap(reply.toByteArray()));
    }

    /**
     * Hands on the commands in the server's reply, in order, on the main thread: an event (byte 1,
     * int type, int param) to fireEvent, a query (byte 2, int metric id) to queryMetric, each
     * followed by an int length and that many extra bytes, big-endian.
     */
    private void handOn(ByteBuffer reply) {
        try {
            while (reply.hasRemaining()) {
                final byte kind = reply.get();
                final int id = reply.getInt();
                final int param = kind == COMMAND_EVENT ? reply.getInt() : 0;
                final byte[] extra = new byte[reply.getInt()];
                reply.get(extra);
                if (kind == COMMAND_EVENT) {
                    fireEvent(id, param, extra);
                } else if (kind == COMMAND_QUERY) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            queryMetric(id, extra);
                        }
                    });
                } else {
                    Log.e(LOG_TAG, "Unknown server command " + kind);
                    return;
                }
            }
        } catch (BufferUnderflowException e) {
            Log.e(LOG_TAG, "The server's commands are cut off");
        }
    }

    private String post(String url, byte[] records, int count, OutputStream reply) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/octet-stream");
                connection.setFixedLengthStreamingMode(records.length);
                OutputStream out = connection.getOutputStream();
                out.write(records);
                out.close();
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    return "FAIL " + code;
                }
                copy(connection.getInputStream(), reply);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return "FAIL " + e;
        }
        // Records kept while the upload ran stay for the next one.
        synchronized (mStoreLock) {
            byte[] now = readStore();
            try {
                OutputStream out = openFileOutput(STORE_FILE, MODE_PRIVATE);
                try {
                    out.write(now, records.length, now.length - records.length);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can't drop the uploaded records: " + e);
            }
        }
        return count == 0 ? "NO_DATA" : "OK " + count + " records";
    }

    private byte[] readStore() {
        synchronized (mStoreLock) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                copy(openFileInput(STORE_FILE), bytes);
            } catch (FileNotFoundException e) {
                // nothing kept yet
            } catch (IOException e) {
                Log.e(LOG_TAG, "Can't read the kept metrics: " + e);
            }
            return bytes.toByteArray();
        }
    }

    /** Copies the stream to its end, then closes it. */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    /** A client's query callback for a metric id, or its event callback for an event type and param. */
    private static final class Registration {
        final IQClient client;
        final int id;
        final int param;
        final Object callback;

        Registration(IQClient client, int id, int param, Object callback) {
            this.client = client;
            this.id = id;
            this.param = param;
            this.callback = callback;
        }
    }
}
