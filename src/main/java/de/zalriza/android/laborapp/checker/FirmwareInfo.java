/*
 * Parses the box's firmware XML once, in the constructor, into three strings and then answers
 * version checks from them. buildFirmwareUrl gives the port-49000 address the XML is fetched from,
 * and compareVersion needs a parsed version element.
 */
package de.zalriza.android.laborapp.checker;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * The box's firmware information document: name, version "MAJOR.MINOR" and lab tag.
 */
public class FirmwareInfo {

	private String name = "";
	/**
	 * Stays null when the document has no version text, unlike name and lab, which fall back to an
	 * empty string.
	 */
	private String version = null;
	private String lab = "";

	public static String buildFirmwareUrl(String host) {
		return "http://" + host + ":49000/firmwareinfo.xml";
	}

	/**
	 * Reads the text of the name, version and lab elements.
	 */
	public FirmwareInfo(String xml) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		String tag = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				tag = parser.getName();
			} else if (event == XmlPullParser.END_TAG) {
				// After any end tag, text is ignored until the next start tag, so only text
				// directly inside name, version or lab is read.
				tag = null;
			} else if (event == XmlPullParser.TEXT && tag != null) {
				if ("name".equals(tag))
					name = parser.getText().trim();
				else if ("version".equals(tag))
					version = parser.getText().trim();
				else if ("lab".equals(tag))
					lab = parser.getText().trim();
			}
		}
	}

	/**
	 * Compares the version numerically with major.minor: negative if older, 0 if equal, positive
	 * if newer. Throws if the version is missing or not "MAJOR.MINOR".
	 */
	public int compareVersion(int major, int minor) {
		String[] parts = version.split("\\.");
		// Example: version 7.29 against (7, 0) gives 0 here, then 29 - 0 = 29; against (8, 0) it
		// gives -1. A third part, as in 7.29.1, is never read.
		int result = Integer.parseInt(parts[0]) - major;
		if (result == 0)
			result = Integer.parseInt(parts[1]) - minor;
		return result;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getLab() {
		return lab;
	}
}
