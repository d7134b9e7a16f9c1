/*
 * Adapts a BufferedWriter to ContactXmlConsumer, so that ContactsExporter can stream each
 * contact's XML fragment into the export file.
 */
package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.audio.ContactXmlConsumer;

import java.io.BufferedWriter;
import java.io.IOException;

class PhonebookWriter implements ContactXmlConsumer
{

    PhonebookWriter(ContactsExporter exporter, BufferedWriter writer)
    {
        super();
        this.exporter = exporter;
        this.writer = writer;
    }

    @Override
    public void consume(String fragment)
        throws IOException
    {
        // Each fragment begins on a new line; any IOException from the writer passes up to the
        // caller.
        writer.append("\n" + fragment);
    }

    private final BufferedWriter writer;
    final ContactsExporter exporter;
}
