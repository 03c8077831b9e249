/*
 * Holds account state returned by a sync: identity, balance and earning rates, transaction
 * history, reward catalog, action items, invite settings and a pending reward popup. The copy
 * constructor builds a new snapshot from another one. It keeps the catalog only when the source
 * has entries, and keeps the popup only when its rewardId names one of the copied action items.
 * The list getters and getInviteConfig return an empty object instead of null, so callers can
 * iterate without checks.
 */
package com.garvatec.core.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.util.EMMasterUtil;

import java.util.ArrayList;
import java.util.List;

public class EMTSyncData {
    public  String          userDeviceId;
    public  String          token;
    public  String          email;
    public  String          activeStatus;
    public  String          balanceInCurrency;
    public  String          currencyPerDay;
    public  String          currencyPerSurvey;
    public  String          facebookUserId;
    public  String          triggerUpload;
	public  String          regCount;
	public  String          thirdPartyXrefId;
    private List<EMTTransaction> history;
    private EMTPopupSurvey  showRewardData;
    private EMTInviteConfig inviteConfig;
    /**
     * Stays null when the source catalog is empty; getCatalog then returns a new empty list that
     * is not stored, so adding to it changes nothing here.
     */
    private List<EMTRetailer> catalog;
    private List<EMTActionItem> actionItems;
    public String           bonusScore; // bonus score
    private String          requiredSurveyId;
    private String      password;
    private String          disableMeter; // 1 = disable meter, anything else = enable meter
    private String      peopleInvited;

    public EMTSyncData() {}

	public EMTSyncData(EMTSyncData aSyncData) {
        this.userDeviceId = aSyncData.userDeviceId;
		this.token = aSyncData.token;

        if(email == null) this.email = aSyncData.email;

		this.activeStatus = aSyncData.activeStatus;
        this.balanceInCurrency = aSyncData.balanceInCurrency;
        this.currencyPerDay = aSyncData.currencyPerDay;
        this.currencyPerSurvey = aSyncData.currencyPerSurvey;
        // The lists are shared with the source rather than copied, so changes made through one
        // object show in the other.
        this.history = aSyncData.history;

        // only take the catalog when the new data has entries
        if(aSyncData.catalog != null && aSyncData.catalog.size() != 0)
            this.catalog = aSyncData.catalog;

		// Must be assigned before the reward check below, which looks up the rewardId in this
		// object's action items.
		this.actionItems = aSyncData.actionItems;
        this.facebookUserId = aSyncData.facebookUserId;
		this.triggerUpload = aSyncData.triggerUpload;
		this.regCount = aSyncData.regCount;
		this.thirdPartyXrefId = aSyncData.thirdPartyXrefId;

        // A null inviteConfig in the source leaves this one null, and getInviteConfig then returns
        // a fresh empty config.
        if(aSyncData.inviteConfig != null) this.inviteConfig = aSyncData.inviteConfig;

		// keep the reward popup only if its reward id matches one of the action items
		this.showRewardData = null;
		// With rewardId r7 and action items [r3, r7], the index is 1 and the popup is kept. An id
		// that is not present gives -1, getActionItem(-1) returns null, and the popup is dropped.
		if(aSyncData.showRewardData != null &&
		   !TextUtils.isEmpty(aSyncData.showRewardData.rewardId) &&
		   this.getActionItem( getRewardIndex(aSyncData.showRewardData.rewardId) ) != null) {
			this.showRewardData = aSyncData.showRewardData;
        }

        this.bonusScore = aSyncData.bonusScore;
        this.requiredSurveyId = aSyncData.requiredSurveyId;

        if(password == null) this.password = aSyncData.password;

        this.disableMeter = aSyncData.disableMeter;
        this.peopleInvited = aSyncData.peopleInvited;
	}

	public String toString() {
		return 
			"EMTSyncData{"
			+ "actionItems='" + actionItems + "'"
			+ ", userDeviceId='" + this.userDeviceId + "'"
			+ ", token='" + this.token + "'"
			+ ", email='" + this.email + "'"
			+ ", activeStatus='" + this.activeStatus + "'"
			+ ", balanceInCurrency='" + this.balanceInCurrency + "'"
			+ ", currencyPerDay='" + this.currencyPerDay + "'"
			+ ", currencyPerSurvey='" + this.currencyPerSurvey + "'"
            + ", history=" + this.history
            + ", facebookUserId='" + this.facebookUserId + "'"
			+ ", triggerUpload='" + this.triggerUpload + "'"
			+ ", regCount='" + this.regCount + "'"
			+ ", thirdPartyXrefId='" + this.thirdPartyXrefId + "'"
			+ ", showRewardData=" + this.showRewardData
			+ ", bonusScore=" + this.bonusScore
			+ ", requiredSurveyId=" + this.requiredSurveyId
            + ", password=" + this.password
            + ", disableMeter=" + this.disableMeter
            + ", peopleInvited=" + this.peopleInvited
			+ "}";
	}

    @NonNull
    public List<EMTRetailer> getCatalog() {
        return catalog == null ? new ArrayList<EMTRetailer>() : catalog;
    }

    @NonNull
    public List<EMTTransaction> getHistory() {
        return history == null ? new ArrayList<EMTTransaction>() : history;
    }

    @Nullable
    public EMTPopupSurvey getShowRewardData() {
        return showRewardData;
    }

    public void setShowRewardData(EMTPopupSurvey showRewardData) {
        this.showRewardData = showRewardData;
    }

    @NonNull
    public EMTInviteConfig getInviteConfig() {
        // When unset, each call returns a new empty config, so edits to it are not kept.
        return inviteConfig == null ? new EMTInviteConfig() : inviteConfig;
    }

    @NonNull
    public List<EMTActionItem> getActionItems() {
        return actionItems == null ? new ArrayList<EMTActionItem>() : actionItems;
    }

    @Nullable
    public EMTActionItem getActionItem(int idx) {
        // An index out of range, including the -1 from getRewardIndex, gives null instead of
        // throwing.
        return idx < getActionItems().size() && idx >= 0 ? getActionItems().get(idx) : null;
    }

    @Nullable
    public EMTActionItem getActionItemBasedOnId(String aID) {
        // Returns the first item whose id equals aID; a null or empty aID, or no match, gives
        // null.
        List<EMTActionItem> aItems = getActionItems();

        if(!TextUtils.isEmpty(aID)) {
            for(int i = 0; i < aItems.size(); i++) {
                if(aID.equals(aItems.get(i).id))
                    return aItems.get(i);
            }
        } else
            return null;

        return null;
    }

    public String getRequiredSurveyId() {
        return requiredSurveyId;
    }
    public void setRequiredSurveyId(String aRequiredSurveyId) {
        this.requiredSurveyId = aRequiredSurveyId;
    }

    public String getPassword() { return password; }

    public String getPeopleInvited() {
        return peopleInvited;
    }

    /**
     * An empty string gives 0, and so does a result equal to INVALID_STRING_INTEGER, so callers
     * never see that sentinel.
     */
    public int getPeopleInvitedInt() {
        int numToReturn;

        if(TextUtils.isEmpty(peopleInvited))
            numToReturn = 0;
        else {
            numToReturn = EMMasterUtil.isValidInteger(peopleInvited);
            if(numToReturn == EMCoreConstant.INVALID_STRING_INTEGER) numToReturn = 0;
        }
        return numToReturn;
    }

    // return the index of the action item with the given id, or -1 if there is none
    public int getRewardIndex(String aRewardId) {
        // If ids repeat, the first match wins; items with a null id never match.
        List<EMTActionItem> aItems = getActionItems();

        if(!TextUtils.isEmpty(aRewardId)) {
            for(int i = 0; i < aItems.size(); i++) {
                if(aRewardId.equals(aItems.get(i).id))
                    return i;
            }
        } else
            return -1;

        return -1;
    }

    public boolean shouldDisableMeter() {
        // Only the exact string 1 disables the meter; values such as 01 or " 1" leave it enabled.
        return !TextUtils.isEmpty(disableMeter) && disableMeter.equals("1");
    }
}
