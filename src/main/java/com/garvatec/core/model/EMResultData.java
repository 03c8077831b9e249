package com.garvatec.core.model;

//class for sending success or error data 
public class EMResultData<T> {
	
	/**
	 * result starts at 0, while message and data stay null until assigned.
	 */
	public int result = 0;
	public String message = null; 
	public T data = null; 

	/**
	 * Sets only data, leaving result and message unchanged.
	 */
	public void set(T data) {
		this.data = data;
	}
}
