/*
 * Holds one operator's display name and the names used to match it to the SIM.
 */
package com.garvatec.core.model;

import java.util.List;

/**
 * A mobile operator of a region. commonOperatorName and subOperatorNames are matched, lower-cased,
 * against the SIM's operator name.
 */
public class EMTOperator {
	public String operatorName;
	public String commonOperatorName;
	public List<String> subOperatorNames;

	@Override
	public String toString() {
		// Lists every field for debug output; null fields print as null.
		return 
			"EMTOperator{"
			+ "operatorName='" + this.operatorName + "'"
			+ ", commonOperatorName='" + this.commonOperatorName + "'"
			+ ", subOperatorNames=" + this.subOperatorNames
			+ "}";
	}
}
