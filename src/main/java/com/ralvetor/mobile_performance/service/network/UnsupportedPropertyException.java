/*
 * Checked exception for a property a network info doesn't provide.
 */
package com.ralvetor.mobile_performance.service.network;

public class UnsupportedPropertyException extends Exception {

	private static final long serialVersionUID = 1L;
}
