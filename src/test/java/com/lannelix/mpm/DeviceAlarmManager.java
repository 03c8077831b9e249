/*
 * A Robolectric AlarmManager shadow that hands setExact on to ShadowAlarmManager only while the
 * PendingIntent is live; every other alarm call keeps the inherited behaviour.
 */
package com.lannelix.mpm;

import android.app.AlarmManager;
import android.app.PendingIntent;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Drops an exact alarm set with a PendingIntent that is already cancelled, as a device's alarm
 * service does, where Robolectric's own shadow would take it for the live alarm of an equal
 * intent and deschedule that one.
 */
@Implements(AlarmManager.class)
public class DeviceAlarmManager extends ShadowAlarmManager {

    @Implementation
    @Override
    protected void setExact(int type, long triggerAtTime, PendingIntent operation) {
        // A cancelled intent returns here without scheduling or descheduling anything.
        if (!Shadows.shadowOf(operation).isCanceled()) {
            super.setExact(type, triggerAtTime, operation);
        }
    }
}
