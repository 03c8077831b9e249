/*
 * Holds one product's ID, plus its face value and price as strings.
 */
package com.garvatec.core.model;

/**
 * One product of a catalog retailer. priceInDollars must be numeric; it is turned into
 * Meter Points (x100).
 */
public class EMTRetailerProduct {
	public String retailerProductId;
	public String denominationInDollars;
	/**
	 * For example, a price of "2.5" becomes 250 points.
	 */
	public String priceInDollars;
}
