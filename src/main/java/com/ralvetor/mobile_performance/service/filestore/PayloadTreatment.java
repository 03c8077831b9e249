/*
 * Persistent store for a payload treatment mode and a binary key. The mode defaults to "redacted"
 * and can be checked against a fixed set of four names. The key is kept as URL-safe Base64 text
 * and decoded back to bytes on read.
 */
package com.ralvetor.mobile_performance.service.filestore;

import android.content.Context;
import android.util.Base64;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class PayloadTreatment extends PreferenceStore {
    public static final String FILENAME = "cvtprefs";
    public static final String MODE_KEY = "cvtmode";
    public static final String KEY_KEY = "cvtval";
    private static final int NEGATIVE_VALUE_LENGTH_OFFSET = 5;

    /**
     * Built once when the class loads; the set is unmodifiable, so callers cannot add or remove
     * modes.
     */
    public static final Set<String> treatmentSet = getTreatmentSet();

    private static Set<String> getTreatmentSet() {
        final Set<String> treatments = new HashSet<String>();

        treatments.add("redacted");
        treatments.add("encrypted");
        treatments.add("obfuscated");
        treatments.add("plaintext");

        // Make set immutable.
        return Collections.unmodifiableSet(treatments);
    }

    /**
     * Matching is exact and case-sensitive, so "Redacted" is rejected.
     */
    public static boolean isValidMode(final String mode) {
        return treatmentSet.contains(mode);
    }

    public void storeKey(byte[] key) {
        // NO_WRAP keeps the encoded key on one line; wrapped output would contain newlines, which
        // setKeyValue silently refuses. The key stays in memory only until flush is called.
        setKeyValue(KEY_KEY, Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_WRAP));
    }
    
    public byte[] getKey() {
        return Base64.decode(getValue(KEY_KEY), Base64.URL_SAFE | Base64.NO_WRAP);
    }
    
    public PayloadTreatment(Context context) {
        super(context, FILENAME);
        defaultValues.put(MODE_KEY, "redacted");
    }
}
