/*
 * Checked exception for a property whose value can't be determined.
 */
package com.ralvetor.mobile_performance.service.network;

public class UnknownPropertyException extends Exception {
	private static final long serialVersionUID = 1L;

}
