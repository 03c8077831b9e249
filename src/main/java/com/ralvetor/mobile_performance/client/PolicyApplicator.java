/*
 * Lets PrivacyTreatment swap the keyed transform it uses for private fields, behind one key setter
 * and two transform methods.
 */
package com.ralvetor.mobile_performance.client;

/**
 * A keyed transform that PrivacyTreatment applies to private metric fields in the "encrypted"
 * and "obfuscated" modes. Byte arrays keep their length.
 */
interface PolicyApplicator {
	void setKey(byte[] key);

	byte[] getEncryptedBytes(byte[] toBeEncrypted);

	String getEncryptedString(String toBeEncrypted);
}
