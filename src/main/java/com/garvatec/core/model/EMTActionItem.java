package com.garvatec.core.model;

public class EMTActionItem 
{
	public String amountInCurrency;
	public String id;
	public String type;
	public String shortText;
	public String longText;
	public String currencyName;
	public String page;
	public String creative;
	public String creativeWidth;
	public String creativeHeight;
	public String isHidden;
	public String isRequired;
	
	/**
	 * Utility method to differentiate invite action item
	 * @return true for invite action item
	 */
	public boolean isInvite() {
		// shortText must be non-null. type is read only when shortText lacks the case-sensitive
		// prefix.
		return (shortText.startsWith("Invite Reward") || type.equals("INVITE"));
	}
	
	/**
	 * Utility method to check for CROWD_SOURCE reward type
	 * @return true for crowd source
	 */
	public boolean isCrowdSource() {
		// Exact, case-sensitive match, and a null type throws NullPointerException.
		return type.equals("CROWD_SOURCE");
	}
	
	/**
	 * Utility method to differentiate extra device action item
	 * @return true for extra device action item
	 */
	public boolean isExtraDevice() {
		// Matches the whole text, unlike the prefix test in isInvite, and a null shortText throws.
		return shortText.equals("Extra Device Reward");
	}
	
	@Override
	public String toString() {
		// longText and isRequired are left out of this string.
		return "EMTActionItem{" +
				"amountInCurrency='" + amountInCurrency + '\'' +
				", id='" + id + '\'' +
				", type='" + type + '\'' +
				", shortText='" + shortText + '\'' +
				", currencyName='" + currencyName + '\'' +
				", page='" + page + '\'' +
				", creative='" + creative + '\'' +
				", creativeWidth='" + creativeWidth + '\'' +
				", creativeHeight='" + creativeHeight + '\'' +
				", isHidden='" + isHidden + '\'' +
				'}';
	}
}
