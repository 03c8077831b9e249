/*
 * Called by the agent when it asks a source for a metric's value.
 */
package com.ralvetor.mobile_performance.client;

import java.nio.ByteBuffer;

/**
 * Answers the agent's query for a metric, usually by submitting its current value. extraData may
 * be null.
 */
public interface MetricQueryCallback {
	void onMetricQuery(int metricID, ByteBuffer extraData);
}
