package com.garvatec.core.util;

import android.app.Activity;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.garvatec.constants.EMCoreConstant;
import com.garvatec.core.R;
import com.garvatec.core.model.EMTDeviceInfoContainer;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

class EMFormatUtil extends EMAlertDialogUtil {

	/**
	 * Server timestamps must match this pattern exactly, e.g. "yyyy-MM-dd HH:mm:ss" with two-digit
	 * fields and a single space.
	 */
	private static final String DATE_INPUT_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Created once on first use and shared by every caller afterwards.
	 */
	private static SimpleDateFormat DATE_INPUT_FORMATTER;

	/**
	 * Extracts time in millis from server formatted string.
	 * 
	 * @param serverDate
	 *            The server formatted string. MUST CONTAIN ALL FORMAT
	 *            PROPERTIES.
	 */
	public static long getMillisFromServerFormat(String serverDate) {

		// Returns 0 when the string is null or does not fit the server pattern.
		return getMillisFromFormat(serverDate, getDateInputFormatter());
	}

	/**
	 * Returns the date formatter of the server date.
	 * 
	 */
	public static SimpleDateFormat getDateInputFormatter() {
		if (DATE_INPUT_FORMATTER == null) {
			DATE_INPUT_FORMATTER = new SimpleDateFormat(DATE_INPUT_FORMAT,
					Locale.US);
			// Server times are read as Los Angeles local time, including daylight saving shifts,
			// regardless of the device zone.
			DATE_INPUT_FORMATTER.setTimeZone(TimeZone
					.getTimeZone("America/Los_Angeles"));

		}
		return DATE_INPUT_FORMATTER;
	}

	/**
	 * @return the parsed time in millis, or 0 if parsing fails
	 * @param serverDate
	 * @param dateFormat
	 */
	private static long getMillisFromFormat(String serverDate,
			SimpleDateFormat dateFormat) {

		// Stays 0 when parsing fails, so callers cannot tell a failure from the epoch itself.
		long lastCommunicationMillis = 0;
		try {

			Date date = dateFormat.parse(serverDate);
			lastCommunicationMillis = date.getTime();

		} catch (ParseException e) {
			e.printStackTrace();
		} catch (NullPointerException ee) {
			ee.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return lastCommunicationMillis;
	}

	/**
	 * This method returns the String format given Location and string type
	 */
	public static String formatLocation(Location aLoc, String aType) {
		// A null location gives an empty string rather than null.
		String stringLoc = "";
		if (aLoc == null) {
			return stringLoc;
		}
		double lat = aLoc.getLatitude();
		double lon = aLoc.getLongitude();
		double acc = aLoc.getAccuracy();
		try {
			// The doubles print in their plain Java form, and a null type prints as "null".
			stringLoc = String.format(
					"Latitude %s Longitude %s Accuracy %s Type %s", lat, lon,
					acc, aType);
		} catch (IllegalFormatException e) {
			if (EMCoreConstant.DEBUG) {
				e.printStackTrace();
			}
		} catch (NullPointerException ne) {
			if (EMCoreConstant.DEBUG) {
				ne.printStackTrace();
			}
		}
		return stringLoc;
	}

	/**
	 * This method helps differentiating each line in long-text and logs them
	 * individually
	 */
	public static void lineByLineLog(String TAG, String longString) {
		// Trailing empty lines are dropped by split, but blank lines in the middle are logged as
		// empty entries; longString must not be null.
		String[] messageParts = longString.split("\n"); // split on new lines
		for (String message : messageParts) {// Log each message
			Log.d(TAG, message);
		}
	}

	/**
	 * This method formats json string and returns an empty string if it fails
	 */
	public static String formatJsonString(String jsonString) {
		String result = "";
		try {
			// Only JSON objects are accepted; arrays, null and bad input all return "".
			JSONObject jsonObject = new JSONObject(jsonString);
			result = jsonObject.toString(4);// Indentation: the number of spaces
											// to add to each level of
											// indentation

		} catch (NullPointerException | JSONException e) {
		}
		return result;
	}

	/**
	 * This method logs text to logcat when logcat discards long text during
	 * logging
	 */
	public static void longLog(String tag, String msg) {
		// Logcat truncates long entries, so the message is sent in 2000-character slices, e.g.
		// 4500 characters log as 2000, 2000 and 500.
		int maxLogSize = 2000;
		for (int i = 0; i <= msg.length() / maxLogSize; i++) {
			int start = i * maxLogSize;
			int end = (i + 1) * maxLogSize;
			// Clamps the final slice so substring never runs past the end.
			end = end > msg.length() ? msg.length() : end;
			Log.d(tag, msg.substring(start, end));
		}
	}

	/**
	 * Compress a given string
	 */
	public static byte[] compress(String string) throws IOException {
		// The initial size is only a hint; the buffer grows as needed.
		ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
		GZIPOutputStream gos = new GZIPOutputStream(os);
		// Uses the platform default charset, unlike compressUTF, which always encodes as UTF-8.
		gos.write(string.getBytes());
		// Closing finishes the gzip stream and writes its trailer, so this must come before
		// toByteArray or the output is incomplete.
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}

	/**
	 * Compress a given UTF-8 encoded string.
	 */
	public static byte[] compressUTF(String string) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream(string.length());
		GZIPOutputStream gos = new GZIPOutputStream(os);
		gos.write(EncodingUtils.getBytes(string, "UTF-8"));
		gos.close();
		byte[] compressed = os.toByteArray();
		os.close();
		return compressed;
	}

	/**
	 * This method returns the compressed json string
	 */
	public static byte[] getCompressedJson(EMTDeviceInfoContainer deviceInfo) {
		Gson gson = new Gson();
		String jsonString = gson.toJson(deviceInfo);
		// Stays null if compression throws, so callers must handle a null result.
		byte[] jsonStringCompressed = null;
		try {
			jsonStringCompressed = compress(jsonString);
		} catch (IOException e) {
			if (EMCoreConstant.DEBUG)
				Log.i("EMUserDevice", "Error Json");
		}
		// The full JSON is only logged in debug builds, after compression has been attempted.
		if (EMCoreConstant.DEBUG)
			longLog("EMUserDevice", "json: " + jsonString);
		return jsonStringCompressed;
	}

	/**
	 * This method returns true if it is a valid email else false
	 */
	public static boolean isValidEmail(Activity activity, String aInput) {
		boolean isValid = true;
		// On failure the user also sees the invalid email message, not just a false result.
		if (!android.util.Patterns.EMAIL_ADDRESS.matcher(aInput).matches()) {
			isValid = false;
			showMessage(
					activity,
					activity.getResources().getString(
							R.string.invalid_email));
		}
		return isValid;
	}

	/**
	 * 
	 * This method returns true if it is a valid email address
	 * 
	 * @param aEmailAddress
	 * 
	 */
	public static boolean isValidEmail(String aEmailAddress) {

		return android.util.Patterns.EMAIL_ADDRESS.matcher(aEmailAddress)
				.matches();

	}

	/**
	 * This method returns true if the given phone number matches the validation
	 * criteria
	 */
	public static boolean isValidPhoneNumber(Activity activity,
			String aPhoneNumber, String aCallingCode, String aCountryCode) {
		boolean isValid = false;
		// Checks run in order and only the first failure is shown to the user.
		if (TextUtils.isEmpty(aPhoneNumber)) {
			showMessage(
					activity,
					activity.getResources().getString(
							R.string.please_enter_phone_number));
		} else if (!android.util.Patterns.PHONE.matcher(aPhoneNumber)
				.matches()) {
			showMessage(
					activity,
					activity.getResources().getString(
							R.string.invalid_phone_number));
		} else if (!TextUtils.isDigitsOnly(aPhoneNumber)) {
			showMessage(
					activity,
					activity.getResources().getString(
							R.string.non_numeric_phone_number));
		} else {
			// India numbers must be exactly 10 digits and skip the calling-code check.
			if (aCountryCode != null && aCountryCode.equals("IN")) {
				if (aPhoneNumber.length() != EMCoreConstant.MOBILE_NUMBER_LENGTH_INDIA) {
					showMessage(
							activity,
							activity.getResources()
									.getString(
											R.string.incorrect_mobile_number_length_india));
				}
				else
				{
					isValid = true;
				}
			} else if (!TextUtils.isEmpty(aCallingCode)
					&& aPhoneNumber.matches("^" + aCallingCode + ".*")) {
				showMessage(activity, activity.getResources()
						.getString(R.string.dup_calling_code));

			} else {
				isValid = true;

			}

		}
		return isValid;

	}

	/*
	 * This method returns true if the given pln number matches the validation
	 * criteria
	 */
	public static boolean isValidPlnNumber(Activity activity, String aPlnNumber) {
		boolean isValid = true;
		String stringPln = aPlnNumber;
		if (null == stringPln)
			isValid = false;

		// Null is already marked invalid, but it is replaced with "" so the later checks run
		// without throwing.
		stringPln = stringPln == null ? "" : stringPln.trim();
		boolean check = TextUtils.isDigitsOnly(stringPln);
		if (!check) {
			isValid = false;
		}
		// The trimmed value must be exactly 11 digits; an empty string passes isDigitsOnly but
		// fails here.
		int TARGET_LENGTH = 11;
		if (stringPln.length() != TARGET_LENGTH)
			isValid = false;
		if (!isValid) {
			showMessage(
					activity,
					activity.getResources().getString(
							R.string.please_enter_valid_pln_number));

		}
		return isValid;
	}

	/**
	 * 
	 * Returns valid integer value if the given <code>aMaxLength</code> is
	 * valid(non empty and contains only digits); return <code>-1</code>
	 * otherwise
	 * 
	 * @param aMaxLength
	 *            The max length specifying string to check for validation
	 * 
	 */
	public static int isValidInteger(String aMaxLength) {

		// -1 marks a failed parse, so a genuine input of "-1" cannot be told apart from bad input.
		int convertedValue = EMCoreConstant.INVALID_STRING_INTEGER;

		try {
			// Null input and decimals such as "1.5" both throw NumberFormatException and return
			// -1.
			convertedValue = Integer.parseInt(aMaxLength);
		} catch (NumberFormatException nfe) {

			if (EMCoreConstant.DEBUG) {

				nfe.printStackTrace();
			}
		}
		return convertedValue;

	}

	/**
	 * 
	 * Returns valid float value if the given <code>aMaxLength</code> is
	 * valid(non empty and contains only digits); return <code>-1</code>
	 * otherwise
	 * 
	 * @param aMaxLength
	 *            The max length specifying string to check for validation
	 * 
	 */
	public static float isValidFloat(String aMaxLength) {

		float convertedValue = -1;

		try {

			// Signs, decimals and exponents are accepted, e.g. "2.5" returns 2.5.
			convertedValue = Float.parseFloat(aMaxLength);
		} catch (NumberFormatException nfe) {

			if (EMCoreConstant.DEBUG) {

				nfe.printStackTrace();
			}
		}

		return convertedValue;

	}

	/**
	 * 
	 * Returns valid double value if the given <code>aValue</code> is valid(non
	 * empty and contains only digits); return <code>-1</code> otherwise
	 * 
	 * @param aValue
	 *            The value string to be converted
	 * 
	 */
	public static double isValidDouble(String aValue) {

		double convertedValue = -1;

		try {

			// Values such as "NaN", "Infinity" and " 3 " with surrounding spaces parse
			// successfully.
			convertedValue = Double.parseDouble(aValue);

		} catch (NumberFormatException nfe) {

			if (EMCoreConstant.DEBUG) {

				nfe.printStackTrace();
			}
		}

		return convertedValue;

	}

	/**
	 * 
	 * Tries to convert a given <code>aValue</code> to double value
	 * 
	 * @param <code>aValue</code> value string to check the validity as double
	 */

	public static boolean isStringValidNumber(String aValue) {

		boolean isValid = true;
		try {
			// Leading and trailing whitespace is ignored, and "NaN" counts as a valid number.
			Double.parseDouble(aValue);
		} catch (NumberFormatException nfe) {

			if (EMCoreConstant.DEBUG) {

				nfe.printStackTrace();
			}

			isValid = false;
		}

		return isValid;

	}

	/**
	 * 
	 * Checks whether given <code>aValue</code> is greater than given
	 * <code>aMaxValue</code>
	 * 
	 * @param aValue
	 *            The value string to be checked for validity
	 * @param aMaxValue
	 *            The maximum value to be checked against
	 * 
	 */
	public static boolean isLeftValueGreater(String aValue, String aMaxValue) {

		// An unparseable side counts as -1, e.g. ("0", "abc") returns true and ("abc", "5")
		// returns false.
		double valueConverted = isValidDouble(aValue);

		double maxValueConverted = isValidDouble(aMaxValue);

		return valueConverted > maxValueConverted;

	}

	/**
	 * 
	 * Returns valid mins and secs format
	 * 
	 * @param aValue
	 *            The millis interval between the two time values
	 * 
	 */
	public static String convertMiliToMinsAndSecs(long aValue) {

		long lMins = aValue / 60000L;
		// Whole seconds that remain after the minutes; e.g. 61500 ms gives 1 minute and 1 second.
		long lSecs = (aValue - 60000L * lMins) / 1000L;
		String minsPostFix = " minutes ";
		String secsPostFix = " seconds ";

		if (lMins == 1) {
			minsPostFix = " minute ";
		}
		if (lSecs == 1) {
			secsPostFix = " second ";
		}

		// The output keeps a trailing space, e.g. "1 minute 1 second ".
		return lMins + minsPostFix + lSecs + secsPostFix;

	}

}
