/*
 * Downloads a complete phonebook. The GetPhonebook reply supplies the download URL and,
 * optionally, the name. The URL is decoded, host-corrected and fetched with an authenticated
 * client on the SSL port, then parsed into a PhoneBook. Only one SOAP call is made, because the
 * URL and the name are both read from the same reply body. The ID passed in is stored on the
 * result unchanged.
 */
package de.zalriza.android.tr064.soap.xcontact;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.http.ListDownloader;
import de.zalriza.android.tr064.http.SoapHttpClientFactory;
import de.zalriza.android.tr064.model.PhoneBook;
import de.zalriza.android.tr064.soap.SoapCredentials;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holt ein komplettes Telefonbuch.
 */
public class PhoneBookRequest extends XContactService {

    private String phoneBookId;

    public PhoneBookRequest(final SoapCredentials soapCredentials, final String phoneBookId) {
        super(soapCredentials);
        this.phoneBookId = phoneBookId;
    }

    @Override
    public String getArguments() {
        return "<NewPhonebookId>" + phoneBookId + "</NewPhonebookId>";
    }

    @Override
    public String getActionName() {
        return "GetPhonebook";
    }

    public PhoneBook execute() throws UnsupportedEncodingException {
        // Anfrage über gesicherte Verbindung
        final String body = sendSecureRequest();
        // Telefonbuch-Url holen
        final String downloadUrl = extractTag("NewPhonebookURL", body);
        final int securePort = credentials.getPort(true);
        // As in the call-list download, the client factory is always given getPort(true), whatever
        // transport the SOAP call used.
        if (securePort < 1) {
            throw new Tr064RequestException("No SSL port available.");
        }
        final String fixedDownloadUrl = fixDownloadUrl(URLDecoder.decode(downloadUrl, Charset.defaultCharset().name()));
        final DefaultHttpClient client = SoapHttpClientFactory.createAuthenticatedClient(securePort, credentials.getUsername(), credentials.getPassword(),
                credentials.getKeyStore(), credentials.isTrustAll());
        final PhoneBook phoneBook = new PhoneBook(ListDownloader.download(fixedDownloadUrl, client));
        // The ID is set before the optional name lookup, so it is present even when the name tag
        // is missing.
        phoneBook.setId(phoneBookId);
        // Der Name ist optional; fehlt das Tag, bleibt er ungesetzt
        try {
            final String phoneBookName = extractTag("NewPhonebookName", body);
            // extractTag signals a missing tag with Tr064RequestException, which the empty handler
            // swallows. The phonebook is then returned without a name.
            phoneBook.setName(phoneBookName);
        } catch (Tr064RequestException ex) {
        }
        return phoneBook;
    }
}
