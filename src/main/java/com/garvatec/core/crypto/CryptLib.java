/*
 * Encrypts and decrypts text with AES in CBC mode, and builds hex strings (a truncated SHA-256
 * digest or random characters) that callers can use as text keys and IVs.
 */
package com.garvatec.core.crypto;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with text key and IV: the key and IV are the UTF-8 bytes of the given
 * strings (a 32-char key gives AES-256, a 16-char IV one block). Cipher text is Base64 (DEFAULT).
 */
public class CryptLib {

	/**
	 * One Cipher serves both directions and is re-initialised on every call, so one CryptLib must
	 * not run encrypt and decrypt on two threads at once.
	 */
	private final Cipher cipher;

	public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	}

	public String encrypt(String plainText, String key, String iv) throws Exception {
		cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), ivSpec(iv));
		// The UTF-8 bytes are padded to a multiple of 16, so a 5-byte text gives 16 cipher bytes:
		// 24 Base64 characters plus the line break that DEFAULT adds.
		byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.DEFAULT);
	}

	public String decrypt(String cipherText, String key, String iv) throws Exception {
		cipher.init(Cipher.DECRYPT_MODE, keySpec(key), ivSpec(iv));
		byte[] decrypted = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
		return new String(decrypted, "UTF-8");
	}

	/**
	 * Lowercase hex SHA-256 of text, cut to at most len characters.
	 */
	public static String SHA256(String text, int len) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		String hex = toHex(digest.digest(text.getBytes("UTF-8")));
		// With len 32, the 64-character digest is cut to its first 32 characters; a len of 64 or
		// more returns all 64.
		return (len < hex.length()) ? hex.substring(0, len) : hex;
	}

	/**
	 * Random lowercase hex string of len characters.
	 */
	public static String generateRandomIV(int len) {
		// Each byte yields two hex characters, so an odd len such as 15 draws 8 bytes and drops
		// the last character.
		byte[] bytes = new byte[(len + 1) / 2];
		new SecureRandom().nextBytes(bytes);
		return toHex(bytes).substring(0, len);
	}

	/**
	 * Once UTF-8 encoded, the key must be 16, 24 or 32 bytes long, or cipher init throws.
	 */
	private static SecretKeySpec keySpec(String key) throws Exception {
		return new SecretKeySpec(key.getBytes("UTF-8"), "AES");
	}

	/**
	 * In the same way, the IV must encode to exactly 16 bytes.
	 */
	private static IvParameterSpec ivSpec(String iv) throws Exception {
		return new IvParameterSpec(iv.getBytes("UTF-8"));
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking with 0xff stops negative bytes from printing as sign-extended values.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
