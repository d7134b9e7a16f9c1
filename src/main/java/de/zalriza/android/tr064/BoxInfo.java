/*
 * Builds a snapshot of a TR-064 device during construction: it fetches the device description over
 * HTTP, then one SCPD document for each service path that description lists. The constructor picks
 * an HTTP client by scheme and credentials, parses the description with DescriptionHandler to get
 * identity fields and service paths, and hands each path to parseScpd. parseScpd runs a
 * ServiceProbe as the SAX content handler and merges the probe's state into capabilities.
 * ScpdInputSource and HostAddressInterceptor read and write the package-private httpClient and
 * hostAddress fields, so the client must exist before any fetch. The client is dropped when
 * construction ends, leaving only the getters usable afterwards.
 */
package de.zalriza.android.tr064;

import android.text.TextUtils;
import android.util.Log;

import de.zalriza.android.tr064.capability.AnonymousLoginProbe;
import de.zalriza.android.tr064.capability.CallListPhonebookProbe;
import de.zalriza.android.tr064.capability.CreateUrlSidProbe;
import de.zalriza.android.tr064.capability.DescriptionHandler;
import de.zalriza.android.tr064.capability.MyFritzProbe;
import de.zalriza.android.tr064.capability.RemoteAccessProbe;
import de.zalriza.android.tr064.capability.SecurityPortProbe;
import de.zalriza.android.tr064.capability.ServiceProbe;
import de.zalriza.android.tr064.capability.TamProbe;
import de.zalriza.android.tr064.capability.VoipConfService;
import de.zalriza.android.tr064.capability.WanIpConnectionService;
import de.zalriza.android.tr064.capability.WanOnlineMonitorService;
import de.zalriza.android.tr064.capability.WanPppConnectionService;
import de.zalriza.android.tr064.capability.WlanConfService;
import de.zalriza.android.tr064.error.Tr064Exception;
import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.http.DefaultRequestInterceptor;
import de.zalriza.android.tr064.http.DefaultResponseInterceptor;
import de.zalriza.android.tr064.http.HttpClientFactory;
import de.zalriza.android.tr064.http.SoapHttpClientFactory;
import de.zalriza.android.tr064.http.SubnetHelper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.util.Properties;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class BoxInfo {
  private URI uri = null;
  /**
   * Package-private so HostAddressInterceptor can fill it during the first request; it stays null
   * if neither SubnetHelper nor a connection supplies an address.
   */
  String hostAddress = null;
  
  /**
   * Starts with every feature off; each fully parsed probe ORs its state in through addAll, so
   * features are only ever added.
   */
  private Tr064Capabilities capabilities = new Tr064Capabilities();
  
  /**
   * Empty defaults; a constructor that returns normally always overwrites these five with
   * DescriptionHandler's values.
   */
  private String deviceType = "";
  private String friendlyName = "";
  private String manufacturer = "";
  private String modelName = "";
  private String udn = "";
  
  private String signalStrengthMin = "";
  private String signalStrengthMax = "";
  /**
   * Copied from the description document, not the WLAN SCPD, so it is set even when that SCPD is
   * skipped or fails.
   */
  private int wlanServiceCount = 0;
  
  /**
   * Package-private so ScpdInputSource can issue requests; it is non-null only while the
   * constructor runs.
   */
  AbstractHttpClient httpClient = null;

  /**
   * The remote flag only adds the "/tr064" path prefix, and requestedCaps only decides which
   * probes run. A description fetch failure aborts construction, while SCPD failures are absorbed
   * by parseScpd.
   */
  private BoxInfo(boolean remote, URI uri, String username, String password, KeyStore trustedKeyStore, boolean trustAllKeyStore, int timeout, Tr064Capabilities requestedCaps) {
    Log.d("Tr064Boxinfo", "new instance for " + (remote ? "(remote) " : "") + uri);
    this.uri = uri;
    
    // the box is always contacted directly, a configured HTTP proxy is cleared
    Properties props = System.getProperties();
    String httpProxyHost = props.getProperty("http.proxyHost");
    if (!TextUtils.isEmpty(httpProxyHost)) {
      Log.d("Tr064Boxinfo", "Not using proxy (" + httpProxyHost + ").");
      // This rewrites a process-wide system property, so every other code in the process that
      // reads http.proxyHost sees the empty value too.
      props.setProperty("http.proxyHost", "");
    }
    
    InetAddress addr = SubnetHelper.findSubnetAddress(uri.getHost());
    if (addr != null) {
      this.hostAddress = addr.getHostAddress();
    }

    try {
      // HTTPS with both username and password non-empty gets an authenticated client. HTTPS with
      // either one empty gets an SSL client without credentials. Any other scheme gets a plain
      // client that only uses the timeout, so the keystore arguments matter only for HTTPS.
      if (uri.getScheme().equalsIgnoreCase("https")) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
          this.httpClient = SoapHttpClientFactory.createAuthenticatedClient(uri.getPort(), username, password, trustedKeyStore, trustAllKeyStore, timeout);
        } else {
          this.httpClient = SoapHttpClientFactory.createSslClient(uri.getPort(), trustedKeyStore, trustAllKeyStore, timeout);
        }
      } else {
        this.httpClient = HttpClientFactory.createClient(timeout);
      }
      
      // Interceptors are attached to the client, so they apply to the description request and to
      // every SCPD request that follows.
      this.httpClient.addRequestInterceptor(new DefaultRequestInterceptor());
      this.httpClient.addResponseInterceptor(new DefaultResponseInterceptor());
      
      // local address unknown yet: take it from the first connection
      if (this.hostAddress == null) {
        // Registered only in this case, so an address already found by SubnetHelper is never
        // replaced by the connection's local address.
        this.httpClient.addRequestInterceptor(new HostAddressInterceptor(this));
      }

      
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setNamespaceAware(true);      
      // One parser serves the description and every SCPD, one after another; each parse swaps in a
      // new content handler, so these parses cannot overlap.
      SAXParser parser = f.newSAXParser();
      
      XMLReader xmlReader = parser.getXMLReader();
      
      DescriptionHandler descHandler = new DescriptionHandler();
      xmlReader.setContentHandler(descHandler);
      
      // Unlike parseScpd, this parse is not caught locally: a SAX or I/O failure here ends
      // construction, while the finally block still frees the connection.
      ScpdInputSource source = null;
      try {
        source = new ScpdInputSource(this, uri);
        xmlReader.parse(source);
      } finally {
        if (source != null) {
          source.release();
        }
      }
      
      deviceType = descHandler.getDeviceType();
      friendlyName = descHandler.getFriendlyName();
      manufacturer = descHandler.getManufacturer();
      modelName = descHandler.getModelName();
      udn = descHandler.getUdn();
      
      // remote access prefixes all SCPD paths with "/tr064"
      parseScpd(parser, new CallListPhonebookProbe(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getCallListPhonebookPath());
      
      // Kept in a local so its min and max values can be read after a successful parse.
      WlanConfService wlanConf = new WlanConfService();
      // signalStrengthMin and signalStrengthMax are set only when the WLAN SCPD was fetched and parsed.
      // Otherwise they keep their initial values, empty strings.
      if (parseScpd(parser, wlanConf, requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getWlanConfPath())) {
        this.signalStrengthMin = wlanConf.getMinValue();
        this.signalStrengthMax = wlanConf.getMaxValue();
      }
      this.wlanServiceCount = descHandler.getWlanServiceCount();
      
      // Each call is independent, so a skipped or failed probe only leaves its own features unset.
      // Example: with remote true and a description path "/voip.xml", the fetched path becomes
      // "/tr064/voip.xml".
      parseScpd(parser, new VoipConfService(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getVoipConfPath());
      
      parseScpd(parser, new TamProbe(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getTamPath());
      parseScpd(parser, new SecurityPortProbe(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getSecurityPortPath());
      parseScpd(parser, new CreateUrlSidProbe(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getCreateUrlSidPath());
      parseScpd(parser, new WanPppConnectionService(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getWanPppPath());
      parseScpd(parser, new MyFritzProbe(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getMyFritzPath());
      parseScpd(parser, new AnonymousLoginProbe(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getAnonymousLoginPath());
      parseScpd(parser, new WanOnlineMonitorService(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getWanOnlinePath());
      parseScpd(parser, new RemoteAccessProbe(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getRemoteAccessPath());
      parseScpd(parser, new WanIpConnectionService(), requestedCaps, uri, (remote ? "/tr064" : "") + descHandler.getWanIpPath());
      
      Log.d("Tr064Boxinfo", uri.getHost() + " has " + this.capabilities);
    }
    catch (FactoryConfigurationError e) {
      // Parser setup errors become Tr064Exception, and SAX or I/O errors from the description
      // become Tr064RequestException. Both must be unchecked, since the constructor declares no
      // throws; other runtime exceptions propagate as they are.
      throw new Tr064Exception("Unhandled configuration Exception", e);
    } catch (ParserConfigurationException e) {
      throw new Tr064Exception("Unhandled configuration Exception", e);
    } catch (SAXException e) {
      throw new Tr064RequestException("Invalid Interface Description Data", e);
    } catch (IOException e) {
      throw new Tr064RequestException("Invalid Interface Description Data", e);
    }
    finally {
      // Runs on success and on failure, so any ScpdInputSource created after construction throws
      // IllegalStateException.
      this.httpClient = null;
    }
  }
  
  /**
   * No credentials and no keystore, trust-all off, remote false, and ALL as the requested set, so
   * every probe whose isSupported accepts ALL is tried.
   */
  public static BoxInfo create(URI uri, int timeout) {
    return new BoxInfo(false, uri, null, null, null, false, timeout, Tr064Capabilities.ALL);
  }
  
  public static URI buildDescriptionUri(String host) {
    try {
      return new URI("http", null, host, 49000, "/tr64desc.xml", null, null);
    }
    catch (URISyntaxException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public URI getUri() {
    return this.uri;
  }
  
  /**
   * Null when neither SubnetHelper nor HostAddressInterceptor supplied an address.
   */
  public String getHostAddress() {
    return this.hostAddress;
  }

  /**
   * Returns the live field, not a copy, so changes made through addAll or add alter this BoxInfo's
   * capabilities.
   */
  public Tr064Capabilities getCapabilities() {
    return this.capabilities;
  }
  
  public String getDeviceType() {
    return this.deviceType;
  }  
  
  public String getUdn() {
    return this.udn;
  }
  
  public String getFriendlyName() {
    return this.friendlyName;
  }
  
  public String getManufacturer() {
    return this.manufacturer;
  }
  
  public String getModelName() {
    return this.modelName;
  }
  
  public String getSignalStrengthMin() {
    return this.signalStrengthMin;
  }
  
  public String getSignalStrengthMax() {
    return this.signalStrengthMax;
  }
  
  public int getWlanServiceCount() {
    return this.wlanServiceCount;
  }
  
  /**
   * Returns true only when the path is non-empty, the probe accepts requestedCaps, and the fetch
   * and parse finish. Every exception is logged and turned into false, so one broken service never
   * aborts construction.
   */
  private boolean parseScpd(SAXParser saxParser, ServiceProbe probe, Tr064Capabilities requestedCaps, URI baseUri, String path) {
    if (!TextUtils.isEmpty(path)) {
      ScpdInputSource source = null;
      try {
        // Checked before any network request, so an unwanted probe costs no fetch.
        if (!probe.isSupported(requestedCaps)) {
          return false;
        }
        
        XMLReader xmlReader = saxParser.getXMLReader();
        xmlReader.setContentHandler(probe);

        URI uri = baseUri.resolve(path);
        
        source = new ScpdInputSource(this, uri);
        xmlReader.parse(source);
        
        // Merged only after a complete parse, so a probe that fails part-way adds nothing.
        this.capabilities.addAll(probe.getState());
        return true;
      }
      catch (Exception e) {
        Log.e("Tr064Boxinfo", "Failed to parse SCPD: " + path, e);
        return false;
      }
      finally {
        // Also runs after the early return above, where source is still null and nothing needs
        // releasing.
        if (source != null) {
          source.release();
        }
      }
    }
    return false;
  }
}
