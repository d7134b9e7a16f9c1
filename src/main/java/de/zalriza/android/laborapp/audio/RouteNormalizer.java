/*
 * normalize reduces a number to its dialable form. shouldCallViaBox looks that form up in a
 * freshly loaded RouteExceptionList, after checking the global engine and SIP state.
 */
package de.zalriza.android.laborapp.audio;

import android.content.Context;
import android.telephony.PhoneNumberUtils;

import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.sipua.ui.Receiver;

/**
 * Decides whether a number is called through the box or the mobile network.
 */
public class RouteNormalizer {

	/** "+" and "00" both start an international number. */
	private static final PrefixRule INTERNATIONAL = new PrefixRule("international", new String[] { "+", "00" }, "00");

	/**
	 * Keeps the dialable characters (digits, '*', '#' and a leading '+') and writes an
	 * international prefix as "00", so "+49 (30) 123" and "0049-30-123" give "004930123".
	 * Returns "" if no digit remains.
	 */
	public static String normalize(String number) {
		StringBuilder sb = new StringBuilder();
		boolean digits = false;
		// A null number skips the loop and ends as "".
		for (int i = 0; number != null && i < number.length(); i++) {
			char c = number.charAt(i);
			if (PhoneNumberUtils.isISODigit(c)) {
				digits = true;
				sb.append(c);
			} else if (c == '*' || c == '#' || (c == '+' && sb.length() == 0)) {
				sb.append(c);
			}
		}
		// Only digits count here: "*#" leaves characters in sb but still gives "".
		if (!digits)
			return "";
		String result = sb.toString();
		int prefix = INTERNATIONAL.matchedPrefixLength(result);
		// A matched prefix is cut off and replaced by the rule's code; a length of 0 returns the
		// text unchanged.
		return prefix > 0 ? INTERNATIONAL.code + result.substring(prefix) : result;
	}

	/**
	 * Emergency numbers never go via the box, nor does anything while SIP is not registered or
	 * the mobile fallback is active. Otherwise the box is the default route, the mobile network
	 * with "always mobile route"; numbers on the exception list take the other route.
	 */
	public static boolean shouldCallViaBox(String number) {
		Context context = Receiver.appContext;
		if (PhoneNumberUtils.isEmergencyNumber(number) || context == null || ComSettingsChecker.getSipState() != 3
				|| Receiver.getEngine(context).isFallbackActive())
			return false;
		RouteExceptionList exceptions = new RouteExceptionList(context);
		// Equal flags mean the box: the box default with the number not listed (false == false),
		// or the mobile default with the number listed (true == true).
		boolean viaBox = exceptions.isMobileRouteEnabled() == exceptions.contains(normalize(number));
		exceptions.release();
		return viaBox;
	}
}
