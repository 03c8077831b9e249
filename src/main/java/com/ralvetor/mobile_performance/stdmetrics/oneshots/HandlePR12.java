/*
 * Handles the PR12 query by changing the process-wide default privacy treatment through
 * PrivacyTreatment. submit() only logs and sets that default and sends no metric to the client.
 */
package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.Log;
import com.ralvetor.mobile_performance.client.Metric;
import com.ralvetor.mobile_performance.client.PrivacyTreatment;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;

public class HandlePR12 extends QueryOnlyMetric{

    public HandlePR12(IQClient cl)
    {
        super(cl);
    }

    @Override
    public int metricID() { return PR12_ID; }

    @Override
    public void submit()
    {
        Log.d("IQAgent", "PR12 submit");
       
        //Set default treatment of metrics to obfuscated
        PrivacyTreatment.setDefaultTreatment("obfuscated");
    }
    /**
     * Left empty because no broadcast or profile state feeds this handler.
     */
    @Override
    public void onProfileChanged(){}
    @Override
    public void startListening(){}
    @Override
    public void stopListening(){}

    /**
     * The PR12 code maps to an int ID through Metric.idFromString and is returned by metricID().
     */
    private final static int PR12_ID = Metric.idFromString("PR12");
}
