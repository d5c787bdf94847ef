/* Replacement of the support library's string checks (the library itself can't be had). */
package me.joesupper.core.util;

public class StringUtils {
	/** True for null, "" and text of only whitespace. */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean checkEmail(String email) {
		return email != null && email.trim().matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkPhoneNo(String phone) {
		return phone != null && phone.trim().matches("1\\d{10}");
	}
}
