/*
 * Decides whether the app can use a box: it checks the active network, discovers and picks a box,
 * reads its firmware version, verifies the required TR-064 features and probes authenticated
 * requests. checkSettings runs these stages in that order, each only while the previous one
 * returned OK, stores the outcome in state and calls reset on most failures. All results live in
 * static fields shared by every caller, such as the selected UDN, the security port, the firmware
 * info and the recorded network type and SSID. init must run first, because getSelectedBox and
 * refreshCache do nothing until the box cache has a context.
 */
package de.zalriza.android.laborapp.checker;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import de.zalriza.android.laborapp.boxes.BoxFinder;
import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.laborapp.boxes.BoxInfoList;
import de.zalriza.android.laborapp.gui.SettingsExtendedActivity;
import de.zalriza.android.laborapp.service.BoxService;
import de.zalriza.android.laborapp.service.ServiceCommand;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;
import de.zalriza.android.tr064.error.CertificateChainException;
import de.zalriza.android.tr064.error.SoapFaultException;
import de.zalriza.android.tr064.error.SslException;
import de.zalriza.android.tr064.error.Tr064Exception;
import de.zalriza.android.tr064.error.Tr064RequestException;
import de.zalriza.android.tr064.http.DefaultRequestInterceptor;
import de.zalriza.android.tr064.http.DefaultResponseInterceptor;
import de.zalriza.android.tr064.soap.deviceinfo.SecurityPortRequest;
import de.zalriza.android.tr064.soap.lanconfigsecurity.AnonymousLoginRequest;
import de.zalriza.android.tr064.soap.xcontact.PhoneBookListRequest;

import java.util.concurrent.Semaphore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ComSettingsChecker {

	/**
	 * A box must offer every one of these features, or checkSettings reports FRITZBOX_VERSION.
	 */
	public final static Tr064Capabilities REQUIRED_CAPABILITIES;
	static {
		REQUIRED_CAPABILITIES = new Tr064Capabilities();
		REQUIRED_CAPABILITIES.add(Feature.HTTPS);
		REQUIRED_CAPABILITIES.add(Feature.CALLLIST);
		REQUIRED_CAPABILITIES.add(Feature.PHONEBOOK);
		REQUIRED_CAPABILITIES.add(Feature.WLAN_CONF);
	}

	/**
	 * Test if the active network has changed since the last check.
	 * @param context
	 * @return <code>true</code> if the network environment has changed
	 */
	public static boolean isNetworkChanged(Context context) {
		// Compares the current network with the connectionType and wifiSsid recorded by the last
		// detectConnection. Mobile data counts as usable only when the network is not restricted.
		// For example, if the last check was on Wi-Fi "Home" and the phone is still on "Home", the
		// result is false. A different SSID, a switch to mobile, or a lost connection gives true.
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = connMgr.getActiveNetworkInfo();
		
		boolean changed = true;

		if (net != null && net.isConnectedOrConnecting() && 
				(net.getType() == ConnectivityManager.TYPE_WIFI || !SettingsExtendedActivity.isNetRestricted(context))) {

			// If a usable network exists but no type was recorded yet, changed stays true, because
			// the last check found no connection.
			if (connectionType != null) {
				changed = net.getType() != connectionType;
				if (!changed && net.getType() == ConnectivityManager.TYPE_WIFI) {
					WifiManager wlan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					WifiInfo info = wlan.getConnectionInfo();
					// A missing recorded SSID or missing Wi-Fi info counts as a change.
					changed = wifiSsid == null || info == null || !wifiSsid.equals(info.getSSID());
				}
			}
		}
		else if (connectionType == null) {
			// No usable network now and none recorded before means the environment is unchanged.
			changed = false;
		}
		
		return changed;
	}

	/**
	 * Discovery cache shared by all methods. getSelectedBox returns null until init has given it a
	 * context.
	 */
	protected static BoxFinder cache = new BoxFinder();
	/**
	 * UDN of the selected box. The empty string means no box is selected.
	 */
	protected static String currentBox = "";
	/**
	 * Result of the last checkSettings call. It is FRITZBOX_MISSING before the first check.
	 */
	protected static CheckResult state = CheckResult.FRITZBOX_MISSING;
	/**
	 * UDN that selectBox tries first. It is cleared after every selection attempt, whatever the
	 * outcome.
	 */
	protected static String preferredBox = "";
	/**
	 * Filled by initServices. reset sets it back to 0.
	 */
	protected static int securityPort = 0;
	/**
	 * reset never changes this value, so it keeps the result of the last initServices call.
	 */
	protected static boolean ssoEnabled = true;
	protected static FirmwareInfo firmwareInfo = null;
	/**
	 * Changed only through updateSipState.
	 */
	private static int sipState = 0;
	/**
	 * Network type and SSID recorded by detectConnection so that isNetworkChanged can compare
	 * against them.
	 */
	private static Integer connectionType = null;
	private static String wifiSsid = null;
	
	/**
	 * Reset the state and set the context of the box cache.
	 * @param context
	 */
	public static void init(Context context) {
		// Clears the selection before the cache gets the application context.
		reset();
		cache.setContext(context.getApplicationContext());
	}
	
	public static BoxInfoList getCachedBoxes() {
		return cache.getBoxes();
	}
	
	public static BoxFinder getCacheManager() {
		return cache;
	}
	
	public static boolean isBoxReady() {
		// The value 3 of sipState also counts as ready, even with no box selected.
		return getSelectedBox() != null || sipState == 3;
	}
	
	public static CheckResult getState() {
		return state;
	}
	
	public static BoxInfo getSelectedBox() {
		// A box can only be returned while a UDN is selected and the cache has a context.
		if (currentBox.length() > 0 && cache.hasContext()) {
			return cache.getBoxes().findBox(currentBox, true);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Save box cache to preferences.
	 * @param context
	 */
	public static void refreshCache(Context context) {
		if (cache.hasContext()) {
			cache.getBoxes().saveToPreferences(context.getApplicationContext());
		}
	}
	
	public static String getBoxUdn() {
		String name = "";
		
		// With no box selected, this getter and the ones below return an empty string or 0.
		BoxInfo finding = getSelectedBox();
		if (finding != null) {
			name = finding.getUdn();
		}
		
		return name;
	}
	
	public static String getBoxHost() {
		String host = "";
		
		BoxInfo finding = getSelectedBox();
		if (finding != null) {
			host = finding.getLocation().getHost();
		}
		
		return host;
	}
	
	public static int getBoxPort() {
		int port = 0;
		
		BoxInfo finding = getSelectedBox();
		if (finding != null) {
			port = finding.getLocation().getPort();
		}
		
		return port;
	}
	
	public static int getSecurityPort() {
		return securityPort;
	}
	
	public static boolean isSsoEnabled() {
		return ssoEnabled;
	}

	public static FirmwareInfo getFirmwareInfo() {
		return firmwareInfo;
	}

	public static String getHostAddress() {
		String id = null;
		
		BoxInfo finding = getSelectedBox();
		if (finding != null) {
			// Null while no box is selected or its TR-064 device description is not loaded.
			de.zalriza.android.tr064.BoxInfo device = finding.getTr064Device();
			if (device != null) id = device.getHostAddress();
		}

		return id;
	}
	
	public static Tr064Capabilities getCapabilities() {
		Tr064Capabilities capabilities = null;
		
		BoxInfo finding = getSelectedBox();
		if (finding != null) {
			de.zalriza.android.tr064.BoxInfo device = finding.getTr064Device();
			if (device != null) capabilities = device.getCapabilities();
		}

		return capabilities;
	}

	public static int getSipState() {
		return sipState;
	}
	
	/**
	 * Hands the new state to BoxService as a SETSIP command. The static sipState is not changed
	 * here.
	 */
	public static void sendSipState(Context context, int state, String message) {
		Intent updater = new Intent(context, BoxService.class);
		updater.putExtra("de.zalriza.android.laborapp.service.COMMAND", ServiceCommand.SETSIP.ordinal());
		updater.putExtra("de.zalriza.android.laborapp.service.SIPSTATE", state);
		updater.putExtra("de.zalriza.android.laborapp.service.SIPERROR", message);
		context.startService(updater);
	}
	
	public static boolean updateSipState(int state, String message) {
		boolean changed = false;
		
		// A repeated value returns false, so only real transitions report a change.
		if (sipState != state) {
			sipState = state;
			changed = true;
		}

		return changed;
	}
	
	public static String getPreferredBox() {
		return preferredBox;
	}

	public static void setPreferredBox(String box) {
		preferredBox = box;
	}

	/**
	 * Each stage runs only while the result is still OK, so the first failing stage decides the
	 * outcome. For example, a reachable box with supported firmware but no PHONEBOOK feature
	 * yields FRITZBOX_VERSION, and the default branch below then clears the selection.
	 */
	public static CheckResult checkSettings(Context context, boolean forceDiscovery) {
		CheckResult result = detectConnection(context);

		// Check if box is available
		if (result == CheckResult.OK) {
			if (!selectBox(context, forceDiscovery)) {
				result = CheckResult.FRITZBOX_MISSING;
			}
		}
		
		// Check firmware version
		if (result == CheckResult.OK) {
			result = checkFirmware(context);
		}

		// Check available TR-064 capabilities
		if (result == CheckResult.OK) {
			Tr064Capabilities capabilities = getCapabilities();
			
			// Null here means the selected entry has no TR-064 device description.
			if (capabilities == null) {
				result = CheckResult.FRITZBOX_MISSING;
			}
			else if (capabilities.equals(Tr064Capabilities.EMPTY)) {
				result = CheckResult.FRITZBOX_NOTR064;
			}
			else if (!capabilities.containsAll(REQUIRED_CAPABILITIES)) {
				Log.d("ComSettingsChecker", "Mandatory capabilities failed. Available: " + capabilities);
				result = CheckResult.FRITZBOX_VERSION;
			}
			else {
				result = initServices(context);
			}
		}

		// The state is stored before any reset, so getState still reports the failure afterwards.
		state = result;
		
		switch (result) {
		case OK:
		// A password failure keeps the selected box, the port and the firmware info.
		case FRITZBOX_PASSWORD:
			break;
			
		case CERTIFICATE_ERROR:
			// A certificate error keeps the selection only when its cause carries a certificate
			// chain.
			if (CertificateChainException.getChain(result.getCause()) == null) {
				reset();
			}
			break;
			
		default:
			reset();
		}

		return result;
	}

	/**
	 * Check if we are connected. May differentiate between WLAN and mobile.
	 * @param context
	 * @return The resulting state, OK if the connection is usable.
	 */
	private static CheckResult detectConnection(Context context) {
		// Starts from WLAN_DISCONNECT. Wi-Fi gives OK and records the SSID. Another network type
		// gives OK only when not restricted. A restricted non-Wi-Fi network with Wi-Fi switched
		// off gives WLAN_OFF, otherwise WLAN_DISCONNECT.
		CheckResult result = CheckResult.WLAN_DISCONNECT;
		wifiSsid = null;

		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = conMgr.getActiveNetworkInfo();
		if (net != null && net.isConnectedOrConnecting()) {
			// The type is recorded even when the result below is not OK.
			connectionType = net.getType();

			if (net.getType() == ConnectivityManager.TYPE_WIFI) {
				WifiManager wlan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wlan.getConnectionInfo();
				wifiSsid = info == null ? null : info.getSSID();
				
				result = CheckResult.OK;
			}
			else if (SettingsExtendedActivity.isNetRestricted(context)) {
				WifiManager wlan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (!wlan.isWifiEnabled()) result = CheckResult.WLAN_OFF;
			}
			else {
				result = CheckResult.OK;
			}
		}
		else {
			connectionType = null;
		}
		
		if (result != CheckResult.OK) {
			// Without a usable connection, discovery is stopped and the box list is pruned.
			cache.stop();
			cache.getBoxes().pruneBoxes();
		}
		
		return result;
	}
	
	/**
	 * Select a box to use
	 * @param context
	 * @param forceDiscovery
	 * @return <code>true</code> if a box is configured and ready to use
	 */
	protected static boolean selectBox(Context context, boolean forceDiscovery) {
		// Discovery is forced when no box is selected yet or when the caller asks for it.
		BoxInfoList list = awaitBoxList(TextUtils.isEmpty(currentBox) | forceDiscovery);
		
		BoxInfo selection = null;
		// Tries, in order: the preferred box, then the current box if it has a server and auto
		// login, then the best box. A lone usable box is the last fallback, used only when no box
		// is active.
		if (list.countUsableBoxes() > 0) {
			if (!TextUtils.isEmpty(preferredBox)) {
				selection = list.findBox(preferredBox, true);
			}
			else if (!TextUtils.isEmpty(currentBox)) {
				selection = list.findBox(currentBox, true);
				if (selection != null && (!selection.hasServer() || !selection.isAutoLogin())) selection = null;
			}
			
			if (selection == null) selection = list.getBestBox();
			
			if (selection == null && !list.hasActiveBox()) {
				// If there is only one usable entry, use it.
				String[] udns = list.getUsableBoxNames();
				if (udns.length == 1) {
					selection = list.findBox(udns[0], true);
				}
			}
		}
		
		if (selection != null) {
			de.zalriza.android.tr064.BoxInfo device = selection.getTr064Device();
			if (device == null) {
				try {
					// Loads the TR-064 device description once per entry, with 1500 as the timeout
					// argument. Any failure drops the selection, so checkSettings reports
					// FRITZBOX_MISSING.
					device = de.zalriza.android.tr064.BoxInfo.create(selection.getLocation().toURI(), 1500);
					selection.setTr064Device(device);
				}
				catch (Exception ex) {
					ex.printStackTrace();
					selection = null;
				}
			}
		}
		
		// The preferred box applies to one selection attempt only.
		preferredBox = "";
		if (selection != null) {
			currentBox = selection.getUdn();
			// The chosen entry is also marked active in the list.
			list.setBoxActive(context, selection);
		}
		else {
			currentBox = "";
		}
		
		return selection != null;
	}
	
	protected static CheckResult checkFirmware(Context context) {
		// Stays FRITZBOX_MISSING when there is no entry, the host is empty, the status is not 200,
		// or the request throws. setCause stores the exception on the shared enum constant.
		CheckResult result = CheckResult.FRITZBOX_MISSING;
		FirmwareInfo info = null;
		
		BoxInfo finding = cache.getBoxes().findBox(currentBox, true);
		if (finding != null) {
			String host = finding.getLocation().getHost();
			if (host.length() > 0) {
				DefaultHttpClient client = null;
				try {
					client = new DefaultHttpClient();
	
					client.addRequestInterceptor(new DefaultRequestInterceptor());
					client.addResponseInterceptor(new DefaultResponseInterceptor());
					
					HttpResponse response = client.execute(new HttpGet(FirmwareInfo.buildFirmwareUrl(host)));
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						info = new FirmwareInfo(EntityUtils.toString(response.getEntity()));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					result.setCause(ex);
				} finally {
					if (client != null) {
						// Runs in finally, so the client's connections are released after both
						// success and failure.
						client.getConnectionManager().shutdown();
					}
				}
			}
		}

		if (info != null) {
			try {
				// Firmware older than 4.86 is rejected. For example, 4.80 compares below zero and
				// gives FRITZBOX_VERSION.
				if (info.compareVersion(4, 86) < 0) {
					Log.d("ComSettingsChecker", "FRITZ!Box firmware too old: " + info.getVersion());
					info = null;
					result = CheckResult.FRITZBOX_VERSION;
				}
				else {
					result = CheckResult.OK;
				}
			}
			catch (Exception ex) {
				Log.w("ComSettingsChecker", "Invalid FRITZ!Box firmware version", ex);
				// A version that cannot be compared leaves the result as FRITZBOX_MISSING, with
				// the exception as its cause.
				info = null;
				result.setCause(ex);
			}
		}
		
		// firmwareInfo is replaced only when a box entry was found. A rejected or unreadable
		// version stores null.
		if (finding != null) {
			ComSettingsChecker.firmwareInfo = info;
		}
		return result;
	}
	
	protected static CheckResult initServices(Context context) {
		// Three requests run in sequence. Any exception stops the sequence and is mapped to a
		// result by the catch clauses below.
		CheckResult result = CheckResult.FRITZBOX_MISSING;
		
		try {
			CheckerContext checking = new CheckerContext(context);
			
			securityPort = new SecurityPortRequest(checking).execute();
			
			Tr064Capabilities capabilities = getCapabilities();
			if (capabilities != null && capabilities.has(Feature.SSO)) {
				ssoEnabled = new AnonymousLoginRequest(checking).execute();
			}
			else {
				ssoEnabled = true;
			}
			
			// Probe the phone book list to detect authentication errors
			new PhoneBookListRequest(checking).execute();
			 
			result = CheckResult.OK;
		}
		catch (SoapFaultException ex) {
			// SOAP error 606 is treated as a credential failure. Other SOAP faults count as
			// missing TR-064 support.
			if ("606".equals(ex.getSoapError())) {
				result = CheckResult.FRITZBOX_PASSWORD;
			}
			else {
				result = CheckResult.FRITZBOX_NOTR064;
				
				// Drop the device description so that it gets loaded again
				BoxInfo finding = cache.getBoxes().findBox(currentBox, false);
				if (finding != null) {
					// Clearing the device makes selectBox load the description again on the next
					// check.
					finding.setTr064Device(null);
				}
			}
			result.setCause(ex);
			ex.printStackTrace();
		}
		catch (Tr064RequestException ex) {
			result = CheckResult.FRITZBOX_NOTR064;
			result.setCause(ex);
			
			// Drop the device description so that it gets loaded again
			BoxInfo finding = cache.getBoxes().findBox(currentBox, false);
			if (finding != null) {
				finding.setTr064Device(null);
			}
			ex.printStackTrace();
		}
		catch (SslException ex) {
			// Certificate problems are kept apart from other SSL errors so that checkSettings can
			// keep the selection when a chain is present.
			if (SslException.hasCertificateError(ex)) {
				result = CheckResult.CERTIFICATE_ERROR;
			}
			else {
				result = CheckResult.SSL_ERROR;
			}
			result.setCause(ex);
			ex.printStackTrace();
		}
		catch (Tr064Exception ex) {
			result = CheckResult.FRITZBOX_NOTR064;
			result.setCause(ex);
			
			// Drop the device description so that it gets loaded again
			BoxInfo finding = cache.getBoxes().findBox(currentBox, false);
			if (finding != null) {
				finding.setTr064Device(null);
			}

			// Only an exact HttpResponseException cause is examined. A 401 status turns the result
			// into FRITZBOX_PASSWORD, but the device description has already been dropped.
			if (ex.getCause() != null && HttpResponseException.class.equals(ex.getCause().getClass())) {
				HttpResponseException httpException = (HttpResponseException) ex.getCause();
				if (httpException.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
					result = CheckResult.FRITZBOX_PASSWORD;
					result.setCause(httpException);
				}
				else {
					ex.printStackTrace();
				}				
			}
			else {
				ex.printStackTrace();
			}
		}
		catch (Exception ex) {
			// Any other exception leaves FRITZBOX_MISSING.
			result.setCause(ex);
			ex.printStackTrace();
		}

		return result;
	}
	
	/**
	 * Leaves the cache, state, ssoEnabled and sipState untouched.
	 */
	public static void reset() {
		currentBox = "";
		preferredBox = "";
		securityPort = 0;
		firmwareInfo = null;
		connectionType = null;
		wifiSsid = null;
	}
	
	/**
	 * Blocks the calling thread while discovery runs, which happens when the previous run has not
	 * finished or discovery is forced. The semaphore starts with no permits, so acquire waits for
	 * onFinished. An interrupt returns the list as it is at that moment.
	 */
	private static BoxInfoList awaitBoxList(boolean forceDiscovery) {
		if (!cache.isFinished() || forceDiscovery) {
			Semaphore gate = new Semaphore(0);
			try {
				cache.discover(new SemaphoreListener(gate), null);
				gate.acquire();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}
		
		return cache.getBoxes();
	}
}
