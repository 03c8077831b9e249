/*
 * Top-level holder whose regions list is filled from parsed JSON.
 */
package com.garvatec.core.model;

import java.util.List;

/**
 * Root of the region_list JSON string resource.
 */
public class EMTRegionList {
	public List<EMTRegion> regions;
}
