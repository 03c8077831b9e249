/*
 * Lets IQService start and stop its receivers the same way; identity gives each receiver a fixed
 * name.
 */
package com.ralvetor.mobile_performance.service.support;

/**
 * A part of IQService that it registers when it starts and unregisters when it shuts down.
 */
public interface IServiceReceiver
{
	void registerReceiver();

	void unregister();

	String identity();
}
