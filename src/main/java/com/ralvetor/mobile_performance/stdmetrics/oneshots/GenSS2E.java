package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;
import android.os.Build;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.ss.SS2E;

/// The GenSS2E class is used to generate an SS2E metric.
/**
 * This is a simple metric that generates an SS2E metric with the API level
 * of the Android OS. It is submitted to the supplied IQClient object
 * only upon a submit() call.
 */
public class GenSS2E extends QueryOnlyMetric
{
    /**
     * Constructor for the GenSS2E class
     * @param c Context object
     * @param cl IQClient object to submit to
     */
    public GenSS2E(Context c, IQClient cl)
        { super(cl); }

    /**
     * Function to get the SS2E metric ID.
     * @return SS2E.ID value.
     */
    @Override
    public int metricID() { return SS2E.ID; }

    /// Overrides Metric::submit()
    /**
     * Submits the SS2E metric to the client
     */
    @Override
    public void submit()
    {
        // The API level is read again on every submit. The cast to short loses nothing, since API
        // levels are small positive numbers.
        mSS2E.wAndroidAPILevel = (short)Build.VERSION.SDK_INT;
        // The same SS2E object is reused for every submit.
        mClient.submitMetric(mSS2E);
    }

    /// The contained SS2E metric object to be submitted
    private SS2E mSS2E = new SS2E();
}
