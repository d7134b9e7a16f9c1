package de.zalriza.android.laborapp.gui;

import de.zalriza.android.laborapp.audio.ContactXmlConsumer;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Appends each XML fragment on its own line. Write errors propagate to sendContacts, which reports
 * a compose error.
 */
class PhonebookWriter implements ContactXmlConsumer
{

    PhonebookWriter(ContactsExporter contactsexporter, BufferedWriter bufferedwriter)
    {
        super();
        exporter = contactsexporter;
        writer = bufferedwriter;
    }

    @Override
    public void consume(String s)
        throws IOException
    {
        writer.append((new StringBuilder()).append("\n").append(s).toString());
    }

    private final BufferedWriter writer;
    final ContactsExporter exporter;
}
