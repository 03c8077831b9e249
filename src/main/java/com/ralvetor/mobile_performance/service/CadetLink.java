package com.ralvetor.mobile_performance.service;

import android.content.Context;
import android.os.Handler;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.filestore.ServiceStatus;
import com.ralvetor.mobile_performance.service.filestore.UserSettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * The Cadet tap: streams each kept metric record (int id, long timestamp, int length, payload) as
 * one UDP datagram to a desktop tool while CadetEnable is on. Active: sent to CadetIP:CadetPort.
 * Passive: CadetPort is bound and records go to the last peer that sent a datagram to it. The
 * link state goes to ServiceStatus (1 disconnected, 2 connecting, 3 connected, 4 connection
 * failure). All work runs on the agent's worker.
 */
final class CadetLink {

    private final ServiceStatus mStatus;
    private final Handler mWorker;
    private DatagramChannel mChannel = null;
    private String mConfig = null;
    private boolean mActive = false;
    private SocketAddress mPeer = null;
    private int mState = 0;

    CadetLink(Context context, Handler worker) {
        mStatus = new ServiceStatus(context);
        mWorker = worker;
    }

    /** Opens the link anew when the settings changed; a disabled tap is disconnected. */
    void configure(final String enable, final String mode, final String ip, final String port) {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                String config = enable + " " + mode + " " + ip + " " + port;
                if (config.equals(mConfig)) {
                    return;
                }
                closeChannel();
                mConfig = config;
                if (!UserSettings.ENABLE.equals(enable)) {
                    setState(1);
                    return;
                }
                setState(2);
                mActive = UserSettings.ACTIVE.equals(mode);
                try {
                    mChannel = DatagramChannel.open();
                    if (mActive) {
                        mChannel.connect(new InetSocketAddress(ip, Integer.parseInt(port)));
                        setState(3);
                    } else {
                        mChannel.bind(new InetSocketAddress(Integer.parseInt(port)));
                        mChannel.configureBlocking(false);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    Log.e("IQAgent", "Cadet link " + config + ": " + e);
                    closeChannel();
                    setState(4);
                }
            }
        });
    }

    void send(int metricId, long timestamp, byte[] data) {
        final ByteBuffer record = ByteBuffer.allocate(16 + data.length);
        record.putInt(metricId).putLong(timestamp).putInt(data.length).put(data).flip();
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                if (mChannel == null) {
                    return;
                }
                try {
                    if (mActive) {
                        mChannel.write(record);
                        setState(3);
                        return;
                    }
                    for (SocketAddress from; (from = mChannel.receive(ByteBuffer.allocate(512))) != null; ) {
                        mPeer = from;
                    }
                    if (mPeer != null) {
                        mChannel.send(record, mPeer);
                        setState(3);
                    }
                } catch (IOException e) {
                    Log.e("IQAgent", "Cadet send: " + e);
                    setState(4);
                }
            }
        });
    }

    void close() {
        mWorker.post(new Runnable() {
            @Override
            public void run() {
                closeChannel();
                mConfig = null;
                setState(1);
            }
        });
    }

    private void closeChannel() {
        if (mChannel != null) {
            try {
                mChannel.close();
            } catch (IOException e) {
                // closed anyway
            }
        }
        mChannel = null;
        mPeer = null;
    }

    /** Writes the link state when it changes. */
    private void setState(int state) {
        if (state != mState) {
            mState = state;
            mStatus.readData();
            mStatus.setKeyValue(ServiceStatus.SERIAL_KEY, mStatus.mapSerialIntToValue(state));
            mStatus.flush();
        }
    }
}
