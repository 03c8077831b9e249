/*
 * Holds an ordered list of form elements addressed by id. getPosition does a linear search, and
 * find and update build on it.
 */
package com.garvatec.core.model;

import java.util.Iterator;
import java.util.List;

public class EMTForm 
{
	public List<EMTFormElement> elements;
	public String type;
	public String errorMsg;
	
	public EMTForm(List<EMTFormElement> elements) {
		
		this.elements = elements;
	}
	
	/**
	 * Returns the index of the first element whose id equals the argument, or -1 when none matches
	 * or the list is null. For example, ids [a, b, c] and "b" give 1. Each element's id must be
	 * non-null.
	 */
	public int getPosition(String id) {
		
		int index = -1;
		int count = 0;
		
		if(elements != null) {
			
			Iterator<EMTFormElement> iter = elements.iterator();		
			while (iter.hasNext()) {
				
				EMTFormElement fe = iter.next();
				if (fe.id.equals(id) ) {
					index = count;
					break;
				}
	
				count++;
			}
			
		}
		
		return index;
		
	}
	
	public EMTFormElement find(String id) {
		
		int index = getPosition(id);
		return (index < 0) ? null : elements.get(index);
	}
	
	/**
	 * Replaces the matching element in place and returns its index. With no match the list stays
	 * unchanged and -1 is returned.
	 */
	public int update(EMTFormElement element) {
		
		int index = getPosition(element.id);
		if (index >= 0) {
			elements.set(index, element);
		}
		
		return index;
	}

	@Override
	public String toString() {
		return "EMTForm{" +
				"elements=" + elements +
				", type='" + type + '\'' +
				", errorMsg='" + errorMsg + '\'' +
				'}';
	}
}
