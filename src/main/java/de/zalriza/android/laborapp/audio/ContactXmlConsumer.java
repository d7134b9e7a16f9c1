package de.zalriza.android.laborapp.audio;

import java.io.IOException;

/**
 * Abstraction for receiving FRITZ!Box address book records.
 */
public interface ContactXmlConsumer {
	/**
	 * Consumes a FRITZ!Box address book entry.
	 * @param xml FRITZ!Box address book entry.
	 * @throws IOException Failed to transmit the XML data.
	 */
	void consume(String xml) throws IOException;
}
