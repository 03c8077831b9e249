/*
 * Serializable record of a package's name, version name and signature strings, built from
 * PackageInfo and compared field by field. Signatures are sorted, so entries built from the same
 * set compare equal whatever order the set came in.
 */
package com.ralvetor.mobile_performance.whitelist;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.io.Serializable;
import java.util.Arrays;

/**
 * WhitelistEntry contains the name, version and signatures for a supported package
 * Note for signatures, it may not be very efficient to store signatures in string format
 * That info could be decoded as hexadecimal byte arrays to save a bit of memory.
 */
public class WhitelistEntry implements Serializable
{
	private static final long serialVersionUID = 0; // Static version makes format resistant to object code changes
	
	private String mName;
	private String mVersion;
	/**
	 * Null when the package reported no signatures, otherwise sorted after construction.
	 */
	private String[] mSignatures;

	/**
	 * Constructs a WhiteListEntry using package information
	 * @param pi	PackageInfo object which must include PackageManager.GET_SIGNATURES
	 */
	public WhitelistEntry(PackageInfo pi)
	{
		mName = pi.packageName;
		mVersion = pi.versionName;
		
		// No signatures or an empty array leave mSignatures null; Arrays.equals treats two nulls
		// as equal, so two such entries still match each other.
		if (pi.signatures != null && pi.signatures.length > 0)
		{
			mSignatures = new String[pi.signatures.length];
			
			int count = 0;
			for (Signature sig : pi.signatures)
			{
				// toCharsString gives each signature as a hex character string, so the field is a
				// String[] and passes Whitelist's class allowlist.
				mSignatures[count++] = sig.toCharsString();
			}
		}
		
		// Signatures are sorted to allow proper comparison to another such list
		if (mSignatures != null)
		{
			Arrays.sort(mSignatures);
		}
			
	}	

	public String getName()
	{
		return mName;
	}
	
	public String getVersion()
	{
		return mVersion;
	}
	
	public String[] getSignatures()
	{
		// Returns the internal array itself, so sorting or editing it changes later equals
		// results.
		return mSignatures;
	}		
	
	public boolean equals(Object o)
	{
		boolean match = false;
		
		if (o instanceof WhitelistEntry)
		{
			WhitelistEntry entry = (WhitelistEntry) o;
			
			// versionName can be null, and the conditional handles that: null against null
			// matches, while null against a value does not.
			match = (mName.equals(entry.mName) && 
					(mVersion == null ? entry.mVersion == null : mVersion.equals(entry.mVersion)) &&
					Arrays.equals(mSignatures, entry.mSignatures));	
		}
		
		return match;
	}
	
	// hashCode is not supported for whitelist entries
	public int hashCode()
	{
		// Any call throws, so entries cannot be keys in hash-based collections; the whitelist code
		// only uses equals.
		throw new UnsupportedOperationException("hashCode not implemented");
	}
	
}
