package vn.talrolor.locker.smscall;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneUtils {
	public static String getNationPhoneNumber(String phone) {
		String result;
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		try {
			Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(phone, "");
			phoneNumber.getCountryCode();
			long nationalNumber = phoneNumber.getNationalNumber();
			result = String.valueOf(nationalNumber);
		} catch (NumberParseException e) {
			result = formatNationPhoneNumber(phone);
		}
		return result;
	}

	public static String formatNationPhoneNumber(String phone) {
		String result = phone;
		try {
			String nationNumber = phone.replaceAll("\\D+", "");
			long num = Long.parseLong(nationNumber);
			result = String.valueOf(num);
		} catch (Exception e) {
			result = phone;
		}
		return result;
	}
}
