/*
 * Subtype of EMException, so catching EMException also catches this one.
 */
package com.garvatec.core.exception;

public class EMHandledException  extends EMException {

	private static final long serialVersionUID = 7654321L;

	public EMHandledException(String message) {
	       super(message);
	}    
	
}
