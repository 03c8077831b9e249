/*
 * Groups byte codes for request methods, transaction outcome, protocol version and
 * request/response state; the groups reuse values such as 0, so a byte has meaning only alongside
 * the field it is stored in.
 */
package com.ralvetor.mobile_performance.client.metrics.http;

public interface HTTPConstants {
    public static final byte IQ_HTTP_REQUEST_UNKNOWN = 0;
    public static final byte IQ_HTTP_REQUEST_GET = 1;
    public static final byte IQ_HTTP_REQUEST_POST = 2;
    public static final byte IQ_HTTP_REQUEST_CONNECT = 3;
    public static final byte IQ_HTTP_REQUEST_DELETE = 4;
    public static final byte IQ_HTTP_REQUEST_HEAD = 5;
    public static final byte IQ_HTTP_REQUEST_PUT = 6;
    public static final byte IQ_HTTP_REQUEST_TRACE = 7;
    public static final byte IQ_HTTP_REQUEST_OPTIONS = 8;

    public static final byte IQ_HTTP_TRANSACTION_COMPLETE = 0;
    /**
     * 0x81 does not fit a signed byte, so the cast stores it as -127.
     */
    public static final byte IQ_HTTP_TRANSACTION_INCOMPLETE = (byte) 0x81;

    public static final byte IQ_HTTP_VERSION_UNKNOWN = 0;
    public static final byte IQ_HTTP_VERSION_1_0 = 1;
    public static final byte IQ_HTTP_VERSION_1_1 = 2;

    /**
     * As bytes, 0xFF is -1 and 0xFE is -2, so both response states compare below the request
     * states when compared as signed values.
     */
    public static final byte IQ_HTTP_STATE_RESPONSE_STARTED = (byte) 0xFF;
    public static final byte IQ_HTTP_STATE_REQUEST_STARTED = 0x01;
    public static final byte IQ_HTTP_STATE_REQUEST_COMPLETE = 0x02;
    public static final byte IQ_HTTP_STATE_RESPONSE_PENDING = 0x03;
    public static final byte IQ_HTTP_STATE_RESPONSE_COMPLETE = (byte) 0xFE;
}
