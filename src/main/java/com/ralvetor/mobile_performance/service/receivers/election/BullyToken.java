package com.ralvetor.mobile_performance.service.receivers.election;

import android.os.Bundle;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * This class is a very tiny part of a 'bully' style election algorithm. It is run
 * in a set of instances running in a worse-than-typical distributed system running on Android.
 * Each Android instance must decide collectively on who can run in some small work that has
 * independent check-pointing. An election is held so that only one of them runs. This token,
 * trivially small, is transmitted between instances to vie for the win. That consists of being
 * the newest version, with the newest runtime, with the lowest userid and then package name.
 */
public class BullyToken {

    private static final String LOG_TAG = "IQAgent";
    private static final boolean DEBUG_LOG = false;

    public static final String LASTRUNKEY = "com.ralvetor.mobile_performance.LASTRUN";
    public static final String UIDKEY = "com.ralvetor.mobile_performance.UID";
    public static final String PACKAGEKEY = "com.ralvetor.mobile_performance.PACKAGE";
    public static final String ELECTIONKEY = "com.ralvetor.mobile_performance.ELECTIONV";
    public static final String HASHKEY = "com.ralvetor.mobile_performance.HASH";
    public static final String TIMESTAMPKEY = "com.ralvetor.mobile_performance.TIMESTAMP";
    public static final String LOSERKEY = "com.ralvetor.mobile_performance.LOSER";

    /**
     * version of the election algorithm.
     */
    private static final int ELECTIONVERSION = 1;

    private int mElectionVersion = ELECTIONVERSION;

    /**
     * secret that goes into making a cryptographic hash. This is to keep
     * pretenders at bay. Placeholder value; the real key is a 32-byte secret.
     */
    private static byte[] hash_key = new byte[32];

    private static Object CRYPTOLOCK = new Object();
    private static volatile Mac mMac = null;
    private static final String HASHFAIL = "HASHFAIL";

    /**
     * when it was last run.
     */
    private long mLastRunTime = -1l;

    /**
     * user id of the process that created this token.
     */
    private int mUid = -1;

    /**
     * name of the package.
     */
    private String mPackageName = "";

    /**
     * secured hash.  If it matches then we know that the holder of the token knows our
     * secret key.
     */
    private String mSecretHash = null;

    /**
     * how long, in milliseconds, a token's timestamp stays valid.
     */
    private static final long TOOLONGAGO = 7000l;

    /**
     * time at which the credentials were issued.
     */
    private long mValidTime = 0l;

    /**
     * set when this instance should not run; a loser only beats another loser.
     */
    private boolean mLoser = false;


    /**
     * A null name becomes "" so that compareInnards can call compareTo without a null check. The
     * token has no credentials until updateCredentials is called.
     */
    public BullyToken(long lastRun, int uid, String name) {

        mLastRunTime = lastRun;
        mUid = uid;
        if (null != name) {
            mPackageName = name;
        }
    }

    public BullyToken(Bundle b) {
        // Missing keys fall back to the Bundle defaults (0, false, null). A null package name is
        // turned into "" for compareTo. A null hash stays null and then fails checkHash.
        mElectionVersion = b.getInt(ELECTIONKEY);
        mLastRunTime = b.getLong(LASTRUNKEY);
        mUid = b.getInt(UIDKEY);
        mPackageName = b.getString(PACKAGEKEY);
        if (null == mPackageName) {
            mPackageName = "";
        }
        mValidTime = b.getLong(TIMESTAMPKEY);
        mSecretHash = b.getString(HASHKEY);
        mLoser = b.getBoolean(LOSERKEY);
    }



    /**
     * The keys here must match the Bundle constructor. The hash is the one from the last
     * updateCredentials, so call that after changing any field.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt(ELECTIONKEY, mElectionVersion);
        b.putLong(LASTRUNKEY, mLastRunTime);
        b.putInt(UIDKEY, mUid);
        b.putString(PACKAGEKEY, mPackageName);
        b.putLong(TIMESTAMPKEY, mValidTime);
        b.putString(HASHKEY, mSecretHash);
        b.putBoolean(LOSERKEY, mLoser);
        return b;
    }


    /**
     * The hash is not refreshed here; it goes stale until updateCredentials runs.
     */
    public void updateRunTime(long lastRun) {
        mLastRunTime = lastRun;
    }


    private boolean compareInnards(BullyToken bt) {
        // The keys are ranked in this order: higher version, then later run time, then lower uid
        // (the operands are swapped), then the lexicographically greater package name.
        long order = mElectionVersion - bt.mElectionVersion;
        if (0 == order) {
            order = mLastRunTime - bt.mLastRunTime;
            if (0 == order) {
                order = bt.mUid - mUid;
                if (0 == order) {
                    order = mPackageName.compareTo(bt.mPackageName);
                }
            }
        }
        // Only a strictly positive order wins. Two tokens equal on all four keys each fail to beat
        // the other.
        return order > 0;
    }

    /**
     * compare's this token to the passed token by priority. Which one has the most recent run?
     * Max(version), Max(runTime), Min(uid), Max(packageName).
     * Loser never wins, unless we both are losers -- a corner case.
     * @param bt second token to which to compare
     * @return true if this token wins, false if the other token wins.
     */
    public boolean beats(BullyToken bt) {
        boolean result = false;
        // Tokens with the same loser flag are compared on their values. Otherwise this token wins
        // only if the other one is the loser.
        if((mLoser && bt.mLoser) || ((!mLoser) && (!bt.mLoser))) {
            result = compareInnards(bt);
        } else if (bt.mLoser) {
            result = true;
        }
        return result;
    }

    /**
     * Create a string from all the values that will be used to create the hash. None of this
     * is secure, it's all visible in the Intent that is passed around. Still, making it hard
     * to counterfeit creates a certain cat and mouse aspect.
     *
     * @return the hashable string from all the values.
     */
    private String valuesToHash() {
        // Fields are joined with no separators. For example version 1, run time 0 and uid 10050
        // start the string as "1010050". Sender and receiver must append the same fields in the
        // same order, or the hashes differ.
        StringBuilder sb = new StringBuilder(128);
        sb.append(mElectionVersion);
        sb.append(mLastRunTime);
        sb.append(mUid);
        sb.append(mPackageName);
        sb.append(mValidTime);
        sb.append(mLoser);
        return sb.toString();
    }

    /**
     * create a secured hash with a secret key so that prevent the value from being counterfeit.
     * Initializes the MAC if necessary, then encodes the result as URL-safe Base64 without
     * line wraps.
     *
     * @return encoded string.
     */
    private String createHash() {
        String result = HASHFAIL;
        // The Mac is shared and stateful. Creating it and calling doFinal stay under one lock so
        // two threads never feed it at once.
        synchronized (CRYPTOLOCK) {
            if (null == mMac) {
                try {
                    mMac = Mac.getInstance(ALGORITHM_NAME);
                    Key key = new SecretKeySpec(hash_key, ALGORITHM_NAME);
                    mMac.init(key);
                } catch (InvalidKeyException e) {
                } catch (NoSuchAlgorithmException e) {
                } catch (Exception e) {
                }
            }
            try {
                final String base10 = valuesToHash();
                // A fixed charset makes every instance hash the same bytes for the same values.
                byte[] rawHash = mMac.doFinal(base10.getBytes("UTF-8"));
                // A 32-byte HmacSHA256 result encodes to 44 characters, including one '=' pad.
                result = Base64.encodeToString(rawHash, Base64.URL_SAFE | Base64.NO_WRAP);
            } catch (UnsupportedEncodingException e) {
                result = HASHFAIL;
            }
        }
        return result;
    }

    private static final String ALGORITHM_NAME = "HmacSHA256";

    /**
     * if the current values have changed, then the caller should call this method to update the
     * Hash value.  It also updates the timestamp.
     */
    public void updateCredentials() {
        // The timestamp must be set before hashing because it is one of the hashed values.
        mValidTime = System.currentTimeMillis();
        mSecretHash = createHash();
    }

    /**
     * check the mHash variable against one that will be created. If not equal, then this hash
     * isn't valid.
     *
     * @return true if will recreated hash is the same as the hash masquerading as the one from a
     * particular token.
     */
    private boolean checkHash() {
        String computedHash = createHash();
        // The HASHFAIL check keeps two failed computations from counting as a match. A null
        // mSecretHash never matches.
        return !HASHFAIL.equals(computedHash) && computedHash.equals(mSecretHash);
    }

    /**
     * check that the time stamp lies in the past and is less than TOOLONGAGO old.
     */
    private boolean checkTime() {
        long now = System.currentTimeMillis();
        // The stamp must be strictly in the past and younger than 7000 ms. A token stamped at 1000
        // is rejected at 8000.
        return mValidTime < now && (now - mValidTime) < TOOLONGAGO;

    }

    /**
     * Check the values of a token to see that they are valid.
     *
     * @return true if the timestamp hasn't expired and the hash validates.
     */
    public boolean validate() {
        // An expired token is rejected without computing a hash.
        return checkTime() && checkHash();
    }

    /**
     * The loser flag is part of the hash, so credentials must be refreshed before this token is
     * sent.
     */
    public void setLoser(boolean value) {
        mLoser = value;
    }

}
