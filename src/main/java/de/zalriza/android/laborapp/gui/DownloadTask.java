/*
 * Downloads one file from the configured box in the background over HTTP or HTTPS and writes it to
 * a stream that each subclass opens. doInBackground hands the URL arguments to downloadToFile.
 * That method builds the full URL from the box host, the port chosen by the no-HTTPS test setting
 * and the path in urls[0], runs an authenticated GET and copies the body into the stream from
 * openOutputStream. Any failure is caught and returned as the task result instead of being thrown,
 * so a null result means success. onDownloadComplete is left to subclasses.
 */
package de.zalriza.android.laborapp.gui;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import de.zalriza.android.laborapp.checker.BoxApi;
import de.zalriza.android.laborapp.checker.ComSettingsChecker;
import de.zalriza.android.laborapp.checker.CheckerContext;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;
import de.zalriza.android.tr064.http.DefaultRequestInterceptor;
import de.zalriza.android.tr064.http.DefaultResponseInterceptor;
import de.zalriza.android.tr064.http.SoapHttpClientFactory;
import de.zalriza.android.tr064.soap.deviceconfig.CreateUrlSidRequest;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

abstract class DownloadTask extends AsyncTask<String, Integer, Exception> {
	
	final CallDetailsActivity activity;
	
	DownloadTask( CallDetailsActivity activity ) {
		this.activity = activity;
	}
	
	@Override
	protected Exception doInBackground(String... urls) {
		return downloadToFile( urls );
	}
	
	protected abstract FileOutputStream openOutputStream() throws FileNotFoundException;
	
	protected Exception downloadToFile( String... urls ) {
		InputStream httpContentStream = null;
		Exception result = null;
		
		// These start as placeholders so the catch block can log whatever was known when the
		// failure happened.
		int downloadPort = 0;
		String downloadHost = "";
		String downloadPath = "";
		OutputStream outputStream = null;
		DefaultHttpClient httpClient = null;

		try {
			downloadHost = ComSettingsChecker.getBoxHost();
			boolean preferHttp = SettingsTestActivity.isNoHttpsTestEnabled( activity );
			// With the test setting on, the plain box port and http are used; otherwise the
			// security port and https.
			downloadPort = preferHttp ? ComSettingsChecker.getBoxPort() : ComSettingsChecker.getSecurityPort();

			// A missing host or a port of zero or less is raised as UnknownHostException, so it
			// takes the same catch-and-return path as network errors.
			if(
				(downloadPort < 1) ||
				TextUtils.isEmpty( downloadHost )
			) {
				throw new UnknownHostException();
			}
			
			String proto = preferHttp ? "http://" : "https://";
			downloadPath = proto + downloadHost + ":" + Integer.toString( downloadPort ) + urls[0];
			httpClient = SoapHttpClientFactory.createAuthenticatedClient(
				downloadPort, BoxApi.getConfigName(), BoxApi.getConfigPassword(),
				BoxApi.getKeyStore(), BoxApi.isTestMode() );

			httpClient.addRequestInterceptor( new DefaultRequestInterceptor() );
			httpClient.addResponseInterceptor( new DefaultResponseInterceptor() );

			// The session id is kept out of downloadPath, which gets logged
			String requestPath = downloadPath;
			Tr064Capabilities capabilities = ComSettingsChecker.getCapabilities();
			// Boxes whose capabilities report SID_FOR_URLS get a session id from a separate SOAP
			// request. It is joined with "&", so the path in urls[0] is expected to carry a query
			// part already.
			if( (capabilities != null ) && capabilities.has( Feature.SID_FOR_URLS ) ) {
				CreateUrlSidRequest createSidRequest = new CreateUrlSidRequest( new CheckerContext( activity ) );
				requestPath += "&" + createSidRequest.execute();
			}
			
			HttpResponse response = httpClient.execute( new HttpGet( requestPath ) );
			
			// Any status of 300 or more, redirects included, counts as a failure and is thrown
			// with its code and reason phrase.
			if( response.getStatusLine().getStatusCode() >= 300 ) {
				throw new HttpResponseException( response.getStatusLine().getStatusCode(),
					response.getStatusLine().getReasonPhrase() );
			}
			
			HttpEntity httpEntity = response.getEntity();
			if( httpEntity == null ) {
				throw new HttpResponseException( response.getStatusLine().getStatusCode(),
					"HTTP response has no content." );
			}
			
			// The output is opened only after the response has passed the checks, so a failed
			// request never reaches openOutputStream.
			outputStream = openOutputStream();

			httpContentStream = httpEntity.getContent();
			int len = 0;
			byte[] buffer = new byte[8192];
			len = httpContentStream.read( buffer );
			// read returns -1 at end of stream; a return of 0 simply loops again.
			while( len > -1 ) {
				outputStream.write( buffer, 0, len );
				len = httpContentStream.read( buffer );
			}
			
		} catch( Exception ex ) {
			result = ex;
			Log.e(
				"CallDetailsActivity",
				String.format(
					"Could not download and save from %s:%d to %s",
					downloadHost, downloadPort, downloadPath ) );
			ex.printStackTrace();
			
		} finally {
			// Each close is guarded on its own, so one failing close does not skip the others or
			// the connection manager shutdown.
			if( httpContentStream != null ) {
				try { httpContentStream.close(); } catch( Exception ex ) {}
			}
			if( outputStream != null ) {
				try { outputStream.close(); } catch( Exception ex ) {}
			}
			if( httpClient != null ) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}
	
	public abstract void onDownloadComplete();
	
}
