/*
 * Holds one region's country code, calling code and operators, parsed from the bundled list.
 */
package com.garvatec.core.model;

import java.util.List;

/**
 * Region entry of the bundled region list. countryCode is the upper-case ISO code, callingCode
 * digits only.
 */
public class EMTRegion {
	public String countryCode;
	public String callingCode;
	public List<EMTOperator> operators;
}
