/*
 * Mobile data network info. open checks the phone's data state on the service handler thread and
 * reports through the completion callback, waiting with a state listener when the connection is
 * not yet up. close removes any pending listener, takes its disable path when the
 * started-connection flag is set, and always reports completion. The listener and the flag are the
 * state shared by both, and open's work runs on the handler thread while close runs on the
 * caller's thread.
 */
package com.ralvetor.mobile_performance.service.network;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.service.IQService;

public class MobileNetworkInfo extends BaseNetworkInfo {
    private static final String LOG_TAG = "MobileNetworkInfo";

    // state used to decide if the data connection should be disabled on close
    protected boolean weStartedTheConnection;
    // Used to handle the asynchronous request.
    protected PhoneStateListener listener;

    public MobileNetworkInfo() {
    }

    public MobileNetworkInfo(final MobileNetworkInfo other) {
        super(other);
    }

    /**
     * Tries to bring up the mobile data connection on the service handler thread.
     *
     * @param context
     */
    public void open(final Context context, IAsyncCompletion completion) {
        // With no service handler, open does nothing and the completion is never called.
        Handler handler = IQService.getHandler();
        if (null != handler) {
            handler.post(new Runnable() {
                public void run() {
                    IBinder ib = null;

                    final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    int state = tm.getDataState();
                    // Already connected: report result 0 and clear the flag, so close skips its
                    // disable path.
                    if (state == TelephonyManager.DATA_CONNECTED) {
                        weStartedTheConnection = false;
                        completion.onCompletion(0);
                    }
                    // A suspended connection is reported as error -1.
                    if (state == TelephonyManager.DATA_SUSPENDED) {
                        completion.onError(-1);
                    }

                    // Disconnected or still connecting: wait for the connected state. Any other
                    // state gets no callback here.
                    if (state == TelephonyManager.DATA_DISCONNECTED ||
                            state == TelephonyManager.DATA_CONNECTING) {

                        listener = new PhoneStateListener() {
                            @Override
                            public void onDataConnectionStateChanged(int state) {
                                if (state == TelephonyManager.DATA_CONNECTED) {
                                    tm.listen(this, PhoneStateListener.LISTEN_NONE);
                                    listener = null;
                                    completion.onCompletion();
                                }
                            }
                        };
                        tm.listen(listener, PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
                    }

                    // The state is read again after the listener is registered; only a link that
                    // is still disconnected sets the flag, which later makes close take its
                    // disable path.
                    if (tm.getDataState() == TelephonyManager.DATA_DISCONNECTED) {
                        weStartedTheConnection = true;
                        ITelephony phone = ITelephony.Stub.asInterface(ib);
                        if (null != phone) {
                            try {
                                phone.enableDataConnectivity();
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "Exception calling ITelephony.enableDataConnectivity: " + e.toString());
                            }
                        }
                    }
                }
            });
        }
    }

    public void close(final Context context, IAsyncCompletion completion) {

        // Removes a listener that open left waiting, so it stops receiving state changes.
        if (null != listener) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(listener, PhoneStateListener.LISTEN_NONE);
            listener = null;
        }

        if (weStartedTheConnection) {
            IBinder ib = null;
            ITelephony phone = ITelephony.Stub.asInterface(ib);
            if (null != phone) {
                try {
                    phone.disableDataConnectivity();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception calling ITelephony.disableDataConnectivity: " + e.toString());
                }
            }

        }
        // Called unconditionally, even when open never ran.
        completion.onCompletion();
    }
}
