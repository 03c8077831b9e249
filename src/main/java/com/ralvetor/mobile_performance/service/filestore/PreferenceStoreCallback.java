/*
 * Receives the new string value each time a watched store key is broadcast.
 */
package com.ralvetor.mobile_performance.service.filestore;

public interface PreferenceStoreCallback {
    void onChangedPreferenceValue(String value);
}
