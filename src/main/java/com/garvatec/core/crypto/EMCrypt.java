/*
 * Wraps CryptLib to encrypt and decrypt strings with a key derived from the class's fixed key
 * value and a fresh IV per message. encrypt returns the IV and the ciphertext together, and
 * decrypt takes them back as separate arguments, so the IV must travel with the ciphertext. Any
 * exception from CryptLib, including from key derivation, becomes an EMException with a fixed
 * message. test and test1 run a round trip and log each value.
 */
package com.garvatec.core.crypto;

import android.util.Log;

import com.garvatec.core.exception.EMException;

public class EMCrypt {

	
	private static final String TAG = "EMCrypt"; 
	private static final String secretKeyValue = "YOUR_SECRET_KEY";

	
	public static void test1() throws EMException {
		
		String message = "Hello Example, Encrypt AES Test!";
		
		String[] encrypt = encrypt(message);
		// encrypt returns {iv, ciphertext}, so index 0 goes in as the IV argument and index 1 as
		// the message.
		String decrypted = decrypt(encrypt[0], encrypt[1]);
		
		Log.d(TAG, "message: " + message );
		Log.d(TAG, "iv: " + encrypt[0]);
		Log.d(TAG, "encrypted: " + encrypt[1]);
		Log.d(TAG, "decrypted: " + decrypted);
		
	}
	
	/**
	 * Runs an encryption and decryption round trip for debugging purpose.
	 */
	public static void test() {
		
		String message = "Hello Example, Encrypt AES Test!";
		
		String encrypted = "";
		String decrypted = "";
		String key = "";
		String iv= "";
		try {
			
			CryptLib _crypt = new CryptLib();
			
			key = CryptLib.SHA256(secretKeyValue, 32);
			
			iv = CryptLib.generateRandomIV(16);
			encrypted = _crypt.encrypt(message, key, iv);
			decrypted = _crypt.decrypt(encrypted, key, iv);
			
			Log.d(TAG, "iv: " + iv);
			Log.d(TAG, "encrypted: " + encrypted);
			Log.d(TAG, "decrypted: " + decrypted);
			 
			
		} catch (Exception e) {
			// Unlike test1, failures here are printed and swallowed instead of thrown.
			e.printStackTrace();
		}
	}
	
	/**
	 * Encrypts the message with a random IV.
	 * @param message plain text to encrypt
	 * @return array holding the IV and the encrypted text
	 * @throws EMException if the encryption fails
	 */
	public static String[] encrypt(String message) throws EMException 
	{
		
		try {
				
			CryptLib _crypt = new CryptLib();		
			// The key is recomputed on every call from the same value and length, so encrypt and
			// decrypt match without shared state.
			String key = CryptLib.SHA256(secretKeyValue, 32);
			
			String iv = CryptLib.generateRandomIV(16);
			String encrypted = _crypt.encrypt(message, key, iv);
			
			return new String[] { iv, encrypted };
			
		} catch (Exception e) {
			throw new EMException("Error in encryption");
		}
	}
	
	
	public static String decrypt(String iv, String encryptedMessage) throws EMException {
		
		try {
			
			CryptLib _crypt = new CryptLib();
			String key = CryptLib.SHA256(secretKeyValue, 32);
		
			return _crypt.decrypt(encryptedMessage, key, iv);		
			
		} catch (Exception e) {
			throw new EMException("Error in decryption");
		}
		
	}
	
}
