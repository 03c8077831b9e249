/*
 * Holds invite settings, each kept as an unparsed string.
 */
package com.garvatec.core.model;

public class EMTInviteConfig {
    public String minVersionCode;
    public String expirationInDays;
    public String dailySendLimit;
    public String state;
    public String messageHtml;
}
