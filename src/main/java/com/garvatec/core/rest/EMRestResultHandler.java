/*
 * Exposes the receiver that REST results for this context are sent to.
 */
package com.garvatec.core.rest;

/**
 * Implemented by contexts that can take REST results. EMRestMethods sends a request only when
 * the user device's context implements this. A null receiver means the result is not delivered.
 */
public interface EMRestResultHandler {

	EMResultReceiver getResultReceiver();
}
