/*
 * Callback for asynchronous network operations, reporting completion with or without a result
 * code, or an error code.
 */
package com.ralvetor.mobile_performance.service.network;

public interface IAsyncCompletion {

    public abstract void onCompletion();

    public abstract void onCompletion(int result);

    public abstract void onError(int result);
}
