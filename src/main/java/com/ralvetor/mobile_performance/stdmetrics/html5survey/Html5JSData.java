/*
 * Gives page JavaScript read and write access to one instance's metadata and response data. Each
 * method passes its key and value straight to the Html5Instance given at construction.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.webkit.JavascriptInterface;

public class Html5JSData {

    private Html5Instance mInstance;

    public Html5JSData(Html5Instance i) {
        mInstance = i;
    }

    @JavascriptInterface
    public String getMetaData(String key) {
        return mInstance.getMetaData(key);
    }

    @JavascriptInterface
    public void setMetaData(String key, String value) {
        mInstance.setMetaData(key, value);
    }

    @JavascriptInterface
    public String getResponseData(String key) {
        return mInstance.getResponseData(key);
    }

    @JavascriptInterface
    public void setResponseData(String key, String value) {
        mInstance.setResponseData(key, value);
    }
}
