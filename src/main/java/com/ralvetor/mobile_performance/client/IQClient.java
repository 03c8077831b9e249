package com.ralvetor.mobile_performance.client;

import com.ralvetor.mobile_performance.service.IQService;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A metric source's handle on the running agent (IQService), found when the client is made.
 * Without a running agent every call is dropped.
 */
public class IQClient {

	private static final int[] AGENT_VERSION = {3, 4, 0};

	private static final int MAX_METRIC_SIZE = 1 << 20;

	private final IQService mService;

	public IQClient() {
		mService = IQService.getInstance();
	}

	/**
	 * Serializes the metric now, on the caller's thread, so the caller may change or reuse the
	 * object as soon as this returns, and hands the bytes to the agent. Returns 1 when the agent
	 * keeps them.
	 */
	public int submitMetric(Metric m) {
		for (int size = 1024; size <= MAX_METRIC_SIZE; size *= 2) {
			ByteBuffer out = ByteBuffer.allocate(size);
			try {
				int length = m.serialize(out);
				return submitMetric(m.getId(), -1L, out.array(), 0, length);
			} catch (BufferOverflowException e) {
				// try a bigger buffer
			}
		}
		Log.e("IQAgent", "Metric " + Metric.idToString(m.getId()) + " is too big");
		return 0;
	}

	/**
	 * Hands a serialized payload to the agent. A timestamp of -1 means now; a null payload is an
	 * empty one.
	 */
	public int submitMetric(int metricId, long timestamp, byte[] payload, int offset, int length) {
		if (mService == null) {
			Log.d("IQAgent", "No agent for " + Metric.idToString(metricId));
			return 0;
		}
		byte[] data = payload == null ? new byte[0] : Arrays.copyOfRange(payload, offset, offset + length);
		return mService.keepMetric(metricId, timestamp == -1L ? System.currentTimeMillis() : timestamp, data);
	}

	/**
	 * True when the agent's profile wants the metric.
	 */
	public boolean shouldSubmitMetric(int metricId) {
		return mService != null && mService.wantsMetric(metricId);
	}

	public void registerQueriableMetric(int metricId, MetricQueryCallback callback) {
		if (mService != null) {
			mService.addQueryCallback(metricId, callback);
		}
	}

	/**
	 * Calls back on events of the type whose param matches; a param of 0 matches any param.
	 */
	public void registerForEvent(int eventType, int eventParam, IEventCallback callback) {
		if (mService != null) {
			mService.addEventCallback(eventType, eventParam, callback);
		}
	}

	public void unregisterForEvent(int eventType, int eventParam, IEventCallback callback) {
		if (mService != null) {
			mService.removeEventCallback(eventType, eventParam, callback);
		}
	}

	/**
	 * Compares the agent's version with the given one: -1 when the agent is older, 0 when they are
	 * the same, 1 when the agent is newer. Missing parts count as 0.
	 */
	public int compareAgentVersion(int[] version) {
		for (int i = 0; i < Math.max(AGENT_VERSION.length, version.length); i++) {
			int mine = i < AGENT_VERSION.length ? AGENT_VERSION[i] : 0;
			int theirs = i < version.length ? version[i] : 0;
			if (mine != theirs) {
				return mine < theirs ? -1 : 1;
			}
		}
		return 0;
	}
}
