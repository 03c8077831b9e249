/*
 * Keeps an in-memory list of allowed packages, each with a name, a version and sorted signatures,
 * and loads it either from a private cache file or from an https download on a background thread.
 * Every load goes through readStream, which decrypts with an AES key derived from a fixed
 * passphrase, deserializes only a small set of allowed classes and checks a SHA-256 digest. Only
 * after those checks does it swap in the new URL and list, so any failure leaves the previous list
 * in place. A successful download is written back to the cache through writeStream, which produces
 * the same layout. The public methods synchronize on the instance, so a background download cannot
 * interleave with a lookup or a cache read.
 */
package com.ralvetor.mobile_performance.whitelist;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralvetor.mobile_performance.client.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * Class for examining a file or HTTPS URL containing encrypted whitelist data, verifying its validity
 * and comparing packages to whitelist information.
 */
public class Whitelist
{
	// Version 1: Includes name,version and signatures for each whitelisted package
	private static int FORMAT_VERSION = 1;
	
	protected static final String LOG_TAG = "IQAgent";
	protected static final String NONE = "none";
	
	private static final String CIPHER_TYPE = "AES";
	private static final String ENCODING = "UTF-8";
	private static final String DIGEST_TYPE = "SHA-256";
	private static final String CACHE_FILE = "whitelist";

	// Passphrase from which the whitelist cipher key is derived
	private static final String COPYRIGHT_INFO = "WHITELIST_KEY_PASSPHRASE_PLACEHOLDER";
	
	/**
	 * Replaced as a whole by a successful read and never edited in place here; it starts empty, so
	 * every lookup fails until a cache file or a download has loaded.
	 */
	protected ArrayList<WhitelistEntry> mPackages; // All supported packages
	/**
	 * Starts as NONE, which no https address can equal, so the first readUrl always downloads;
	 * after a download it holds the address that was actually fetched.
	 */
	protected String mUrl; // Download URL, required for updates
	
	public Whitelist()
	{
		mPackages = new ArrayList<WhitelistEntry>();
		mUrl = NONE;
	}
	
	/** Writes cached whitelist to a local file */
	public synchronized void writeCacheFile(Context context)
	{
		Log.d(LOG_TAG,"Writing whitelist to cache file");
		try 
		{
			FileOutputStream fos;
			// MODE_PRIVATE replaces any earlier cache file; on success the file stream is closed
			// by writeStream's out.close(), which closes the whole stream chain.
			fos = context.openFileOutput(CACHE_FILE,Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			writeStream(bos);
		}
		catch (FileNotFoundException e) 
		{
			Log.d(LOG_TAG,"FileNotFound exception:" + CACHE_FILE);
		} 


	}
	
	/**
	 *  Writes the in-memory whitelist to the specified output stream.
	 *  @param os OutputStream to receive data
	 */
	protected synchronized boolean writeStream(OutputStream os)
	{

                boolean success = false;
		try 
		{
			// The stream chain runs ObjectOutputStream, then the digest, then the cipher, then os,
			// so the digest is taken over the unencrypted serialized bytes and everything, the
			// digest included, is encrypted.
			Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
			CipherOutputStream cos = new CipherOutputStream(os, cipher);
			MessageDigest digest = MessageDigest.getInstance(DIGEST_TYPE);
			DigestOutputStream mdos = new DigestOutputStream(cos,digest);
			ObjectOutputStream out = new ObjectOutputStream(mdos);

			// The field order must match readStream exactly: the version int, the URL string, the
			// package list, then the digest bytes.
			out.writeInt(FORMAT_VERSION);
			out.writeObject(mUrl);
			out.writeObject(mPackages);

			// Write (and clear) the digest after it is used
			out.writeObject(digest.digest()); 
	
			// Closing is required because it makes the cipher stream emit its final block and
			// closes the caller's stream; without it the output cannot be decrypted.
			out.close();
			
                        success = true;

			Log.d(LOG_TAG,"Whitelist write succeeded");
		} 
		catch (IOException io)
		{
			Log.d(LOG_TAG,"IOException writing whitelist");
		}
		catch (NoSuchAlgorithmException ne)
		{
			Log.d(LOG_TAG,"Missing digest algorithm");
		}
                return success;
	}

	/** Loads in-memory whitelist with cached data from a local file */
	public synchronized void readFile(Context context)
	{
		Log.d(LOG_TAG,"Reading cached whitelist");
		try 
		{
			FileInputStream fis;
			// A missing file is the normal first-run case; it is only logged and the current list
			// stays unchanged.
			fis = context.openFileInput(CACHE_FILE);
			BufferedInputStream bis = new BufferedInputStream(fis);
			// The result is ignored because a failed read already keeps whatever list was in
			// memory.
			readStream(bis);
		}
		catch (FileNotFoundException e) 
		{
			Log.d(LOG_TAG,"FileNotFound reading whitelist");
		}

	}
	
	/**
	 * Reads raw data from the specified URL and populates the in-memory whitelist
	 * @param context	Context for storing cache file
	 * @param address	Secure URL (https) containing whitelist data
	 */
	public synchronized void readUrl(Context context,String address)
	{

		// Only read from URL if it is different than the stored URL
		if (mUrl.compareTo(address) != 0)
		{
			// URLReader casts the connection to HttpsURLConnection, which only an https URL
			// yields; a plain http address is just logged and nothing is fetched.
			if (address.startsWith("https://"))
			{
                                // Runs asynchronously, so readUrl returns at once and the new list
                                // appears only after the thread finishes a successful read.
                                new URLReader(context,address).start();
                        }
                        else
                        {
                        	Log.d(LOG_TAG,"Whitelist read from non-https address not supported");
                        }
                }
                else
                {
                	Log.d(LOG_TAG,"Whitelist url matches cache, download skipped");
                }        
	}
	
    /**
     * Helper thread to download whitelist data from a URL
     */
	private class URLReader extends Thread
	{
		private Context mContext;
		private String mSourceUrl;
		
		URLReader(Context context,String sourceUrl)
		{
			mContext = context;
			mSourceUrl = sourceUrl;
		}
		
		public void run()
		{
			Log.d(LOG_TAG,"Reading whitelist from " + mSourceUrl);
			try
			{
				URL request = new URL(mSourceUrl);
				HttpsURLConnection conn = (HttpsURLConnection) request.openConnection();
				
				// getResponseCode performs the request; only 200 leads to parsing, and any other
				// code is logged with the list left untouched.
				int responseCode = conn.getResponseCode();
				if (responseCode == HttpsURLConnection.HTTP_OK)
				{
					// Runs on the worker thread; readWhitelist is synchronized on the outer
					// Whitelist, so it waits for any lookup or cache read in progress.
					readWhitelist(mContext,mSourceUrl,conn);
				}
				else
				{
					Log.d(LOG_TAG,"Http Response " + conn.getResponseMessage());
				}
			} 
			catch (MalformedURLException e)
			{
				Log.d(LOG_TAG,"MalformedURL in readUrl:MalformedURL");
			}
			catch (IOException e1)
			{
				Log.d(LOG_TAG,"IOException in readUrl", e1);
			}
		}
	}
	
	/**
	 * Reads data from the connection and populates the in-memory whitelist
	 * @param context The context for cached file writing after the update
	 * @param downloadUrl URL the data was downloaded from
	 * @param conn Connection to the url
	 */
	private synchronized void readWhitelist(Context context,String downloadUrl,HttpsURLConnection conn)
	{
		try
		{
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
			
			// readStream has already set mUrl from the data's own URL field, and the line below
			// overwrites it with the address actually downloaded, so a later readUrl with the same
			// address skips the download. The cache is written only after a valid read, and the
			// reentrant lock is still held while it is written.
			if (readStream(bis))
			{
				mUrl = downloadUrl;
				writeCacheFile(context);
			}
		} 
		catch (IOException e)
		{
			Log.d(LOG_TAG,"IOException in readWhitelist",e);
		}
	}
	
	/**
	 * Reads raw data from the specified input stream into the in-memory whitelist
	 * Note: Data is ignored if it fails integrity checks
	 * @param is	InputStream from which to read
	 */
	private synchronized boolean readStream(InputStream is)
	{
		boolean success = false;
		try
		{
			// Mirrors writeStream's chain: the cipher decrypts, and the digest sees the plaintext
			// serialized bytes as the object reader consumes them.
			Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
			CipherInputStream cis = new CipherInputStream(is,cipher);
			MessageDigest digest = MessageDigest.getInstance(DIGEST_TYPE);
			DigestInputStream disa = new DigestInputStream(cis,digest);
			ObjectInputStream in = new ObjectInputStream(disa)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
				{
					// Rejects any class outside this fixed set before it is loaded, so the data
					// can only build lists, entries, strings and byte arrays.
					// InvalidClassException is an IOException, so it is caught below and the read
					// fails. Adding a field of another type to WhitelistEntry would require adding
					// its class here.
					String name = desc.getName();
					if (!ArrayList.class.getName().equals(name) &&
							!WhitelistEntry.class.getName().equals(name) &&
							!String.class.getName().equals(name) &&
							!String[].class.getName().equals(name) &&
							!byte[].class.getName().equals(name))
					{
						throw new InvalidClassException(name, "Unexpected class in whitelist data");
					}
					return super.resolveClass(desc);
				}
			};

			try
			{
				int version = in.readInt();
				// Accepts versions 1 through FORMAT_VERSION; for example, 0 or 2 is rejected and
				// nothing further is read.
				if (version > 0 && version <= FORMAT_VERSION)
				{
					// Check data integrity
					String url = (String) in.readObject();
					ArrayList<WhitelistEntry> packages = (ArrayList<WhitelistEntry>) in.readObject();
					// Must be taken before the stored digest is read, so it covers only the bytes
					// consumed so far, mirroring the point at which writeStream took its digest.
					byte[] write_digest = digest.digest();
					byte[] read_digest = (byte[]) in.readObject();
										
					if (MessageDigest.isEqual(write_digest,read_digest))
					{
						// Success - implement the new whitelist!
						mUrl = url;
						// The URL and the list are assigned only together and only on a digest
						// match, so a corrupt or foreign stream leaves both unchanged.
						mPackages = packages;
						success = true;
						Log.d(LOG_TAG,"Whitelist read successful");
					}
					else
					{
						Log.d(LOG_TAG,"Digest mismatch reading whitelist");
					}
				}
				else
				{
					Log.d(LOG_TAG,"Invalid format version : " + version);
				}
			}
			
			// For unreadable contents, just fail and leave current whitelist configuration unchanged
			catch (ClassCastException e)
			{
				Log.d(LOG_TAG,"Error reading whitelist:ClassCastException");
			}
			catch (ClassNotFoundException e)
			{
				Log.d(LOG_TAG,"Error reading whitelist:ClassNotFound");
			}		
			finally
			{
				// Closing the object stream also closes the caller's stream, whether that is the
				// cache file or the HTTPS input.
				in.close();
			}
		}
		catch (IOException io)
		{
			Log.d(LOG_TAG,"Error reading whitelist:IOException");
		}	
		catch (NoSuchAlgorithmException ne)
		{
			Log.d(LOG_TAG,"Digest algorithm unavailable to write whitelist");
		}
		return success;
	}
	
	/**
	 * Checks the specified package against the in-memory whitelist.
	 * @param context Application context to use for package manager access
	 * @param packageName Name of the package to check
	 * @return true if the package matches the in-memory whitelist
	 */
	public synchronized boolean isPackageWhitelisted(Context context,String packageName)
	{
		boolean match = false;

		Log.d(LOG_TAG,"Whitelist checking " + packageName);

		// A simple linear scan is used
		for (WhitelistEntry pkg : mPackages)
		{
			if (pkg.getName().compareTo(packageName) == 0)
			{
				Log.d(LOG_TAG,"Package found in whitelist, checking signatures");
				// Reads the installed package's version and signatures; a package that is not
				// installed yields null, and equals(null) returns false.
				WhitelistEntry entry = getWhitelistEntry(context,packageName);
				// Requires the name, the version and the sorted signature set all to match; for
				// example, an installed update with a new versionName fails the check.
				match = pkg.equals(entry);
				break;
			}
		}
		Log.d(LOG_TAG,"Whitelist check result: " + match);

		return match;
	}

	/**
	 * Builds a whitelist entry for the package that matches by name
	 * @param context The application context
	 * @param packageName Name of target package 
	 * @return WhitelistEntry for the packge or null upon failure
	 */
	protected WhitelistEntry getWhitelistEntry(Context context,String packageName)
        {
		WhitelistEntry entry = null;
		try 
		{
			PackageManager pm = context.getPackageManager();
			// GET_SIGNATURES is needed because the WhitelistEntry constructor reads pi.signatures;
			// a NameNotFoundException leaves the result null.
			PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			entry = new WhitelistEntry(info);

		}
		catch (PackageManager.NameNotFoundException e) 
		{
			Log.d(LOG_TAG,"Package name not found:" + packageName);
		}
		return entry;
	}
	
	/**
	 * Initializes a cipher for reading or writing the whitelist
	 * @param mode Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE
	 * @return Cipher that can be used for reading/writing whitelist data, or null on failure
	 * @throws NoSuchAlgorithmException if DIGEST_TYPE not supported
	 */
	private Cipher getCipher(int mode) throws NoSuchAlgorithmException
	{
		Cipher cipher = null;
		try 
		{
			MessageDigest md = MessageDigest.getInstance(DIGEST_TYPE);
			// The key is rebuilt on every call: SHA-256 of the passphrase's UTF-8 bytes gives 32
			// bytes, used as a 256-bit AES key, so the reader and the writer always get the same
			// key.
			byte[] keyBytes = md.digest(COPYRIGHT_INFO.getBytes(ENCODING));
			Key key = new SecretKeySpec(keyBytes, CIPHER_TYPE);
			// Naming only the algorithm leaves mode and padding to the provider's default, which
			// the reader and the writer then share.
			Cipher newCipher = Cipher.getInstance(CIPHER_TYPE);
			newCipher.init(mode, key);
			cipher = newCipher;
		} 
		catch (UnsupportedEncodingException e) 
		{
			Log.d(LOG_TAG,"Error generating whitelist cipher:UnsupportedEncoding");
		} 
		catch (NoSuchPaddingException e) 
		{
			Log.d(LOG_TAG,"Error generating whitelist cipher:NoSuchPadding");
		} 
		catch (InvalidKeyException e) 
		{
			Log.d(LOG_TAG,"Error generating whitelist cipher:IvalidKey");
		}
		
		// Null when key setup fails; a NoSuchAlgorithmException from the digest or cipher lookup
		// propagates to the caller's catch instead.
		return cipher;
	}
}
