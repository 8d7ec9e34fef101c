package com.norletra.core;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Tells whether the device is in a member state of the European Union, where the cookie notice
 * must be shown.
 */
public class CookieHelper {
	private static final HashSet<String> EU_COUNTRIES = new HashSet<String>(Arrays.asList(
			"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
			"IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

	/**
	 * The country is the SIM's, else the mobile network's, else the default locale's.
	 */
	public static boolean isUserFromEU(Context context) {
		String country = null;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			country = tm.getSimCountryIso();
			if (country == null || country.isEmpty()) {
				country = tm.getNetworkCountryIso();
			}
		}
		if (country == null || country.isEmpty()) {
			country = Locale.getDefault().getCountry();
		}
		return EU_COUNTRIES.contains(country.toUpperCase(Locale.US));
	}
}
