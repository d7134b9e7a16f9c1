/*
 * Builds the Authorization or Proxy-Authorization value for a SIP request from a digest challenge.
 * authorize parses the challenge parameters, picks qop and draws a client nonce; response computes
 * the MD5 request-digest, with md5 hex-encoding each hash.
 */
package de.zalriza.android.laborapp.sipua;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP digest authentication (RFC 2617, MD5, qop "auth" when offered) as SIP uses it.
 */
public class DigestAuth {

	/**
	 * Matches name=value, where the value is either quoted (group 2) or bare up to a comma or
	 * space (group 3); a quoted value cannot contain a quote.
	 */
	private static final Pattern PARAM = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([^,\\s]*))");
	private static final SecureRandom random = new SecureRandom();

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// %02x on a byte prints its unsigned value, -1 as ff, so the result is always 32
			// lowercase hex digits.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The request-digest of RFC 2617 section 3.2.2.1; qop null gives the RFC 2069 form.
	 */
	public static String response(String user, String realm, String password, String method, String uri,
			String nonce, String qop, String nc, String cnonce) {
		String ha1 = md5(user + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri);
		if (qop == null)
			return md5(ha1 + ":" + nonce + ":" + ha2);
		return md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
	}

	/**
	 * The (Proxy-)Authorization value that answers a WWW-Authenticate or Proxy-Authenticate
	 * challenge for one request.
	 */
	public static String authorize(String challenge, String user, String password, String method, String uri) {
		Map<String, String> params = new HashMap<String, String>();
		// The leading Digest word is removed case-insensitively; names are lowercased so that
		// Realm and realm match.
		Matcher m = PARAM.matcher(challenge.replaceFirst("(?i)^\\s*Digest\\s+", ""));
		while (m.find())
			params.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
		String qop = null;
		if (params.get("qop") != null) {
			// Only plain auth is taken from the offered list; a challenge that offers only
			// auth-int gets the form without qop.
			for (String offered : params.get("qop").split(",")) {
				if (offered.trim().equals("auth"))
					qop = "auth";
			}
		}
		// A fresh client nonce for each header goes with a nonce count of 00000001 every time.
		String cnonce = Long.toHexString(random.nextLong());
		String realm = params.get("realm"), nonce = params.get("nonce");
		StringBuilder value = new StringBuilder("Digest username=\"").append(user)
			.append("\", realm=\"").append(realm)
			.append("\", nonce=\"").append(nonce)
			.append("\", uri=\"").append(uri)
			.append("\", response=\"").append(response(user, realm, password, method, uri, nonce, qop, "00000001", cnonce))
			.append("\", algorithm=MD5");
		// opaque is echoed back only when the challenge has one.
		if (params.get("opaque") != null)
			value.append(", opaque=\"").append(params.get("opaque")).append('"');
		if (qop != null)
			value.append(", qop=auth, nc=00000001, cnonce=\"").append(cnonce).append('"');
		return value.toString();
	}
}
