/*
 * Callbacks for the buttons of the reward-flow screens. The core activity implements them. Some
 * receive the user's input, such as an email, a topic code or a phone number.
 */
package com.garvatec.core.activity;

/**
 * Button click events.
 */
public interface EMButtonInterface {
    void onHandleRegister();

    void onHandleDecline();

    void onHandleExit();

    void onHandlePreRegister();

    void onHandleEnterEmail(String aEmail, String aPln);

    void onHandleTos();

    void onHandleRefresh();

    void onHandleRedeem();

    void onHandleAgent();

    void onHandleSupportRequest(String aTopicCode, String aEmail);

    void onHandleMobileInfo(String aMobileInfo);

    void onRedeemFinish();
}
