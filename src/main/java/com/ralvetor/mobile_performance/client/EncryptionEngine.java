/*
 * Computes HMAC-SHA256 digests of byte arrays and strings under a key given to setKey. Until a
 * setKey call succeeds, the digest methods return zero-filled bytes or an empty string. Every
 * method is synchronized because they all share one Mac instance, and doFinal resets that instance
 * between calls.
 */
package com.ralvetor.mobile_performance.client;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class EncryptionEngine implements PolicyApplicator {

	// length of the encoded MAC prefix returned by getEncryptedString()
	private static final int ENCRYPTED_FIXED_SIZE = 20;

	private Mac mMACGenerator = null;
	private Key mKey = null;
	/**
	 * Starts true and is cleared only when setKey finishes initializing the Mac; no code sets it
	 * back to true.
	 */
	private boolean mEngineSetupFail = true;

	public EncryptionEngine() {
	}

	public synchronized byte[] getKeyBytes() {
		byte[] keyBytes = null;
		if (!mEngineSetupFail && mKey != null) {
			keyBytes = mKey.getEncoded();
		}

		return keyBytes;
	}

	/**
	 * Builds a new HmacSHA256 Mac keyed with the given bytes. Any failure is logged and not
	 * rethrown.
	 */
	public synchronized void setKey(byte[] key) {
		try {
			mMACGenerator = Mac.getInstance("HmacSHA256");
			mKey = new SecretKeySpec(key, "HmacSHA256");
			mMACGenerator.init(mKey);
			mEngineSetupFail = false;
		} catch (InvalidKeyException e) {
			Log.d("IQAgent", "PrivacyTreatment setKey() - InvalidKeyException " + e.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.d("IQAgent", "PrivacyTreatment createGenerator() - NoSuchAlgorithmException " + e.toString());
		} catch (Exception e) {
			Log.d("IQAgent", "PrivacyTreatment createGenerator() - Unknown Exception : " + e.toString());
		}
	}

	public synchronized byte[] getEncryptedBytes(byte[] toBeEncrypted) {
		// The result has the input's length and is taken from the start of the MAC; past the
		// MAC's 32 bytes it stays zero.
		byte[] encryptedBytes = new byte[toBeEncrypted.length];
		if (!mEngineSetupFail && mMACGenerator != null) {
			// doFinal computes the MAC and resets the Mac, so each call digests only its own
			// input. For example, a 40-byte input gets the 32 MAC bytes followed by 8 zeros, and a
			// 16-byte input gets the first 16 MAC bytes.
			byte[] mac = mMACGenerator.doFinal(toBeEncrypted);
			System.arraycopy(mac, 0, encryptedBytes, 0, Math.min(mac.length, encryptedBytes.length));
		} else {
			Arrays.fill(encryptedBytes, (byte) 0);
		}
		return encryptedBytes;
	}

	public synchronized String getEncryptedString(String toBeEncrypted) {
		String encryptedString = "";
		if (!mEngineSetupFail && mMACGenerator != null) {
			try {
				// The 32-byte MAC encodes to 44 URL-safe Base64 characters with no line breaks, so
				// the 20-character cut always fits.
				encryptedString = Base64.encodeToString(
						mMACGenerator.doFinal(toBeEncrypted.getBytes("UTF-8")),
						Base64.NO_WRAP | Base64.URL_SAFE);
				// keep only a fixed-size prefix of the encoded MAC
				encryptedString = encryptedString.substring(0, ENCRYPTED_FIXED_SIZE);
			} catch (UnsupportedEncodingException e) {
				// The result stays the empty string.
				Log.d("IQAgent", "Unable to encode to UTF-8!!!, redacting instead");
			}
		}
		return encryptedString;
	}

}
