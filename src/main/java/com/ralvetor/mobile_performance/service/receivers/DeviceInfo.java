/*
 * Turns a toggle broadcast into a stored on/off choice plus a timestamp, then acts on the gap
 * between that choice and whether an IQService instance exists. The store is written and flushed
 * before any start or stop. Any later shouldRun call reads the same key from a fresh EnableStore,
 * so it already sees the new choice.
 */
package com.ralvetor.mobile_performance.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.service.filestore.EnableStore;
import com.ralvetor.mobile_performance.service.receivers.election.Election;
import com.ralvetor.mobile_performance.service.support.ShutdownReceiver;

/**
 * Switches the agent on and off for the app (ENABLETOGGLE, extra GARVATEC_Enable Yes or No) and
 * keeps that choice in EnableStore. Yes starts the agent through an election, No shuts it down;
 * the agent answers with its status, at once when there is nothing to start or stop.
 */
public class DeviceInfo extends BroadcastReceiver {

    private static final String ENABLE_EXTRA = "GARVATEC_Enable";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the exact YES value enables; a missing extra or any other string counts as No.
        boolean enable = EnableStore.YES.equals(intent.getStringExtra(ENABLE_EXTRA));
        EnableStore store = new EnableStore(context);
        store.readData();
        store.setKeyValue(EnableStore.ENABLE_KEY, enable ? EnableStore.YES : EnableStore.NO);
        store.setKeyValue(EnableStore.TIME_KEY, Long.toString(System.currentTimeMillis()));
        store.flush();

        // A live IQService instance is the test for running, and the four branches cover each pair
        // of wanted and running.
        boolean running = IQService.getInstance() != null;
        if (enable && running) {
            IQService.sendStatus(context, true);
        } else if (enable) {
            Election.startElection(context);
        } else if (running) {
            context.sendBroadcast(ShutdownReceiver.getShutdownIntent(context));
        } else {
            IQService.sendStatus(context, false);
        }
    }

    /** True when this install wants the agent running. */
    public static boolean shouldRun(Context context) {
        EnableStore store = new EnableStore(context);
        store.readData();
        return EnableStore.YES.equals(store.getValue(EnableStore.ENABLE_KEY));
    }
}
