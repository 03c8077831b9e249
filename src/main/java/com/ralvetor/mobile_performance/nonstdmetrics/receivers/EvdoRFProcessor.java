package com.ralvetor.mobile_performance.nonstdmetrics.receivers;

import android.content.Context;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;

import com.ralvetor.mobile_performance.client.IQClient;

/**
 * Keeps the latest EVDO signal readings and reports them in RF65, the metric CdmaRFProcessor
 * reports the 1x readings in, on the same rules.
 */
public class EvdoRFProcessor extends CdmaRFProcessor {

    EvdoRFProcessor(Context context, IQClient client) {
        super(context, client);
    }

    @Override
    protected int dbm(SignalStrength s) { return s.getEvdoDbm(); }

    @Override
    protected int ecio(SignalStrength s) { return s.getEvdoEcio(); }

    @Override
    protected int dbm(CellSignalStrengthCdma css) { return css.getEvdoDbm(); }

    @Override
    protected int ecio(CellSignalStrengthCdma css) { return css.getEvdoEcio(); }
}
