/*
 * Handles the PR13 query by making encryption the default privacy treatment through
 * PrivacyTreatment. As in PR11 and PR12, submit() changes a shared setting and submits no metric.
 */
package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;

public class HandlePR13 extends QueryOnlyMetric{

    public HandlePR13(IQClient cl)
    {
        super(cl);
    }

    @Override
    public int metricID() { return PR13_ID; }
    
    //Set default treatment of metrics to be encrypted.
    @Override
    public void submit()
    {
        Log.d("IQAgent", "PR13 submit");
        PrivacyTreatment.setDefaultTreatment("encrypted");
    }
    /**
     * Empty overrides, because the only effect happens inside submit().
     */
    @Override
    public void onProfileChanged(){}
    @Override
    public void startListening(){}
    @Override
    public void stopListening(){}

    /**
     * The ID is derived from the PR13 code with Metric.idFromString.
     */
    private final static int PR13_ID = Metric.idFromString("PR13");
}
