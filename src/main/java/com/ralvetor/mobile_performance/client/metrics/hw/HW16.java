/*
 * Holds one HW16 record of five bytes (three volume levels, a call path and a profile) with named
 * codes for the path and profile; clear resets all five fields, and serialize writes them in the
 * order they are declared.
 */
package com.ralvetor.mobile_performance.client.metrics.hw;

import com.ralvetor.mobile_performance.client.Metric;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

public class HW16 extends Metric {
    public byte ucVolumeRinger;
    public byte ucVolumeCall;
    public byte ucVolumePlay;
    public byte ucPathCall;        //preferred audio path
    public byte ucProfile;        //generic preference profile

    /**
     * Profile codes run from 0 to 11, but ucProfile is a plain byte, so nothing stops other values
     * from being written.
     */
    public static final byte AUDIO_PROFILE_NONE = 0;
    public static final byte AUDIO_PROFILE_NORMAL = 1;
    public static final byte AUDIO_PROFILE_SILENT = 2;
    public static final byte AUDIO_PROFILE_OFFLINE = 3;
    public static final byte AUDIO_PROFILE_AUTO = 4;
    public static final byte AUDIO_PROFILE_HANDSFREE = 5;
    public static final byte AUDIO_PROFILE_OUTDOORS = 6;
    public static final byte AUDIO_PROFILE_MEETING = 7;
    public static final byte AUDIO_PROFILE_HOME = 8;
    public static final byte AUDIO_PROFILE_OFFICE = 9;
    public static final byte AUDIO_PROFILE_OTHER = 10;
    public static final byte AUDIO_PROFILE_USER = 11;

    /**
     * Path codes run from 0 to 4, and like the profile codes they are not checked against
     * ucPathCall.
     */
    public static final byte AUDIO_PATH_UNKNOWN = 0;
    public static final byte AUDIO_PATH_HANDSET = 1;
    public static final byte AUDIO_PATH_SPEAKER = 2;
    public static final byte AUDIO_PATH_HEADSET = 3;
    public static final byte AUDIO_PATH_BLUETOOTH = 4;

    public static final int ID = Metric.idFromString("HW16");

    public HW16() {
        super(ID);
    }

    /**
     * Zeroing every field leaves ucPathCall at AUDIO_PATH_UNKNOWN and ucProfile at
     * AUDIO_PROFILE_NONE, which is the same state a new instance starts in.
     */
    public void clear() {
        ucVolumeRinger = 0;
        ucVolumeCall = 0;
        ucVolumePlay = 0;
        ucPathCall = 0;
        ucProfile = 0;
    }

    @Override
    public int serialize(ByteBuffer buf) throws BufferOverflowException {
        // These are five single-byte puts, and their order fixes the byte offsets 0 to 4.
        buf.put(ucVolumeRinger);
        buf.put(ucVolumeCall);
        buf.put(ucVolumePlay);
        buf.put(ucPathCall);
        buf.put(ucProfile);
        return buf.position();
    }
}
