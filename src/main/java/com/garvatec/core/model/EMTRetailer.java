/*
 * Holds one retailer's name, calling code and product list as parsed from sync.
 */
package com.garvatec.core.model;

import java.util.List;

/**
 * A catalog entry from sync. callingCode holds digits only, without "+".
 */
public class EMTRetailer {
	public String retailerName;
	public String callingCode;
	public List<EMTRetailerProduct> retailerProducts;
}
