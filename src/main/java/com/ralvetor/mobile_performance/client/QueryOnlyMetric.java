/*
 * Wires a metric to the agent's query path: the query callback just calls submit, and the listener
 * hooks do nothing.
 */
package com.ralvetor.mobile_performance.client;

import java.nio.ByteBuffer;

/**
 * A metric that is submitted only when the agent queries it. The query is registered here, in the
 * constructor, because several subclasses leave the listener hooks empty.
 */
public abstract class QueryOnlyMetric implements IMetricSource {

	protected IQClient mClient;

	protected QueryOnlyMetric(IQClient client) {
		mClient = client;
		// metricID() runs here, before the subclass constructor body, so it must not rely on
		// subclass fields; if no agent is running at construction, nothing is registered.
		mClient.registerQueriableMetric(metricID(), new MetricQueryCallback() {
			@Override
			public void onMetricQuery(int metricID, ByteBuffer extraData) {
				submit();
			}
		});
	}

	public abstract int metricID();

	public abstract void submit();

	@Override
	public void startListening() {
	}

	@Override
	public void stopListening() {
	}

	@Override
	public void onProfileChanged() {
	}
}
