/*
 * Holds a SIP message as a start line, an ordered list of name/value pairs and a body string.
 * parse turns a received datagram into one, and toBytes turns it back into wire form. Header
 * lookups ignore case and return the first match, so the top Via is the one that forms the
 * transaction key. SipUserAgent builds its messages with request, response, add and set, and
 * matches responses to client transactions by getTransactionKey.
 */
package de.zalriza.android.laborapp.sipua;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One SIP request or response (RFC 3261 section 7): start line, headers in order, body.
 * Compact header names are stored under their long names.
 */
public class SipMessage {

	/** Compact header names (RFC 3261 section 7.3.3) and their long forms. */
	private static final String[] COMPACT = { "v", "Via", "f", "From", "t", "To", "i", "Call-ID", "m", "Contact",
		"l", "Content-Length", "c", "Content-Type" };

	String firstLine;
	/**
	 * Each entry is a two-element array of name and value. The arrays stay mutable so folding and
	 * set() can edit a value in place.
	 */
	final List<String[]> headers = new ArrayList<String[]>();
	String body = "";

	static SipMessage request(String method, String uri) {
		SipMessage message = new SipMessage();
		message.firstLine = method + " " + uri + " SIP/2.0";
		return message;
	}

	/**
	 * A response to the given request that copies its Via, From, To, Call-ID and CSeq headers.
	 */
	static SipMessage response(SipMessage request, int status, String reason) {
		SipMessage message = new SipMessage();
		message.firstLine = "SIP/2.0 " + status + " " + reason;
		for (String[] header : request.headers) {
			if (Arrays.asList("Via", "From", "To", "Call-ID", "CSeq").contains(header[0]))
				message.add(header[0], header[1]);
		}
		return message;
	}

	/**
	 * @throws IllegalArgumentException for a datagram that is no SIP message
	 */
	static SipMessage parse(byte[] data, int offset, int length) {
		String text = new String(data, offset, length, StandardCharsets.UTF_8);
		int end = text.indexOf("\r\n\r\n");
		SipMessage message = new SipMessage();
		// Everything after the first blank line is the body. Without a blank line the body is
		// empty and the whole text is start line and headers.
		message.body = end < 0 ? "" : text.substring(end + 4);
		String[] lines = (end < 0 ? text : text.substring(0, end)).split("\r?\n");
		message.firstLine = lines[0];
		// Responses are accepted by their prefix, and a request must end with the SIP/2.0 version.
		// An empty datagram gives an empty first line and is rejected here.
		if (!message.isResponse() && !message.firstLine.endsWith(" SIP/2.0"))
			throw new IllegalArgumentException("no SIP message");
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			// A folded line is appended to the previous header with one space. If it comes before
			// any header, get(-1) throws IndexOutOfBoundsException.
			if (lines[i].startsWith(" ") || lines[i].startsWith("\t")) {
				// continuation of a folded header line
				String[] last = message.headers.get(message.headers.size() - 1);
				last[1] = last[1] + " " + lines[i].trim();
			} else if (colon > 0) {
				String name = lines[i].substring(0, colon).trim();
				// "i: abc" is stored as Call-ID, so get("Call-ID") finds it in either form.
				for (int c = 0; c < COMPACT.length; c += 2) {
					if (COMPACT[c].equalsIgnoreCase(name))
						name = COMPACT[c + 1];
				}
				message.add(name, lines[i].substring(colon + 1).trim());
			}
		}
		return message;
	}

	SipMessage add(String name, String value) {
		headers.add(new String[] { name, value });
		return this;
	}

	/** Replaces the value of the first header with that name. */
	void set(String name, String value) {
		for (String[] header : headers) {
			if (header[0].equalsIgnoreCase(name)) {
				header[1] = value;
				return;
			}
		}
		add(name, value);
	}

	/** The first header with that name, or null. */
	String get(String name) {
		for (String[] header : headers) {
			if (header[0].equalsIgnoreCase(name))
				return header[1];
		}
		return null;
	}

	boolean isResponse() {
		return firstLine.startsWith("SIP/2.0 ");
	}

	int getStatus() {
		// "SIP/2.0 180 Ringing" gives 180. A request gives 0, so callers' status / 100 checks
		// treat it as no success.
		return isResponse() ? Integer.parseInt(firstLine.split(" ")[1]) : 0;
	}

	/** The request method; for a response the method of its CSeq. */
	String getMethod() {
		return isResponse() ? get("CSeq").trim().split("\\s+")[1] : firstLine.split(" ")[0];
	}

	String getUri() {
		return firstLine.split(" ")[1];
	}

	int getCSeq() {
		return Integer.parseInt(get("CSeq").trim().split("\\s+")[0]);
	}

	/** The top Via's branch and the CSeq method: what ties a response to its client transaction. */
	String getTransactionKey() {
		return param(get("Via"), "branch") + " " + getMethod();
	}

	/**
	 * A header parameter such as ";tag=1" or ";expires=60" (the first one), or null.
	 */
	static String param(String value, String name) {
		if (value == null)
			return null;
		int at = value.toLowerCase().indexOf(";" + name.toLowerCase() + "=");
		if (at < 0)
			return null;
		// Example: "<sip:a@b>;tag=x1;lr" with name "tag" finds ";tag=", takes the rest "x1;lr" and
		// cuts it at ';', giving "x1". Because the match includes the leading ';' and trailing
		// '=', a parameter like "mytag" is not mistaken for "tag".
		String rest = value.substring(at + name.length() + 2);
		return rest.split("[;,>\\s]")[0].replace("\"", "");
	}

	/** The URI inside the angle brackets of a From, To or Contact value. */
	static String uri(String value) {
		int open = value.indexOf('<');
		// Without brackets, the text before the first ';' is the URI, so "sip:1@h;tag=a" gives
		// "sip:1@h".
		return open < 0 ? value.split(";")[0].trim() : value.substring(open + 1, value.indexOf('>', open));
	}

	byte[] toBytes() {
		StringBuilder text = new StringBuilder(firstLine).append("\r\n");
		for (String[] header : headers) {
			// Any stored Content-Length is dropped and written last from the body's UTF-8 byte
			// count, so the length always matches the body sent.
			if (!header[0].equalsIgnoreCase("Content-Length"))
				text.append(header[0]).append(": ").append(header[1]).append("\r\n");
		}
		byte[] content = body.getBytes(StandardCharsets.UTF_8);
		text.append("Content-Length: ").append(content.length).append("\r\n\r\n").append(body);
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		return new String(toBytes(), StandardCharsets.UTF_8);
	}
}
