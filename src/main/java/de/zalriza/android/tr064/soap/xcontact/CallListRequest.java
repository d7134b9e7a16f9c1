/*
 * Fetches the call log in two steps. A SOAP call returns a list URL, which is then URL-decoded,
 * host-corrected and downloaded with a separately built authenticated client on the SSL port. The
 * downloaded XML is parsed into a CallLog. A positive maxCount limits the number of entries
 * through a max query parameter.
 */
package de.zalriza.android.tr064.soap.xcontact;

import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.http.ListDownloader;
import de.zalriza.android.tr064.http.SoapHttpClientFactory;
import de.zalriza.android.tr064.model.CallLog;
import de.zalriza.android.tr064.soap.SoapCredentials;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Holt eine komplette Anrufliste.
 */
public class CallListRequest extends XContactService {

    /**
     * Zero or negative means no max parameter is appended.
     */
    private int maxCount;

    public CallListRequest(final SoapCredentials soapCredentials, final int maxCount) {
        super(soapCredentials);
        this.maxCount = maxCount;
    }

    @Override
    public String getActionName() {
        return "GetCallList";
    }

    public CallLog execute() throws UnsupportedEncodingException {
        // Anruflisten-Url holen
        final String downloadUrl = extractTag("NewCallListURL", this.sendSecureRequest());
        // Anruflisten nur über gesicherte Verbindung abrufen
        final int securePort = credentials.getPort(true);
        // The download client is always given the port from getPort(true), even when the SOAP call
        // itself went over plain HTTP because SSL is disabled.
        if (securePort < 1) {
            throw new Tr064RequestException("No SSL port available.");
        }
        // Downloadmax einschränken?
        final String downloadUrlMax;
        if (maxCount > 0) {
            // The '&' assumes the returned URL already carries a query string. For example,
            // maxCount 20 appends &max=20.
            downloadUrlMax = downloadUrl + "&max=" + Integer.toString(maxCount);
        } else {
            downloadUrlMax = downloadUrl;
        }
        // URLDecoder.decode with the platform default charset name is what declares the
        // UnsupportedEncodingException thrown by execute.
        final String fixedDownloadUrl = fixDownloadUrl(URLDecoder.decode(downloadUrlMax, Charset.defaultCharset().name()));
        final DefaultHttpClient client = SoapHttpClientFactory.createAuthenticatedClient(securePort, credentials.getUsername(), credentials.getPassword(),
                credentials.getKeyStore(), credentials.isTrustAll());
        final String callListXml = ListDownloader.download(fixedDownloadUrl, client);
        return new CallLog(callListXml);
    }
}
