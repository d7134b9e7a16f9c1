/*
 * Builds Call objects from call list XML as SAX events arrive and adds them to the given CallLog.
 * startElement opens a field map at each Call element and selects the field for each known child.
 * characters collects that child's text. endElement stores the trimmed text, or at the end of Call
 * builds and adds the entry. The field map, the current field and the shared text buffer let one
 * instance serve only one parse at a time.
 */
package de.zalriza.android.tr064.capability;

import de.zalriza.android.tr064.model.Call;
import de.zalriza.android.tr064.model.CallLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.EnumMap;
import java.util.Locale;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The {@code CallListParser} reads call list XML: one {@code Call} element per entry, at any depth,
 * whose children are named like the {@link CallListField} constants (Id, Type, Caller, Called, Name,
 * Numbertype, Device, Port, Date, Duration, Count, Path; case is ignored, missing ones are empty).
 * Date is "dd.MM.yy HH:mm" in local time and Duration "H:MM". Caller is the calling and Called the
 * called number, stored as the local and the remote number of the {@link Call}. An entry whose
 * Date, Duration or Count cannot be read is left out.
 */
public class CallListParser extends DefaultHandler {
	private final CallLog callLog;
	/**
	 * The fields of the current entry, null outside a Call element.
	 */
	private EnumMap fields = null;
	/**
	 * The child element being read; null for unknown names, which makes characters and endElement
	 * skip their text.
	 */
	private CallListField field = null;
	private final StringBuilder text = new StringBuilder();
	/**
	 * Non-lenient, so out-of-range values such as day 32 fail instead of rolling over into the
	 * next month.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);

	public CallListParser(CallLog callLog) {
		this.callLog = callLog;
		dateFormat.setLenient(false);
	}

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes atts) {
		// Matches on the local name, which is filled because CallLog makes the reader
		// namespace-aware.
		if (localName.equalsIgnoreCase("call")) {
			fields = new EnumMap(CallListField.class);
		}
		else if (fields != null) {
			try {
				field = CallListField.valueOf(localName.toUpperCase(Locale.US));
			} catch (IllegalArgumentException e) {
				field = null;
			}
			// Cleared for each child so that text from a previous field never leaks into this one.
			text.setLength(0);
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		if (localName.equalsIgnoreCase("call")) {
			if (fields != null) {
				final Call call = buildCall();
				if (call != null) {
					callLog.addCall(call);
				}
			}
			// Reset after every Call so that elements outside an entry are ignored.
			fields = null;
		}
		else if (field != null) {
			// A repeated child overwrites the earlier value for the same field.
			fields.put(field, text.toString().trim());
			field = null;
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		if (field != null) {
			text.append(ch, start, length);
		}
	}

	private String get(CallListField f) {
		final String value = (String) fields.get(f);
		// Absent children read as empty, which the optional Duration and Count checks below rely
		// on.
		return (value != null) ? value : "";
	}

	/**
	 * Returns null for an entry with an unreadable Date, Duration or Count.
	 */
	private Call buildCall() {
		final Call call = new Call();
		call.setType(Call.parseType(get(CallListField.TYPE)));
		call.setLocalNumber(get(CallListField.CALLER));
		call.setRemoteNumber(get(CallListField.CALLED));
		call.setRemoteName(get(CallListField.NAME));
		call.setLine(get(CallListField.NUMBERTYPE));
		call.setDeviceName(get(CallListField.DEVICE));
		call.setCode(get(CallListField.PORT));
		call.setPath(get(CallListField.PATH));
		try {
			// An empty or missing Date fails to parse, so every kept entry has a date.
			call.setDate(dateFormat.parse(get(CallListField.DATE)));
			final String duration = get(CallListField.DURATION);
			if (duration.length() > 0) {
				final int colon = duration.indexOf(':');
				if (colon < 0) {
					return null;
				}
				// Minutes are hours times 60 plus the part after the colon, e.g. 1:05 gives 60 + 5
				// = 65; text such as 1:xx throws NumberFormatException and drops the entry.
				call.setDuration(Integer.parseInt(duration.substring(0, colon)) * 60 + Integer.parseInt(duration.substring(colon + 1)));
			}
			final String count = get(CallListField.COUNT);
			if (count.length() > 0) {
				// Count stays unset when empty; non-numeric text drops the entry.
				call.setCount(Integer.parseInt(count));
			}
		} catch (ParseException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
		return call;
	}
}
