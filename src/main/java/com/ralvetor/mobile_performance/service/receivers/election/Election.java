package com.ralvetor.mobile_performance.service.receivers.election;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import com.ralvetor.mobile_performance.service.IQContext;
import com.ralvetor.mobile_performance.service.filestore.ElectionStore;
import com.ralvetor.mobile_performance.service.receivers.DeviceInfo;
import com.ralvetor.mobile_performance.service.support.AlarmWakeup;
import com.ralvetor.mobile_performance.service.support.ShutdownReceiver;
import com.ralvetor.mobile_performance.service.variantHelper;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Shall we play a game?
 *
 * Election class ensures that only a single IQService runs. This implements a vastly simplified
 * version of the Bully distributed election. An instance of {@link BullyToken} has the
 * credentials that are used for starting the service. Each instance that should run broadcasts
 * its token and arms a victory timer; an instance that receives a better token gives up.
 * When the victory timer goes off without a better token having arrived, that instance starts
 * the service.
 */
public class Election extends BroadcastReceiver {

    private static final String LOCKNAME = "electionLock";

    private static final String TOKEN_EXTRA = "TOKEN";

    private static final String AUTH_EXTRA = "AUTH";

    private static final String ELECTION_INTENT_ACTION = "com.ralvetor.mobile_performance.ELECTION";

    /**
     * extra marking the intent that is delivered when the victory timer goes off.
     */
    private static final String VICTORY_EXTRA = ELECTION_INTENT_ACTION + ".VICTORY";

    /**
     * extra marking the intent that is delivered when a rescheduled election is due.
     */
    private static final String RESCHEDULE_EXTRA = ELECTION_INTENT_ACTION + ".RESCHEDULE";

    /**
     * the number of 1/1000ths seconds we wait for either a better proposal or another victory
     * proposal.
     */
    public static final long ELECTION_TIMEOUT = 5000l;

    private static final String  mIQServiceClassName = ".service.IQService";

    private static final String LOG_TAG = "IQAgent";
    private static final boolean DEBUG_LOG = false;

    private static volatile BullyToken myToken = null;

    private static final Object TOKENLOCK = new Object();

    private static AlarmWakeup alarmWakeup = null;

    /**
     * The application context is kept because this static outlives any receiver context.
     */
    private static synchronized AlarmWakeup getAlarmWakeup(Context context) {
        if (null == alarmWakeup) {
            alarmWakeup = new AlarmWakeup(context.getApplicationContext(), "Election");
        }
        return alarmWakeup;
    }
    private static volatile Intent mIQServiceIntent = null;

    private static final Object SERVICEINTENTLOCK = new Object();

    private static final Object ELECTIONLOCK = new Object();

    private static final Object WAKELOCKLOCK = new Object();

    private static volatile PowerManager.WakeLock mWakeLock = null;

    /**
     * true when we have lost or given up on the election; set to false when a victory or
     * reschedule timer is armed.
     */
    private static volatile boolean lostTheElection = true;


    private static volatile Context mContext = null;
    private static final Object CONTEXTSETLOCK = new Object();

    private static LinkedBlockingQueue<Intent> sIntentQueue = new LinkedBlockingQueue<Intent>();

    /**
     * The volatile field plus the second null check under TOKENLOCK build the token at most once
     * per process.
     */
    private static BullyToken getBullyToken(Context c) {
        if(null == myToken) {
            synchronized (TOKENLOCK) {
                if (null == myToken) {
                    long lastRun = 0;
                    ElectionStore es = new ElectionStore(c);
                    es.readData();
                    try {
                        final String lastRunString = es.getValue("LastRun");
                        // A missing or unparseable value leaves 0, which ranks this instance as
                        // never having run. Long.parseLong(null) also throws
                        // NumberFormatException.
                        lastRun = Long.parseLong(lastRunString);
                    } catch (NumberFormatException e) {
                        // doesn't parse..
                    }
                    int uid = Process.myUid();
                    String name = c.getPackageName();
                    myToken = new BullyToken(lastRun, uid, name);
                }
            }
        }
        return myToken;
    }

    /**
     * Attaches the current token, with fresh credentials, to an intent.
     * @param i Intent to attach the token to.
     * @param c context used to look up the token.
     */
    private static void attachCurrentToken(Intent i, Context c) {
        BullyToken b = getBullyToken(c);
        // The timestamp is refreshed on every send because receivers reject tokens 7000 ms old or
        // more.
        b.updateCredentials();
        // All earlier extras are replaced, so tag extras must be added after this call.
        i.replaceExtras(b.toBundle());
    }

    /**
     * create an intent that has all the credentials required to propose or counter-propose a token.
     * @return the election intent.
     */
    private static Intent getElectionIntent(Context c) {
        Intent i = new Intent(ELECTION_INTENT_ACTION);
        attachCurrentToken(i, c);
        return i;
    }

    /**
     * create an election intent addressed to our own package, with the victory tag set.
     */
    private static Intent getVictoryIntent(Context c) {
        Intent i = getElectionIntent(c);
        // Limiting delivery to our package keeps this timer intent inside our own receiver.
        i.setPackage(c.getPackageName());
        i.putExtra(VICTORY_EXTRA, VICTORY_EXTRA);
        return i;
    }

    /**
     * create an intent that will trigger the election logic again. Stamp it with our credentials.
     * @param c context used to build the intent.
     * @return the reschedule intent.
     */
    private static Intent getRescheduleIntent(Context c) {
        Intent i = getElectionIntent(c);
        i.setPackage(c.getPackageName());
        i.putExtra(RESCHEDULE_EXTRA, RESCHEDULE_EXTRA);
        return i;
    }

    /**
     * builds, once, the intent that starts the IQService. Later calls return that intent.
     * @return intent that starts the service.
     */
    private static Intent getServiceIntent(Context c) {
        if(null == mIQServiceIntent) {
            synchronized (SERVICEINTENTLOCK) {
                if(null == mIQServiceIntent) {
                    String s;
                    if(variantHelper.isEmbedded()) {
                        s = "android";
                    } else {
                        s = c.getPackageName();
                    }
                    String serviceClassName = variantHelper.getCIQPackageName() + mIQServiceClassName;
                    mIQServiceIntent = new Intent();
                    mIQServiceIntent.setClassName(s, serviceClassName);
                }
            }
        }
        return mIQServiceIntent;
    }

    /**
     * The election was won: record the run time, start the service and release the wake lock.
     */
    private static void electionWon(Context c) {
        // Taken once so the token and the stored value record the same time.
        Long now = System.currentTimeMillis();
        getBullyToken(c);
        synchronized (TOKENLOCK) {
            // Our token now ranks as more recently run. Its hash is refreshed at the next
            // attachCurrentToken.
            myToken.updateRunTime(now);
        }
        ElectionStore es = new ElectionStore(c);
        es.readData();
        String milliString = Long.toString(now);
        // Persisted so that a restarted process reloads the same run time in getBullyToken.
        es.setKeyValue("LastRun", milliString);
        es.flush();
        c.startService(getServiceIntent(c));
        // Releases the wake lock taken when the victory timer was armed.
        releaseElectionLock(c);
    }

    private static void startElectionWork() {
        synchronized (ELECTIONLOCK) {
            getBullyToken(mContext);
            synchronized (TOKENLOCK) {
                if (DeviceInfo.shouldRun(mContext)) {
                    // The timer is armed before the broadcast, so a better reply can cancel it.
                    setVictoryTimer(mContext);
                } else {
                    // An instance that should not run still broadcasts, marked as loser, so any
                    // other instance that receives it beats it.
                    myToken.setLoser(true);
                }
                Intent electionStart = getElectionIntent(mContext);
                mContext.sendBroadcast(electionStart);
                // The sent intent already holds a copy of the values, so resetting the flag does
                // not change it.
                myToken.setLoser(false);
            }
        }
    }

    /**
     * schedules an alarm that sends a reschedule intent to trigger another election.
     * @param context used for the alarm and the wake lock.
     */
    private static void scheduleElection(Context context) {
        cancelVictory(context);

        if(DeviceInfo.shouldRun(mContext)) {
            setElectionLock(context);
            lostTheElection = false;
            // This uses the same action, package and request code as the victory intent, and
            // PendingIntent matching ignores extras. FLAG_CANCEL_CURRENT therefore replaces
            // whichever of the two was current.
            PendingIntent schedulePend = PendingIntent.getBroadcast(context, 0,  getRescheduleIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
            Log.d(LOG_TAG, "Set election alarm " + (ELECTION_TIMEOUT / 1000) + "s from now");
            getAlarmWakeup(context).setAlarm(ELECTION_TIMEOUT, schedulePend);
        }
    }

    /**
     * Starts an election in its own thread, or starts the service directly when Paxos is disabled.
     * Requests that arrive shortly after a lost election are ignored.
     */
    public static void startElection(Context context) {
        if(null != context) {
            final Context appContext = context.getApplicationContext();

            variantHelper.variantHelperInit(appContext);
            boolean paxosDisabled = variantHelper.disablePaxos();
            Log.d(LOG_TAG, "Paxos disabled = " + String.valueOf(paxosDisabled));

            // Without elections this instance starts the service directly.
            if(paxosDisabled) {
                electionWon(appContext);
            } else {
                setContext(appContext);
                // The consumer thread must be running before our broadcast draws replies.
                startPaxosThread();
                synchronized (LOSSLOCK) {
                    // Requests within 500 ms of a lost election are dropped. sLastLoss starts at
                    // 0, so the first request always passes.
                    if ((System.currentTimeMillis() - sLastLoss) > RECENTLOSSRANGE) {
                        Thread t = new Thread() {
                            public void run() {
                                startElectionWork();
                            }
                        };
                        t.start();
                    }
                }
            }
        } else {
            Log.d(LOG_TAG, "Election.startElection() called with invalid context!");
        }
    }

    /**
     * acquire a partial wake lock so that the CPU doesn't fall asleep while on the job.
     *
     * @param context used to get the power manager.
     */
    private static void setElectionLock(Context context) {
        synchronized (WAKELOCKLOCK) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (null == mWakeLock) {
                mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCKNAME);
                // The lock is not reference counted, so repeated acquires need only one release.
                mWakeLock.setReferenceCounted(false);
            }
            // No timeout is given. The lock stays held until electionWon, cancelVictory or a
            // rescheduled election that finds the device should not run releases it.
            mWakeLock.acquire();
        }
    }

    /**
     * releases the election wake lock if it is held.
     *
     * @param context unused.
     */
    private static void releaseElectionLock(Context context) {
        synchronized (WAKELOCKLOCK) {
            if (null != mWakeLock) {
                // Release only when held, so repeated calls are harmless.
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        }
    }

    /**
     * arm a timer that delivers the victory intent after ELECTION_TIMEOUT unless it is cancelled.
     */
    private static void setVictoryTimer(Context context) {
        setElectionLock(context);
        // Clearing the flag lets checkVictory accept the alarm's intent.
        lostTheElection = false;
        // The token is stamped now. After the 5000 ms alarm it must still be under validate's 7000
        // ms limit, which leaves 2000 ms for delivery and queueing.
        PendingIntent victoryPend = PendingIntent.getBroadcast(context, 0, getVictoryIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        Log.d(LOG_TAG, "Set victory alarm " + (ELECTION_TIMEOUT / 1000) + "s from now");
        getAlarmWakeup(context).setAlarm(ELECTION_TIMEOUT, victoryPend);
    }

    /**
     * by losing the election we give up on it even if we had the lock.  Is that wise?
     *
     * @param context used for the alarm and the wake lock.
     */
    private static void cancelVictory(Context context) {
        // Set before cancelling, so a victory intent that is already queued is refused by
        // checkVictory.
        lostTheElection = true;
        PendingIntent victoryPend = PendingIntent.getBroadcast(context, 0, getVictoryIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
        Log.d(LOG_TAG, "Cancel victory alarm");
        getAlarmWakeup(context).cancelAlarm(victoryPend);
        releaseElectionLock(context);
    }

    /**
     * May only run if the timer went off and we have not lost in the meantime.
     *
     * @param i the broadcasted intent.
     * @return true if the broadcast intent was the one that was stuffed into the
     * timer intent from the Alarmwakeup.
     */
    private static boolean checkVictory(Intent i) {
        boolean result = false;
        if (!lostTheElection) {
            if (null != i) {
                String extra = i.getStringExtra(VICTORY_EXTRA);
                if (null != extra) {
                    result = VICTORY_EXTRA.equals(extra);
                }
            }
        }
        return result;
    }

    /**
     * checks whether the intent is a rescheduled election.
     *
     * @param i the broadcasted intent.
     * @return true if the intent carries the reschedule tag.
     */
    private static boolean checkReschedule(Intent i) {
        boolean result = false;
        if (null != i) {
            String extra = i.getStringExtra(RESCHEDULE_EXTRA);
            if (null != extra) {
                result = extra.equals(RESCHEDULE_EXTRA);
            }
        }
        return result;
    }

    private static boolean handleUninstallIntent(Intent i) {
        boolean result = false;
        if(Intent.ACTION_PACKAGE_REMOVED.equals(i.getAction())) {
            if(null != mContext) {
                startElection(mContext);
                result = true;
            }
        }
        return result;
    }

    private static void processElection(Intent i) {
        BullyToken aToken = new BullyToken(i.getExtras());
        BullyToken ourToken = getBullyToken(mContext);

        if (!handleUninstallIntent(i) && aToken.validate()) {
            // Our own victory or reschedule intent carries our token. It ties and so does not beat
            // us, which lets it reach the checks below.
            if (aToken.beats(ourToken)) {
                cancelVictory(mContext);
                synchronized (LOSSLOCK) {
                    // Recorded so that startElection ignores requests for the next 500 ms.
                    sLastLoss = System.currentTimeMillis();
                }
                mContext.sendBroadcast(ShutdownReceiver.getShutdownIntent(mContext));
            } else {
                if (checkVictory(i)) {
                    electionWon(mContext);
                } else {
                    // Our token ranks higher, so a new election broadcasts it as a
                    // counter-proposal.
                    if (ourToken.beats(aToken)) {
                        if (DeviceInfo.shouldRun(mContext)) {
                            startElection(mContext);
                        }
                    } else {
                        if (checkReschedule(i)) {
                            if (DeviceInfo.shouldRun(mContext)) {
                                startElection(mContext);
                            } else {
                                // scheduleElection took the wake lock for this election.
                                releaseElectionLock(mContext);
                            }
                        }
                    }
                }
            }
        } else {
            // uninstall intents and tokens that fail validation lead to a new election later.
            cancelVictory(mContext);
            // Retries after ELECTION_TIMEOUT, and only if this device should run.
            scheduleElection(mContext);
        }
    }



    private static void setContext(Context c) {
        synchronized(CONTEXTSETLOCK) {
            mContext = IQContext.getContextWrapper(c);
        }
    }

    /**
     * A single consumer handles intents one at a time, in arrival order.
     */
    private static Thread sIntentThread = new Thread() {
        public void run() {
            try {
                while(true) {
                    Intent i = sIntentQueue.take();
                    processElection(i);
                }
            } catch(InterruptedException e) {
                // done.
            }
        }
    };

    private static void startPaxosThread() {
        synchronized(CONTEXTSETLOCK) {
            // The check runs under the same lock as setContext so two callers cannot both call
            // start.
            if(!sIntentThread.isAlive()) {
                sIntentThread.start();
            }
        }
    }

    /**
     * queues election intents for processing on the election thread.
     * @param context given by the system.
     * @param intent sent to the election processor.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ELECTION_INTENT_ACTION.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            try {
                setContext(context);
                startPaxosThread();
                // The queue is unbounded, so put does not wait. Processing stays off the
                // receiver's thread.
                sIntentQueue.put(intent);
            } catch (InterruptedException e) {
            }
        }
    }

    private static final long RECENTLOSSRANGE = 500l;

    private static volatile long sLastLoss = 0l;

    private static final Object LOSSLOCK = new Object();

}
