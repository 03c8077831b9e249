/*
 * Lets a context expose its location handler to code that holds only the context.
 */
package com.garvatec.core.google_apis;

/**
 * Implemented by contexts that own an EMLocationHandler, so the user device can read the last
 * known location from it. The handler may be null when not connected.
 */
public interface EMLocationHolder {

	EMLocationHandler getLocationHandler();
}
