/*
 * Forwards defer, skip and complete calls made by page JavaScript to the Html5Activity given at
 * construction.
 */
package com.ralvetor.mobile_performance.stdmetrics.html5survey;

import android.webkit.JavascriptInterface;

public class Html5JSControl {

    private Html5Activity mAct = null;

    Html5JSControl(Html5Activity ha) {
        mAct = ha;
    }

    @JavascriptInterface
    public void defer() {
        mAct.defer();
    }

    @JavascriptInterface
    public void skip() {
        mAct.skip();
    }

    @JavascriptInterface
    public void complete() {
        mAct.complete();
    }
}
