/*
 * Robolectric shadow for ResultReceiver whose send forwards to the framework's real send through a
 * reflector marked @Direct.
 */
package com.lannelix.mpm;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Lets ResultReceiver.send run as on a device, posting the result to the receiver's Handler,
 * where Robolectric's own shadow would call it on the sending thread.
 */
@Implements(ResultReceiver.class)
public class PostingResultReceiver {

    @RealObject
    private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        // @Direct calls the real method on the same object; calling real.send here would be routed
        // back into this shadow method and recurse.
        reflector(Platform.class, real).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface Platform {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
