/*
 * Holds one box: its identity from discovery (UDN, description URL, SSDP server header, TR-064
 * description), when it was last seen, and the user's settings such as credentials and telephony
 * values. The JSON constructor restores a stored entry and toJson writes one with short keys,
 * leaving out empty fields, so the two round-trip. The display name is recomputed from the TR-064
 * description or the server header each time the device, location or server changes.
 */
package de.zalriza.android.laborapp.boxes;

import android.text.TextUtils;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BoxInfo {
	private String udn, server = "";
	private boolean tr064 = false;
	private long lastSeen = 0;
	private de.zalriza.android.tr064.BoxInfo tr064Device = null;
	private URL location;
	
	private boolean autoLogin = true;
	private String name = "";
	private String username = "";
	private String password = "";
	private String tel = "";
	private String telPassword = "";
	private String tti = "";
	private String tam = "";
	
	public BoxInfo(JSONObject object) throws MalformedURLException, JSONException {
		// Restored entries are always TR-064 boxes with a positive mru, so they come back usable;
		// server stays empty until discovery reports the box again.
		tr064 = true;
		udn = object.getString("udn");
		location = new URL(object.getString("loc"));
		lastSeen = object.getLong("mru");
		if(lastSeen <= 0)
			throw new NumberFormatException("Value mru has to be > 0");
		// toJson writes noauto only when auto login is off, so a missing key restores autoLogin as
		// true.
		autoLogin = !object.optBoolean("noauto");
		// A missing un yields null, unlike the other fields, which default to an empty string.
		username = object.optString("un", null);
		password = object.optString("pw", "");
		tel = object.optString("tel", "");
		telPassword = object.optString("tpw", "");
		tti = object.optString("tti", "");
		tam = object.optString("tam", "");
		name = object.optString("name", "");
	}
	
	public BoxInfo(boolean tr064, String udn, URL location, String server,
			de.zalriza.android.tr064.BoxInfo tr064Device) {
		this.tr064 = tr064;
		this.udn = udn;
		this.location = location;
		this.server = server;
		this.tr064Device = tr064Device;
		refreshName();
	}
	
	public boolean isUsable() {
		// markSeen(false) sets lastSeen to 0, which makes the box unusable and keeps it out of
		// toJson.
		return tr064 && lastSeen > 0;
	}
	
	public boolean hasServer() {
		return server.length() > 0;
	}
	
	public String getUdn() {
		return udn;
	}
	
	public boolean isTr064() {
		return tr064;
	}
	
	public long getLastSeen() {
		return lastSeen;
	}
	
	public de.zalriza.android.tr064.BoxInfo getTr064Device() {
		return tr064Device;
	}
	
	public void markSeen(boolean usable) {
		lastSeen = usable ? System.currentTimeMillis() : 0;
	}
	
	public URL getLocation() {
		return location;
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}
	
	public void setPassword(String password) {
		// Password-only login: the username is cleared rather than left from earlier credentials.
		this.username = "";
		this.password = password;
	}
	
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}
	
	public boolean isAutoLogin() {
		return autoLogin;
	}
	
	public boolean hasTelephony() {
		return (!TextUtils.isEmpty(getTel())) && (!TextUtils.isEmpty(getTelPassword()));
	}
	
	public String getTel() {
		// The fixed default applies only to usable boxes; for others an empty stored number stays
		// empty, so hasTelephony then depends only on the telephony password.
		if(TextUtils.isEmpty(tel) && isUsable())
			return "620";
		
		return tel;
	}
	
	public String getTelPassword() {
		return telPassword;
	}
	
	public void setTelCredentials(String tel, String password) {
		this.tel = tel;
		this.telPassword = password;
	}
	
	public String getTti() {
		if(TextUtils.isEmpty(tti))
			return getTel();
		return tti;
	}
	
	public void setTti(String tti) {
		this.tti = tti;
	}
	
	public String getTam() {
		if(tam.length() == 0 && isUsable())
			return "**600";
		
		return tam;
	}
	
	public void setTam(String tam) {
		this.tam = tam;
	}
	
	public String getDisplayName() {
		if(TextUtils.isEmpty(name))
			return getUdn();
		return name;
	}
	
	public String getHost() {
		// A host is reported only while a server header is known; a null location is caught and
		// also yields an empty string.
		if(hasServer()) try {
			return getLocation().getHost();
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	public JSONObject toJson() {
		// Unusable boxes are not persisted; callers must handle null.
		if(!isUsable())
			return null;
		
		JSONObject result = new JSONObject();
		try {
			result.put("udn", udn);
			result.put("loc", location.toString());
			result.put("mru", lastSeen);
			if(!autoLogin)
				result.put("noauto", true);
			if(!TextUtils.isEmpty(username))
				result.put("un", username);
			if(!TextUtils.isEmpty(password))
				result.put("pw", password);
			if(!TextUtils.isEmpty(tel))
				result.put("tel", tel);
			if(!TextUtils.isEmpty(telPassword))
				result.put("tpw", telPassword);
			if(!TextUtils.isEmpty(tti))
				result.put("tti", tti);
			if(!TextUtils.isEmpty(tam))
				result.put("tam", tam);
			if(!TextUtils.isEmpty(name))
				result.put("name", name);
		} catch(JSONException e) {
			Log.e("BoxInfo", "Cannot create JSON for UDN "+udn+".");
			e.printStackTrace();
			return null;
		}
		return result;
	}
	
	public void clearServer() {
		server = "";
	}
	
	public boolean update(URL newLocation, String newServer) {
		// Returns false and keeps the name when nothing changed, letting callers tell real updates
		// apart.
		if(location.equals(newLocation) && server.equals(newServer))
			return false;
		
		location = newLocation;
		server = newServer;
		
		refreshName();
		return true;
	}
	
	public boolean setTr064Device(de.zalriza.android.tr064.BoxInfo device) {
		tr064Device = device;
		refreshName();
		return true;
	}
	
	// Takes the name from the TR-064 description, else derives it from the SSDP server header
	private void refreshName() {
		// Model name wins over manufacturer; an empty description falls through to the server
		// header.
		if(tr064Device != null) {
			String name = tr064Device.getModelName();
			if(TextUtils.isEmpty(name))
				name = tr064Device.getManufacturer();
			
			if(!TextUtils.isEmpty(name)) {
				this.name = name;
				return;
			}
		}
		
		String name = server;
		if(!TextUtils.isEmpty(name)) {
			try {
				// Lower-cased with a fixed locale so the search for the UPnP token ignores case on
				// any device locale.
				int index = name.toLowerCase(Locale.US).indexOf("upnp/");
				if(index >= 0) {
					int start = name.indexOf(" AVM ", index);
					if(start > 0) {
						// Skips the leading space, the three-letter vendor token and its trailing
						// space (2 + 3 = 5 characters); end is the last space, so a trailing
						// version word is cut off, and if no space follows start the rest is kept.
						start += 2 + "AVM".length();
						int end = name.lastIndexOf(' ');
						if(end > start)
							name = name.substring(start, end).trim();
						else
							name = name.substring(start).trim();
					}
				} else if(name.startsWith("AVM ")) {
					// Without a UPnP token, a header that begins with the vendor token keeps only
					// the text after it.
					name = name.substring("AVM".length()).trim();
				}
			} catch(Exception e) {
				e.printStackTrace();
				name = null;
			}

			// An empty or failed parse keeps the previous name instead of blanking it.
			if(!TextUtils.isEmpty(name))
				this.name = name;
		}
	}
	
	public void reset() {
		// Clears the user data and lastSeen but keeps UDN, location, server and TR-064 device, so
		// a rediscovered box keeps its identity.
		lastSeen = 0;
		autoLogin = true;
		username = password = tel = telPassword = tti = tam = name = "";
	}
}
