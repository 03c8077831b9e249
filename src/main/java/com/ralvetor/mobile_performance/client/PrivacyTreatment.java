/*
 * Applies the stored privacy mode to private metric fields: init loads the mode and key,
 * setDefaultTreatment changes and stores the mode, and applyPolicy transforms each value under a
 * class-wide lock.
 */
package com.ralvetor.mobile_performance.client;

import android.content.Context;

import com.ralvetor.mobile_performance.service.filestore.PayloadTreatment;

import java.security.SecureRandom;

/**
 * How private metric fields (addresses, SSIDs, numbers) are written, by the mode kept in
 * PayloadTreatment: "plaintext" as they are, "redacted" (the default) as zeros of the same length
 * or an empty string, "encrypted" and "obfuscated" as a keyed HMAC-SHA256 of them. Nothing in the
 * agent tells the last two apart, so both use the same engine. Null gives an empty result.
 */
public class PrivacyTreatment {

	private static final String PLAINTEXT = "plaintext";
	private static final String REDACTED = "redacted";

	/**
	 * There is one engine for the process, and its key is set only in init.
	 */
	private static final PolicyApplicator sEngine = new EncryptionEngine();
	private static PayloadTreatment sStore = null;
	/**
	 * Values are redacted until init or setDefaultTreatment changes the mode.
	 */
	private static String sMode = REDACTED;

	/**
	 * Reads the stored mode and key; a missing key is made (32 random bytes) and stored.
	 */
	public static synchronized void init(Context context) {
		sStore = new PayloadTreatment(context);
		sStore.readData();
		sMode = sStore.getValue(PayloadTreatment.MODE_KEY);
		byte[] key = sStore.getKey();
		// An empty key means none was stored yet; it is made once and flushed so later runs give
		// the same HMAC for the same value.
		if (key.length == 0) {
			key = new byte[32];
			new SecureRandom().nextBytes(key);
			sStore.storeKey(key);
			sStore.flush();
		}
		sEngine.setKey(key);
	}

	/**
	 * Switches to the given mode and keeps it; an unknown mode is ignored.
	 */
	public static synchronized void setDefaultTreatment(String mode) {
		if (PayloadTreatment.isValidMode(mode)) {
			sMode = mode;
			// If this runs before init, the mode changes only in memory, and init later replaces
			// it with the stored mode.
			if (sStore != null) {
				sStore.setKeyValue(PayloadTreatment.MODE_KEY, mode);
				sStore.flush();
			}
		}
	}

	public static synchronized byte[] applyPolicy(int metricId, byte[] data) {
		if (data == null) {
			return new byte[0];
		}
		if (PLAINTEXT.equals(sMode)) {
			return data;
		}
		if (REDACTED.equals(sMode)) {
			// Zeros of the same length keep the field size, so 6 input bytes give 6 zero bytes.
			return new byte[data.length];
		}
		// Any mode other than plaintext and redacted reaches the engine.
		return sEngine.getEncryptedBytes(data);
	}

	public static synchronized String applyPolicy(int metricId, String s) {
		// Redacted text becomes an empty string, not zeros.
		if (s == null || REDACTED.equals(sMode)) {
			return "";
		}
		if (PLAINTEXT.equals(sMode)) {
			return s;
		}
		return sEngine.getEncryptedString(s);
	}
}
