/*
 * Receives the screen state as ScreenStatusReceiver reports it: true means on.
 */
package com.ralvetor.mobile_performance.service.support;

public interface IScreenStatusCallback
{
	void onScreenStatusChanged(boolean on);
}
