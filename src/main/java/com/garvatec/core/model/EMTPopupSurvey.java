/*
 * Carries reward popup data: the reward, its message and its bonus score.
 */
package com.garvatec.core.model;

public class EMTPopupSurvey {
	public String rewardType;
    public String rewardId;
	public String messageKey;
	public String messageHtml;
    public String bonusScore;
    public EMTPopupSurvey() {
    }

    /**
     * Copies each field of aSurvey by reference; because every field is a String, later changes to
     * either object leave the other alone.
     */
    public EMTPopupSurvey(EMTPopupSurvey aSurvey) {
        this();
        this.rewardType = aSurvey.rewardType;
        this.rewardId = aSurvey.rewardId;
        this.messageKey = aSurvey.messageKey;
        this.messageHtml = aSurvey.messageHtml;
        this.bonusScore = aSurvey.bonusScore;
    }

    public String toString() {
		return 
			"EMTPopupSurvey{" + 
			"bonusScore='" + this.bonusScore + "'" +
			", rewardType='" + this.rewardType + "'" +
            ", rewardId='" + this.rewardId + "'" +
            ", messageKey='" + this.messageKey + "'" +
			", messageHtml='" + this.messageHtml + "'" +
			"}";
	}

}
