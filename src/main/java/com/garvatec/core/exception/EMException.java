/*
 * Checked exception carrying only a message, thrown by EMCrypt on failure.
 */
package com.garvatec.core.exception;

public class EMException extends Exception {
	
	private static final long serialVersionUID = 1L;

	public EMException(String message) {
	       super(message);
	}    
}
