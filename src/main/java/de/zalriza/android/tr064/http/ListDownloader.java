/*
 * Runs one GET on the given client and returns the body as UTF-8 text, turning failures into the
 * library's own exceptions. The client's connection manager is shut down in every case, so each
 * download needs a fresh client.
 */
package de.zalriza.android.tr064.http;

import de.zalriza.android.tr064.error.SslException;
import de.zalriza.android.tr064.error.Tr064Exception;

import java.io.IOException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Downloads a list (call list, phone book) as UTF-8 text and shuts the client down afterwards.
 */
public class ListDownloader {
    public static String download(String url, DefaultHttpClient client) {
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() >= 300) {
                // HttpResponseException is a ClientProtocolException, so statuses of 300 and
                // above, redirects included, reach the first catch and surface as Tr064Exception.
                throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (ClientProtocolException e) {
            throw new Tr064Exception("Invalid Response from box", e);
        } catch (SSLException e) {
            throw new SslException(e);
        } catch (IOException e) {
            // Some SSL failures arrive as a plain IOException; isSslError decides whether they are
            // reported as SslException.
            if (SslException.isSslError(e)) {
                throw new SslException(e);
            }
            throw new Tr064Exception("List download failed", e);
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
