/*
 * Turns profile changes into begin and end calls for the subclass's listeners, using one flag to
 * track whether listening is on.
 */
package com.ralvetor.mobile_performance.client;

/**
 * A source that listens to the platform while the profile wants at least one of its metrics:
 * beginListening when that becomes true, endListening when it stops being true, each once.
 */
public abstract class ReceiverMetricSource implements IMetricSource {

	protected IQClient mClient;

	private boolean mListening = false;

	protected ReceiverMetricSource(IQClient client) {
		mClient = client;
	}

	protected abstract void beginListening();

	protected abstract void endListening();

	protected abstract int[] getMetricList();

	@Override
	public void startListening() {
		// Starting only re-checks the profile, so nothing listens unless a metric is wanted.
		onProfileChanged();
	}

	@Override
	public void stopListening() {
		if (mListening) {
			// The flag is cleared before endListening, so a second stop or a repeated unwanted
			// profile ends only once.
			mListening = false;
			endListening();
		}
	}

	@Override
	public void onProfileChanged() {
		boolean wanted = false;
		for (int id : getMetricList()) {
			// Every ID is checked, even after a match.
			wanted |= mClient.shouldSubmitMetric(id);
		}
		if (wanted && !mListening) {
			mListening = true;
			beginListening();
		} else if (!wanted) {
			stopListening();
		}
	}
}
