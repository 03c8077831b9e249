/*
 * Gives metric sources one entry point to the agent: metrics are serialized here and copied into
 * the service, and query and event callbacks are registered with it. Each method looks up
 * IQService.getInstance() afresh. When no agent runs, it does nothing and returns 0 or false where
 * it has a result.
 */
package com.ralvetor.mobile_performance.client;

import com.ralvetor.mobile_performance.service.IQService;
import com.ralvetor.mobile_performance.stdmetrics.BuildNumber;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A metric source's handle on the running agent (IQService), found at each call, so a source
 * that outlives one agent reaches the next. Without a running agent every call is dropped.
 */
public class IQClient {

	/**
	 * This is the largest buffer tried (1 MiB); a bigger payload is logged and not sent.
	 */
	private static final int MAX_METRIC_SIZE = 1 << 20;

	/**
	 * Serializes the metric now, on the caller's thread, so the caller may change or reuse the
	 * object as soon as this returns, and hands the bytes to the agent. Returns 1 when the agent
	 * keeps them.
	 */
	public int submitMetric(Metric m) {
		// The buffer doubles from 1 KiB, with at most eleven tries: a 3000-byte payload overflows
		// 1024 and 2048 bytes and fits in 4096.
		for (int size = 1024; size <= MAX_METRIC_SIZE; size *= 2) {
			ByteBuffer out = ByteBuffer.allocate(size);
			try {
				int length = m.serialize(out);
				// The length equals the bytes written because each buffer is fresh and starts at
				// position 0.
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
		IQService service = IQService.getInstance();
		if (service == null) {
			Log.d("IQAgent", "No agent for " + Metric.idToString(metricId));
			return 0;
		}
		// Copying the slice lets the caller reuse its array; for a null payload, offset and length
		// are ignored.
		byte[] data = payload == null ? new byte[0] : Arrays.copyOfRange(payload, offset, offset + length);
		return service.keepMetric(metricId, timestamp == -1L ? System.currentTimeMillis() : timestamp, data);
	}

	/**
	 * True when the agent's profile wants the metric.
	 */
	public boolean shouldSubmitMetric(int metricId) {
		IQService service = IQService.getInstance();
		return service != null && service.wantsMetric(metricId);
	}

	public void registerQueriableMetric(int metricId, MetricQueryCallback callback) {
		IQService service = IQService.getInstance();
		if (service != null) {
			service.addQueryCallback(this, metricId, callback);
		}
	}

	/**
	 * Calls back on events of the type whose param matches; a param of 0 matches any param.
	 */
	public void registerForEvent(int eventType, int eventParam, IEventCallback callback) {
		IQService service = IQService.getInstance();
		if (service != null) {
			service.addEventCallback(this, eventType, eventParam, callback);
		}
	}

	public void unregisterForEvent(int eventType, int eventParam, IEventCallback callback) {
		IQService service = IQService.getInstance();
		if (service != null) {
			// Removal takes the same type, param and callback that were used to register.
			service.removeEventCallback(eventType, eventParam, callback);
		}
	}

	/**
	 * Compares the agent's version (BuildNumber) with the given one: -1 when the agent is older, 0
	 * when they are the same, 1 when the agent is newer. Missing parts count as 0.
	 */
	public int compareAgentVersion(int[] version) {
		String[] agent = BuildNumber.string().split("\\.");
		for (int i = 0; i < Math.max(agent.length, version.length); i++) {
			// A non-numeric part in the agent's build string makes parseInt throw
			// NumberFormatException.
			int mine = i < agent.length ? Integer.parseInt(agent[i]) : 0;
			int theirs = i < version.length ? version[i] : 0;
			if (mine != theirs) {
				// Agent "3.4" against {3, 4, 1} compares 3 with 3, 4 with 4, then 0 with 1, so the
				// result is -1.
				return mine < theirs ? -1 : 1;
			}
		}
		return 0;
	}
}
