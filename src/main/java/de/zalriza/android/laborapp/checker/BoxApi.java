package de.zalriza.android.laborapp.checker;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import de.zalriza.android.laborapp.boxes.BoxInfo;
import de.zalriza.android.tr064.Feature;
import de.zalriza.android.tr064.Tr064Capabilities;
import de.zalriza.android.tr064.model.CallLog;
import de.zalriza.android.tr064.model.PhoneBook;
import de.zalriza.android.tr064.model.VoIPClientInfo;
import de.zalriza.android.tr064.model.VoIPInfoEx;
import de.zalriza.android.tr064.model.WLANInfo;
import de.zalriza.android.tr064.voip.GetVoIPClientAction;
import de.zalriza.android.tr064.voip.GetVoIPClientCountAction;
import de.zalriza.android.tr064.voip.GetVoIPInfoExAction;
import de.zalriza.android.tr064.voip.SetVoIPClientAction;
import de.zalriza.android.tr064.wlan.GetWlanDeviceAction;
import de.zalriza.android.tr064.wlan.GetWlanTotalAssociationsAction;
import de.zalriza.android.tr064.soap.xcontact.CallListRequest;
import de.zalriza.android.tr064.soap.xcontact.PhoneBookListRequest;
import de.zalriza.android.tr064.soap.xcontact.PhoneBookNameRequest;
import de.zalriza.android.tr064.soap.xcontact.PhoneBookRequest;

import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.Locale;

/**
 * Access to the TR-064 requests of the currently selected box.
 */
public class BoxApi {

	/**
	 * Static queues shared by all BoxApi instances.
	 */
	static RequestQueue refreshQueue = new RequestQueue();

	static RequestQueue syncQueue = new RequestQueue();
	
	/**
	 * Get a list of all phonebook Ids.
	 * 
	 * @param context
	 * 	 Context for obtaining application information
	 * @return
	 * 	 A string array of all valid Ids
	 */
	public String[] getPhoneBookIds(Context context) {
		return new PhoneBookListRequest(new CheckerContext(context)).execute();
	}
	
	/**
	 * Get the phone book name.
	 * 
	 * @param id
	 * 	 The id of the phone book
	 * @param context
	 * 	 Context for obtaining application information
	 * @return
	 * 	 The name of the phone book
	 */
	public String getPhoneBookName(String id, Context context) {
		return new PhoneBookNameRequest(new CheckerContext(context), id).execute();
	}
	
	/**
	 * Get the specified phone book.
	 * 
	 * @param id
	 * 	 The id of the phone book
	 * @param context
	 * 	 Context for obtaining application information
	 * @return
	 * 	 The phone book
	 * @throws UnsupportedEncodingException
	 */
	public PhoneBook getPhoneBook(String id, Context context)
			throws UnsupportedEncodingException {
		return new PhoneBookRequest(new CheckerContext(context), id).execute();
	}

	/**
	 * Get information for the WLAN interface currently in use.
	 * 
	 * @param context
	 * 	 Context for obtaining current WLAN settings
	 * @return
	 * 	 A WLANInfo object specifying the WLAN interface in use
	 */
	public WLANInfo getWlanInfo(Context context) {
		WLANInfo info = null;
		
		BoxInfo finding = ComSettingsChecker.getSelectedBox();
		if (finding != null) {
			de.zalriza.android.tr064.BoxInfo device = finding.getTr064Device();
			if (device != null) {
				WifiManager wlan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wlanInfo = wlan.getConnectionInfo();
				String mac = wlanInfo.getMacAddress();
				
				boolean specific = device.getCapabilities().has(Feature.WLAN_CONF_SPECIFIC);
				// Tries service numbers 1 through getWlanServiceCount and stops at the first active
				// match. With WLAN_CONF_SPECIFIC the entry is looked up by MAC directly. Otherwise
				// every association is scanned.
				for (int iServiceNo = 1; info == null && iServiceNo <= device.getWlanServiceCount(); iServiceNo++) {
					if (specific) {
						info = findWlanSpecific(context, iServiceNo, mac);
					}
					else {
						info = findWlanByMac(context, iServiceNo, mac);
					}
				}
				
				if (info != null) info.setSsid(wlanInfo.getSSID());
			}
		}
				
		return info;
	}

	private WLANInfo findWlanByMac(Context context, int iServiceNo, String mac) {
		int count = 0;
		try {
			// A failed request leaves the count at 0, so this service number is skipped.
			count = new GetWlanTotalAssociationsAction(new CheckerContext(context), iServiceNo).execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		WLANInfo info = null;
		for (int iIndex = 0; iIndex < count; iIndex++) {
			WLANInfo entry;
			try {
				entry = new GetWlanDeviceAction(new CheckerContext(context), iServiceNo, iIndex).execute();
				// MACs are compared ignoring case. A failing index is logged and the scan
				// continues.
				if (entry != null && entry.isActive() && entry.getMacAddress().equalsIgnoreCase(mac)) {
					info = entry;
					break;
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return info;
	}

	private WLANInfo findWlanSpecific(Context context, int iServiceNo, String mac) {
		WLANInfo info = null;
		try {
			// Locale.US keeps the lower-casing independent of the device locale.
			info = new GetWlanDeviceAction(new CheckerContext(context), iServiceNo, mac.toLowerCase(Locale.US)).execute();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// An inactive entry is treated as not found.
		return (info != null && info.isActive()) ? info : null;
	}
	
	/**
	 * Get the call log with the selected ID.
	 * 
	 * @param id
	 * 	 The id of the call log
	 * @param context
	 * 	 Context for obtaining application information
	 * @return
	 * 	 The call log
	 * @throws UnsupportedEncodingException
	 */
	public CallLog getCallLog(Context context, int id)
			throws UnsupportedEncodingException {
		return new CallListRequest(new CheckerContext(context), id).execute();
	}

	/**
	 * Start a refresh in the background.
	 * 
	 * @param context
	 * 	 Context for obtaining application information
	 * @param listener
	 * 	 A ClientInfoListener which is notified about the results
	 */
	public void startRefresh(Context context, ClientInfoListener listener) {
		// A runner thread is started only when add returns true.
		if (refreshQueue.add(listener)) {
			new Thread(new ParallelRunner(this, context)).start();
		}
	}
	
	/**
	 * Get extended VoIP information.
	 * 
	 * @param context
	 * 	 Context for obtaining application information
	 * @return
	 * 	 The VoIP information
	 */
	public VoIPInfoEx getVoIPInfo(Context context) {
		return new GetVoIPInfoExAction(new CheckerContext(context)).execute();
	}
	
	/**
	 * Get the number of VoIP clients.
	 * 
	 * @param context
	 * 	 Context for obtaining application information
	 * @return
	 * 	 The number of VoIP clients
	 */
	public int getPhoneCount(Context context) {
		return new GetVoIPClientCountAction(new CheckerContext(context)).execute();
	}
	
	/**
	 * Start a sync in the background.
	 * 
	 * @param context
	 * 	 Context for obtaining application information
	 * @param listener
	 * 	 A ClientInfoListener which is notified about the results
	 */
	public void startSync(Context context, ClientInfoListener listener) {
		if (syncQueue.add(listener)) {
			new Thread(new SyncRunner(this, context)).start();
		}
	}
	
	/**
	 * Without capabilities, the index is sent as not supporting VOIP_CONF_ID.
	 */
	public VoIPClientInfo getVoIPClientInfo(Context context, int index) {
		boolean indexSupported = false;
		Tr064Capabilities capabilities = ComSettingsChecker.getCapabilities();
		if (capabilities != null) {
			indexSupported = capabilities.has(Feature.VOIP_CONF_ID);
		}
		
		return new GetVoIPClientAction(new CheckerContext(context), index, indexSupported).execute();
	}
	
	public boolean setVoIPClient(Context context, int index, String name, String number, String password, String id) {
		boolean indexSupported = false;
		Tr064Capabilities capabilities = ComSettingsChecker.getCapabilities();
		if (capabilities != null) {
			indexSupported = capabilities.has(Feature.VOIP_CONF_ID);
		}
		
		// The id is sent only when the box has VOIP_CONF_ID. Otherwise it is silently dropped.
		return (indexSupported
				? new SetVoIPClientAction(new CheckerContext(context), index, password, name, number, id)
				: new SetVoIPClientAction(new CheckerContext(context), index, password, name, number)).execute();
	}
	
	/**
	 * Setup a new phone with the specified properties.
	 * 
	 * @param context
	 * 	 Context for obtaining application information
	 * @return
	 * 	 The slot number actually used or <code>-1</code> if phone was not added
	 */
	public int addPhoneEntry(Context context, String password, String name, String id) {
		int slots = getPhoneCount(context);
		// The current client count is the next free zero-based slot. For example, 3 clients means
		// slot 3. At 10 or more, -1 is returned and no request is sent.
		return slots < 10 && setVoIPClient(context, slots, name, "", password, id) ? slots : -1;
	}
	
	/**
	 * This is a stub that always returns <code>null</code>.
	 *  
	 * @return Always <code>null</code>
	 */
	public static KeyStore getKeyStore() {
		return null;
	}
	
	/**
	 * Obtain the user name for the currently selected box.
	 * 
	 * @return The configured name for the currently selected box or the default name
	 */
	public static String getConfigName() {
		BoxInfo selected = ComSettingsChecker.getSelectedBox();
		String configName = selected == null ? null : selected.getUsername();
		// A null or empty user name falls back to "dslf-config".
		return TextUtils.isEmpty(configName) ? "dslf-config" : configName;
	}

	/**
	 * Obtain the password for the currently selected box.
	 * 
	 * @return The configured password for the currently selected box
	 */
	public static String getConfigPassword() {
		BoxInfo selected = ComSettingsChecker.getSelectedBox();
		// Returns the selected box's password, or "" when no box is selected.
		return selected == null ? "" : selected.getPassword();
	}
	
	public static boolean isTestMode() {
		return false;
	}
}
