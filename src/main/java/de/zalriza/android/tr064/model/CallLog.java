/*
 * Parses a call list XML string in the constructor. A SAX reader drives CallListParser, which
 * calls addCall for every readable entry, so the list is complete when construction returns. Every
 * parser setup, SAX or I/O failure is wrapped as Tr064RequestException.
 */
package de.zalriza.android.tr064.model;

import de.zalriza.android.tr064.capability.CallListParser;
import de.zalriza.android.tr064.error.Tr064RequestException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The box's call list, parsed from its XML download (format: see CallListParser).
 */
public class CallLog {

   protected ArrayList calls = new ArrayList();

   /**
    * Malformed XML throws Tr064RequestException; a malformed entry is left out.
    */
   public CallLog(final String xml) {
      try {
         final SAXParserFactory f = SAXParserFactory.newInstance();
         // Namespace awareness makes the reader fill localName, which CallListParser uses to match
         // element names.
         f.setNamespaceAware(true);
         final XMLReader reader = f.newSAXParser().getXMLReader();
         reader.setContentHandler(new CallListParser(this));
         reader.parse(new InputSource(new StringReader(xml)));
      } catch (final ParserConfigurationException e) {
         throw new Tr064RequestException("Invalid call list", e);
      } catch (final SAXException e) {
         throw new Tr064RequestException("Invalid call list", e);
      } catch (final IOException e) {
         throw new Tr064RequestException("Invalid call list", e);
      }
   }

   public void addCall(final Call call) {
      // Appends without checking for duplicates or null.
      calls.add(call);
   }

   /**
    * Returns the live list of Call, in the order of the download.
    */
   public ArrayList getCalls() {
      return calls;
   }
}
