/*
 * Turns a phone book's XML text into an id, a name and a list of contacts. The constructor runs a
 * SAX parse whose content handler, PhoneBookParser, receives this object and fills it through
 * setId, setName and addContact during the parse. The fields are therefore complete once the
 * constructor returns, and no separate load step is needed.
 */
package de.zalriza.android.tr064.model;

import de.zalriza.android.tr064.capability.PhoneBookParser;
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
 * A phone book of the box, parsed from its XML download.
 */
public class PhoneBook {

   protected String id = "";
   protected String name = "";
   /**
    * Raw list of Contact, appended to in the order the parser calls addContact.
    */
   protected ArrayList contacts = new ArrayList();

   /**
    * Malformed XML throws Tr064RequestException.
    */
   public PhoneBook(final String xml) {
      try {
         // PhoneBookParser matches local names, which only a namespace-aware parser reports.
         final SAXParserFactory f = SAXParserFactory.newInstance();
         f.setNamespaceAware(true);
         final XMLReader reader = f.newSAXParser().getXMLReader();
         reader.setContentHandler(new PhoneBookParser(this));
         // The parse runs to the end before the constructor returns, so a caller gets either a
         // fully parsed book or an exception.
         reader.parse(new InputSource(new StringReader(xml)));
      } catch (final ParserConfigurationException e) {
         // All three checked parser failures are rethrown as the same unchecked exception with the
         // same message, and the cause is kept.
         throw new Tr064RequestException("Invalid phone book", e);
      } catch (final SAXException e) {
         throw new Tr064RequestException("Invalid phone book", e);
      } catch (final IOException e) {
         throw new Tr064RequestException("Invalid phone book", e);
      }
   }

   public void setId(final String id) {
      // Null becomes "", matching the field's starting value.
      this.id = (id != null) ? id : "";
   }

   public String getName() {
      return name;
   }

   public void setName(final String name) {
      this.name = (name != null) ? name : "";
   }

   public void addContact(final Contact contact) {
      contacts.add(contact);
   }

   /**
    * Returns the live list of Contact.
    */
   public ArrayList getContacts() {
      return contacts;
   }
}
