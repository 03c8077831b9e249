/*
 * Holds one balance transaction as display strings, the amount included, and can be serialized.
 */
package com.garvatec.core.model;

import java.io.Serializable;

public class EMTTransaction implements Serializable {
	/**
	 * A fixed version id keeps earlier serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	public String amountInCurrency;
	public String transId;
	public String transDate;
	public String transTypeName;
	public String transStatusTypeName;
	public String xrefId;
	public String detailsDisplay;

	public String toString() {
		return 
			"EMTTransaction{"
			+ "amountInCurrency='" + this.amountInCurrency + "'"
			+ ", transId='" + this.transId + "'"
			+ ", transDate='" + this.transDate + "'"
			+ ", transTypeName='" + this.transTypeName + "'"
			+ ", transStatusTypeName='" + this.transStatusTypeName + "'"
			+ ", xrefId='" + this.xrefId + "'"
			+ ", detailsDisplay='" + this.detailsDisplay + "'"
			+ "}";
	}

}
