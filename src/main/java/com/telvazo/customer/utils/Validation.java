/*
 * Static checks for user input and device state: regex matching, email and phone formats, card and
 * password lengths, string equality, date reformatting, network connectivity and running
 * processes. Most string checks first go through isStringNullOrBlank, so null, empty text and
 * "null" in any case are rejected before any length or pattern test. Where a check catches an
 * exception it returns false or an empty result instead of throwing. No method keeps state between
 * calls.
 */
package com.telvazo.customer.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.telvazo.customer.TaxiappApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validation {

	/**
	 * Allows a plus sign before the @ and requires a final dot segment of at least two letters.
	 */
	public static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
	public static final String PASSWORD_PATTERN = "((?!\\s)\\A)(\\s|(?<!\\s)\\S){4,20}\\Z";
	/**
	 * Matches a run of non-whitespace that ends in one of five image extensions, with the
	 * extension in any case.
	 */
	public static final String IMAGE_PATTERN = "([^\\s]+(\\.(?i)(jpg|png|gif|bmp|jpeg))$)";
	/**
	 * Compiles with CASE_INSENSITIVE and requires the whole string to match; whitespace-only input
	 * and a pattern that fails to compile both return false.
	 */
	public static boolean isMatchPattern(String str, String pattern) {
		try {
			if (str != null && str.trim().length() > 0) {
				Pattern strPattern = Pattern.compile(pattern,Pattern.CASE_INSENSITIVE);
				Matcher mat = strPattern.matcher(str);
				if (mat.matches()) {
					Logger.d("Match......", "");
					return true;
				} else {
					Logger.d("Not Match......", "");
					return false;
				}
			} else {
				Logger.d("Not Match......", "");
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
			Logger.d("Not Match......", "");
		}

		return false;
	}

	/**
	 * Same as isMatchPattern, but String.matches makes the match case-sensitive.
	 */
	public static boolean isMatchPatternCard(String str, String pattern) {
		try {
			if (str != null && str.trim().length() > 0) {
				if (str.matches(pattern)) {
					Logger.d("Match......", "");
					return true;
				} else {
					Logger.d("Not Match......", "");
					return false;
				}
			} else {
				Logger.d("Not Match......", "");
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
			Logger.d("Not Match......", "");
		}

		return false;
	}
	/**
	 * Accepts exactly four shapes, for example "1234567890", "123 456 7890", "123-456-7890 x123"
	 * and "(123)-456-7890"; anything else, including a leading country code, returns false.
	 */
	private static boolean validatePhoneNumber(String phoneNo) {
		//validate phone numbers of format "1234567890"
		if (phoneNo.matches("\\d{10}")) return true;
			//validating phone number with -, . or spaces
		else if(phoneNo.matches("\\d{3}[-\\.\\s]\\d{3}[-\\.\\s]\\d{4}")) return true;
			//validating phone number with extension length from 3 to 5
		else if(phoneNo.matches("\\d{3}-\\d{3}-\\d{4}\\s(x|(ext))\\d{3,5}")) return true;
			//validating phone number where area code is in braces ()
		else if(phoneNo.matches("\\(\\d{3}\\)-\\d{3}-\\d{4}")) return true;
			//return false if nothing matches the input
		else return false;
	}

	/**
	 * Narrower than EMAIL_PATTERN: it allows no plus sign before the @ and no hyphen in the
	 * domain. The input is not null-checked, so callers must pass a string.
	 */
	public static boolean emailValidator(String email)
	{
		Pattern pattern;
		Matcher matcher;
		final String EMAIL_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(email);
		return matcher.matches();
	}

	/**
	 * Relies on the platform Patterns.EMAIL_ADDRESS matcher, and null returns false.
	 */
	public final static boolean isValidEmail(String input) {
		if (input == null){
			return false;
		}
		return android.util.Patterns.EMAIL_ADDRESS.matcher(input).matches();
	}

	/**
	 * Whitespace-only strings such as " " do not count as blank here; only null, "" and "null" in
	 * any letter case return true.
	 */
	public static boolean isStringNullOrBlank(String str) {
		
		if(str == null){
			return true;
		}
		
		try {
			if (str.equals("null") || str.equals("")
					|| (str != null && str.isEmpty())
					|| (str != null && str.length() <= 0)
					|| (str.equalsIgnoreCase("null"))) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}

		return false;
	}
	
	

	/**
	 * Compares without regard to case; a null on either side returns false, even when both are
	 * null.
	 */
	public static boolean isStringEqual(String str1, String str2) {
		if(str1 == null){
			return false;
		}
		
		if(str2 == null){
			return false;
		}
		
		try {
			if (str1.equalsIgnoreCase(str2)) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandler.printStackTrace(e);
		}

		return false;
	}

	/**
	 * Compares with case; returns true when either side is blank, so two blank strings count as a
	 * mismatch.
	 */
	public static boolean isStringMismatch(String toCheckStr, String base) {
		if (isStringNullOrBlank(toCheckStr)) {
			return true;
		}

		if (isStringNullOrBlank(base)) {
			return true;
		}

		if (!toCheckStr.equals(base)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the platform Patterns.PHONE expression; null or empty input returns false.
	 */
	public static boolean isValidPhoneNumber(CharSequence phoneNumber){
		if (!TextUtils.isEmpty(phoneNumber)) {
			return Patterns.PHONE.matcher(phoneNumber).matches();
		}
		return false;
	}

	public final static void showToast(Context cntx, String msg) {
		Toast.makeText(cntx, "" + msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Equality with case, like the mismatch check inverted, except that blank or "null" text on
	 * either side also returns false.
	 */
	public static boolean isStringMatch(String toCheckStr, String base) {
		if (isStringNullOrBlank(toCheckStr)) {
			return false;
		}

		if (isStringNullOrBlank(base)) {
			return false;
		}

		if (toCheckStr.equals(base)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks only the length, 9 or 10 characters; the characters do not have to be digits.
	 */
	public static boolean isValidMobileNumber(String mNumber) {

		if (isStringNullOrBlank(mNumber)) {
			return false;
		}

		if (mNumber.length() >= 9 && mNumber.length() <= 10) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * libphonenumber parses the number with countryCode as the default region for numbers that
	 * lack an international prefix, then applies that region's rules through isValidNumber. A
	 * parse failure returns false.
	 */
	public static boolean isValid10digitMobileNumber(String mNumber,
													 String countryCode) {
		if (isStringNullOrBlank(mNumber)) {
			return false;
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		try {
			PhoneNumber numberProto = phoneUtil.parse(mNumber, countryCode);

			if (phoneUtil.isValidNumber(numberProto)) {
				return true;
			} else {
				return false;
			}
		} catch (NumberParseException e) {
			System.err.println("NumberParseException was thrown: "
					+ e.toString());
		}

		return false;
	}

	/**
	 * Checks only the length: six or more characters, with spaces counted.
	 */
	public static boolean isValidPassword(String password) {

		if (isStringNullOrBlank(password)) {
			return false;
		}
		if (password.length() >= 6) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isValidCardNumber(String cardNumber) {

		if (isStringNullOrBlank(cardNumber)) {
			return false;
		}

		// Requires 15 or 16 characters with no digit or checksum test, so "4111 1111 1111 1111",
		// at 19 characters, fails.
		if (cardNumber.length() >= 15 && cardNumber.length() <= 16) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isValidCardCVV(String cvv_number) {

		if (isStringNullOrBlank(cvv_number)) {
			return false;
		}

		if (cvv_number.length() >= 3 && cvv_number.length() <= 4) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only strictly positive amounts pass; zero and negative amounts return false.
	 */
	public static boolean isValidCardAmount(double cardAmount) {

		if (cardAmount == 0) {
			return false;
		}

		if (cardAmount == 0.0D) {
			return false;
		}

		if (cardAmount < 0) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isValidCardExpirydate(String expiryDate) {

		if (isStringNullOrBlank(expiryDate)) {
			return false;
		}

		// A slash plus a length of 6 or 7 fits M/YYYY or MM/YYYY; MM/YY, at 5 characters, fails.
		if (expiryDate.contains("/") && (expiryDate.length() >= 6)
				&& (expiryDate.length() <= 7)) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isValidVerificationCode(String code) {
		if (isStringNullOrBlank(code)) {
			return false;
		}

		if (code.length() >= 4) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isArrayListNullOrEmpty(List optionsList) {
		if (optionsList == null) {
			return true;
		}

		if (optionsList.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * Returns "" when the input does not parse under inputFormat. Both formats use the default
	 * locale, so the am/pm marker may appear as "a.m." or "am". Only the first form found is
	 * upper-cased, so "9:05 p.m." becomes "9:05 PM".
	 */
	public static String getDateInFormat(String inputFormat, String outputFormat, String inputDate) {

		String parsedDate = "";

		DateFormat inputDateFormat = new SimpleDateFormat(inputFormat);
		DateFormat outputDateFormat = new SimpleDateFormat(outputFormat);

		try {
			Log.v("", "COMING DATE : " + inputDate);
			Date date = inputDateFormat.parse(inputDate);
			parsedDate = outputDateFormat.format(date);

			//show am and pm in capitals
			if(parsedDate.contains("a.m.")){
				parsedDate = parsedDate.replace("a.m.", "AM");
			}else if(parsedDate.contains("p.m.")){
				parsedDate = parsedDate.replace("p.m.", "PM");
			}else if(parsedDate.contains("am")){
				parsedDate = parsedDate.replace("am", "AM");
			}else if(parsedDate.contains("pm")){
				parsedDate = parsedDate.replace("pm", "PM");
			}

			Log.v("", "! RETURNING PARSED DATE : " + parsedDate);

		} catch (Exception e) {
			Log.v("", "Some Exception while parsing the date : " + e.toString());
		}

		return parsedDate;
	}
	
	/**
	 * Checks Wi-Fi, mobile, Bluetooth and WiMAX in that order and returns true at the first one
	 * that is connected; returns false when none exists or none is connected.
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager conMgr = (ConnectivityManager) TaxiappApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetwork = conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mNetwork2 = conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		NetworkInfo mNetwork3 = conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);

		NetworkInfo mNetwork4 = conMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		if (mNetwork == null && mNetwork2 == null && mNetwork3 == null
				&& mNetwork4 == null) {
			return false;
		} else if (mNetwork != null && mNetwork.isConnected()) {
			return true;
		} else if (mNetwork2 != null && mNetwork2.isConnected()) {
			return true;
		} else if (mNetwork3 != null && mNetwork3.isConnected()) {
			return true;
		} else if (mNetwork4 != null && mNetwork4.isConnected()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Looks for a running process whose name equals packageName exactly, so a process named with a
	 * suffix such as ":remote" does not count; a null process list returns false.
	 */
	public static boolean isAppRunning(Context context, final String packageName) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos != null) {
			for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
				if (processInfo.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public static boolean isObjectNull(Object obj){
		return (obj == null) ? true : false;
	}
}
