/*
 * Base for one-shot SOAP calls. A subclass supplies the service type, control path, action name
 * and, optionally, argument XML. sendRequest combines these with the shared credentials into an
 * envelope and endpoint URL, posts it over HTTP or HTTPS, and returns the raw reply body as one
 * string. Subclass execute methods then read single values from that string with extractTag, which
 * decodes XML entities and turns a missing tag into a Tr064RequestException. A 500 reply that
 * carries a SOAP fault becomes that fault, and other statuses of 300 or higher become
 * HttpResponseException. Subclasses override formatLogLine to mask secrets in the verbose log.
 */
package de.zalriza.android.tr064.soap;

import android.text.TextUtils;
import android.util.Log;

import de.zalriza.android.tr064.error.SoapFaultException;
import de.zalriza.android.tr064.error.SslException;
import de.zalriza.android.tr064.error.Tr064Exception;
import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.http.DefaultRequestInterceptor;
import de.zalriza.android.tr064.http.DefaultResponseInterceptor;
import de.zalriza.android.tr064.http.SoapHttpClientFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Superklasse für SOAP-Anfragen.
 */
public abstract class AbstractSoapRequest {
    /**
     * Subclasses also read this to get ports and login data for follow-up downloads; it is fixed
     * for the lifetime of the request object.
     */
    protected final SoapCredentials credentials;

    public AbstractSoapRequest(final SoapCredentials credentials) {
        // At construction time this rejects the one combination of a remote connection with SSL
        // disabled. A null credentials argument fails here with a NullPointerException.
        if (credentials.isRemote() && credentials.isSslDisabled()) {
            throw new IllegalArgumentException("Argument soapCredentials: Remote connections without SSL not allowed!");
        }
        this.credentials = credentials;
    }

    /**
     * Stellt den Service vor
     *
     * @return Servicetyp
     */
    public abstract String getServiceType();

    /**
     * Berechnet den Access-Path
     *
     * @return Accesspath
     */
    public abstract String getControlPath();

    /**
     * Gibt den Namen der Aktion, die ausgeführt werden soll, zurück.
     *
     * @return Aktionsname
     */
    public abstract String getActionName();

    /**
     * Argumente zum Senden an den Server
     *
     * @return leerer String falls keine Argumente angegeben werden müssen
     */
    public String getArguments() {
        // buildEnvelope inserts this text verbatim between the action element's tags, so overrides
        // must return ready-made XML child elements.
        return "";
    }

    /**
     * Gibt die Fehlermeldung bei ungültiger Antwort zurück.
     *
     * @return Fehlermeldung
     */
    protected String getInvalidResponseMessage() {
        return "Invalid Response from " + getServiceType();
    }

    /**
     * Sendet eine SSL-Anfrage an die Fritz!Box (ohne SSL, falls SSL deaktiviert ist)
     *
     * @return Inhalt
     */
    protected String sendSecureRequest() {
        // Whether HTTPS is really used still depends on isSslDisabled, which sendRequest checks.
        return sendRequest(true);
    }

    /**
     * Sendet eine SOAP-Anfrage an die Fritz!Box.
     *
     * @param useSsl Wenn <code>false</code>, wird SOAP ohne SSL geschickt,
     *               ansonsten mit SSL (sofern SSL nicht deaktiviert ist)
     * @return Antwort des Servers
     */
    protected String sendRequest(boolean useSsl) {
        try {
            // SSL is used only when the caller asks for it and the credentials allow it. The
            // adjusted flag then selects both the port and the URL scheme.
            useSsl = useSsl && !credentials.isSslDisabled();
            String response = "";
            try {
                final String host = credentials.getHost();
                final int port = credentials.getPort(useSsl);
                // A port below 1 or an empty host is reported as an UnknownHostException. Because
                // that is an IOException, it reaches the IOException handler below and is rethrown
                // unchanged.
                if ((port < 1) || TextUtils.isEmpty(host)) {
                    throw new UnknownHostException();
                }
                // A new client is built for every call. The interceptors are registered before
                // execute so that they apply to this post.
                final DefaultHttpClient httpClient = SoapHttpClientFactory.createAuthenticatedClient(port, credentials.getUsername(), credentials.getPassword(),
                        credentials.getKeyStore(), credentials.isTrustAll());
                httpClient.addRequestInterceptor(new DefaultRequestInterceptor());
                httpClient.addResponseInterceptor(new DefaultResponseInterceptor());
                final String endPoint = (useSsl ? "https://" : "http://")
                        + host + ":" + Integer.toString(port)
                        + (credentials.isRemote() ? "/tr064" : "")
                        + getControlPath();
                final String soapBody = buildEnvelope();
                // The service type and action name joined by '#' form the SOAPACTION header. This
                // is the same pair that names and namespaces the body element in buildEnvelope.
                final String soapAction = getServiceType() + "#" + getActionName();
                Log.v("SOAP-Endpoint", endPoint);
                Log.v("SOAP-Action", soapAction);
                Log.v("RequestBody", formatLogLine(soapBody));
                final HttpPost httpPost = new HttpPost(endPoint);
                // The body is encoded as UTF-8 to match the charset declared in the Content-Type
                // header.
                httpPost.setEntity(new StringEntity(soapBody, "utf-8"));
                httpPost.addHeader("User-Agent", "AVM FRITZ!App");
                httpPost.addHeader("SOAPACTION", soapAction);
                httpPost.addHeader("Content-Type", "text/xml; charset=\"utf-8\"");
                httpPost.addHeader("Accept", "text/xml");
                httpPost.addHeader("Connection", "close");
                final HttpResponse httpResponse = httpClient.execute(httpPost);
                // Check HTTP 500 SOAP-Errors before filtering all status codes starting with 3 or higher!
                if (httpResponse.getStatusLine().getStatusCode() == 500) {
                    // parseFault may return null when the 500 body holds no recognisable fault. In
                    // that case the generic status check below throws HttpResponseException
                    // instead.
                    final SoapFaultException fault = SoapFaultException.parseFault(httpResponse.getEntity());
                    if (fault != null) {
                        Log.v("REPLY", httpResponse.getStatusLine().toString() + ", SOAP error " + fault.getSoapError() + ": " + fault.getMessage());
                        throw fault;
                    }
                }
                // filter all status codes starting with 3 or higher
                if (httpResponse.getStatusLine().getStatusCode() >= 300) {
                    Log.v("REPLY", httpResponse.getStatusLine().toString());
                    throw new HttpResponseException(httpResponse.getStatusLine().getStatusCode(), httpResponse
                            .getStatusLine().getReasonPhrase());
                }
                final InputStream inputStream = httpResponse.getEntity().getContent();
                final BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                try {
                    // Lines are joined without separators. As a result, extractTag's regex, whose
                    // '.' does not match line breaks, still finds values that were split over
                    // several reply lines.
                    for (String line; (line = br.readLine()) != null; ) {
                        response += line;
                        Log.v("REPLY", formatLogLine(line));
                    }
                } finally {
                    // The reader is closed and the connection manager shut down even when reading
                    // fails part-way.
                    br.close();
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (ClientProtocolException e) {
                // ClientProtocolException and SSLException are both IOException subclasses. These
                // handlers must therefore come before the IOException handler to get their own
                // wrapping.
                throw new Tr064Exception("Invalid Response from FRITZ!Box", e);
            } catch (SSLException e) {
                throw new SslException(e);
            } catch (IOException e) {
                // Other I/O failures, such as the UnknownHostException thrown above, pass through
                // unchanged unless SslException.isSslError classifies them as SSL problems.
                if (SslException.isSslError(e)) {
                    throw new SslException(e);
                } else {
                    throw e;
                }
            }
            // This is an empty string when the reply body has no lines, which extractTag then maps
            // to an empty value.
            return response;
        } catch (Throwable t) {
            // Geprüfte Ausnahmen unverändert weiterreichen, ohne sie zu deklarieren
            throw sneakyThrow(t);
        }
    }

    /**
     * Gibt den Umschlag der SOAP-Nachricht zurück.
     *
     * @return SOAP-Umschlag
     */
    private String buildEnvelope() {
        // Example: action GetSecurityPort with no arguments yields a Body holding
        // <u:GetSecurityPort xmlns:u="…service type…"></u:GetSecurityPort>.
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<s:Body>"
                + "<u:" + getActionName() + " xmlns:u=\"" + getServiceType() + "\">"
                + getArguments()
                + "</u:" + getActionName() + ">"
                + "</s:Body>"
                + "</s:Envelope>";
    }

    /**
     * Ersetzt XML-Entitäten durch die entsprechenden Zeichen.
     *
     * @param xml Formatierter XML-String
     * @return Unkodierter String
     */
    protected static String unescapeXml(String xml) {
        // &amp; is replaced last so that &amp;lt; becomes the literal text &lt; and is not decoded
        // twice into '<'.
        return xml.replace("&lt;", "<").replace("&apos;", "'").replace("&quot;", "\"").replace("&gt;", ">")
                .replace("&amp;", "&");
    }

    /**
     * Ersetzt möglicherweise die HOST - Komponente der URL, wenn diese nicht mit der konfigurierten übereinstimmt, siehe
     * {@link SoapCredentials#shouldFixDownloadUrl()}.
     *
     * @param urlString URL, deren Host ggf. ersetzt wird
     * @return Im Fallsfalle gefixte URL
     */
    protected String fixDownloadUrl(final String urlString) {
        // Any failure while parsing or rebuilding the URI is logged, and the input string is
        // returned as given.
        try {
            if (credentials.shouldFixDownloadUrl()) {
                final String host = credentials.getHost();
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(urlString)) {
                    final URI uri = new URI(urlString);
                    if (!host.equalsIgnoreCase(uri.getHost())) {
                        // Only the host is swapped. A port of -1, meaning the URL had no explicit
                        // port, stays absent in the rebuilt URL.
                        final String fixedUrl = new URI(uri.getScheme(), uri.getUserInfo(), host, uri.getPort(), uri.getPath(), uri.getQuery(), uri.getFragment())
                                .toString();
                        Log.d("AbstractSoapHelper", "fixed download url: " + fixedUrl);
                        return fixedUrl;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("AbstractSoapHelper", "Failed to fix download URL. Might be wrong!", ex);
        }
        return urlString;
    }

    /**
     * Bereitet einen Logzeile für die Ausgabe mit {@link Log} auf. Subklassen sollten diese Methode überschreiben, wenn
     * sie API-Key oder anderweitige sensible Daten enthält.
     *
     * @param line Eine Zeile aus den Requestdaten
     * @return Ggf. veränderte Zeile
     */
    protected String formatLogLine(final String line) {
        // This is called for the request body and for every reply line; the default leaves them
        // unchanged.
        return line;
    }

    /**
     * Filtert ein Tag aus der Servicenachricht und gibt den Inhalt unkodiert zurück.
     *
     * @param tag  Zu filterndes Tag
     * @param data Nachricht (XML)
     * @return Inhalt des Tags unkodiert
     */
    protected String extractTag(final String tag, final String data) {
        String extracted;
        // An empty message yields an empty string, while a non-empty message that lacks the tag
        // throws.
        if (data.length() == 0) {
            extracted = "";
        } else {
            // The reluctant group stops at the first closing tag. For example,
            // <NewSecurityPort>49443</NewSecurityPort> gives "49443", and only the first
            // occurrence of a repeated tag is returned.
            final Pattern pattern = Pattern.compile("<" + tag + ">(.*?)<\\/" + tag + ">");
            final Matcher matcher = pattern.matcher(data);
            if (!matcher.find()) {
                throw new Tr064RequestException(getInvalidResponseMessage());
            }
            extracted = unescapeXml(matcher.group(1));
        }
        return extracted;
    }

    /**
     * Überprüft ob die Nachricht einen Fehlercode enthält.
     *
     * @param data Servernachricht
     */
    protected void checkFault(final String data) {
        // Any faultcode element, whatever its content, is turned into the generic invalid-response
        // error, and the fault details are not kept.
        if (Pattern.compile("<faultcode>(.*?)<\\/faultcode>").matcher(data).find()) {
            throw new Tr064RequestException(getInvalidResponseMessage());
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so the unchecked cast lets the original
     * Throwable, checked or not, leave without a throws clause. The return type lets callers write
     * "throw sneakyThrow(t)" so the compiler sees the statement end there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
