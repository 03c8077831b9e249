/*
 * Plain holder for an app's display name and package name.
 */
package com.garvatec.core.model;

/**
 * An app offered in the other-apps dialog.
 */
public class EMTApp {
	public String appName;
	public String packageName;
}
