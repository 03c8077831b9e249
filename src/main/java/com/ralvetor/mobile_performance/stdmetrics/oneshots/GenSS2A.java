package com.ralvetor.mobile_performance.stdmetrics.oneshots;

import android.content.Context;

import com.ralvetor.mobile_performance.client.IQClient;
import com.ralvetor.mobile_performance.client.QueryOnlyMetric;
import com.ralvetor.mobile_performance.client.metrics.ss.SS2A;
import com.ralvetor.mobile_performance.service.variantHelper;
import com.ralvetor.mobile_performance.stdmetrics.BuildNumber;

/**
 * 
 * Class GenSS2A - Submits an SS2A version metric built from the variant
 * prefix and the build number.
 */

public class GenSS2A extends QueryOnlyMetric
{

	private SS2A	ss2a	= new SS2A();

	public GenSS2A(Context c, IQClient cl)
	{
		super(cl);
		// The version string is fixed at construction, so every submit() resends the same value.
		ss2a.szVersion = variantHelper.ss2aPrefix() + BuildNumber.string();
	}

	public int metricID()
	{
		return SS2A.ID;
	}

	public void submit()
	{
		mClient.submitMetric(ss2a);
	}
}
