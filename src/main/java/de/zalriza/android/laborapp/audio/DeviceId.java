package de.zalriza.android.laborapp.audio;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Device information for uniquely identifying a user.
 */
public class DeviceId {
	/**
	 * Extracts component identifiers from a device.
	 * @param context Context for accessing system services.
	 * @return Device identifier, which might not contain valid values.
	 */
	public static DeviceId fromDevice(Context context) {
		// Each of the three slots starts as "" from the constructor, so a source that yields
		// nothing leaves its slot empty rather than null.
		DeviceId id = new DeviceId();
		
		// get device ID
		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = manager.getDeviceId();
		} catch(SecurityException e) {
			// newer platforms deny the device ID to apps - the slot stays empty
		}
		if(deviceId != null && deviceId.length() > 0) {
			// Slot 0 is the telephony device ID, slot 1 the Wi-Fi MAC and slot 2 the Android ID;
			// equals compares slot by slot, so this order must stay fixed.
			id.ids[0] = deviceId;
		}
		
		// get MAC address
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Newer platforms report the same placeholder MAC on every device, which is no identifier.
		if(wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getMacAddress()) && !"02:00:00:00:00:00".equals(wifiInfo.getMacAddress())) {
			id.ids[1] = wifiInfo.getMacAddress();
		}
		
		// get Android ID
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId != null && androidId.length() > 0) {
			id.ids[2] = androidId;
		}
		return id;
	}
	
	/**
	 * Creates a device identifier from a serialized string.
	 * @param value Serialized device identifier.
	 * @return Device identifier or {@code null}.
	 */
	public static DeviceId parse(String value) {
		DeviceId id = null;
		if(!TextUtils.isEmpty(value)) {
			try {
				id = new DeviceId();
				// The limit -1 keeps trailing empty fields, so "a;;" fills three slots. A value
				// with fewer fields throws at items[i] and is kept raw. "a;b;c" fills all three.
				String[] items = value.split(";", -1);
				for(int i = 0; i < 3; i++) {
					id.ids[i] = items[i];
				}
			} catch(Exception e) {
				// failed to parse value - use as-is in toString
				id = new DeviceId();
				// A raw instance prints back its input unchanged and only equals another raw
				// instance with the same text.
				id.rawValue = value;
			}
		}
		return id;
	}
	
	@Override
	public String toString() {
		if(rawValue == null) {
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < 3; i++) {
				if(i > 0) {
					sb.append(";");
				}
				sb.append(ids[i]);
			}
			return sb.toString();
		} else {
			return rawValue;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// Identical references are equal without further checks.
		boolean result = this == o;
		if(!result)
		{
			if(o instanceof DeviceId) {
				DeviceId other = (DeviceId)o;

				// only one of both instances holds a raw value
				if((rawValue == null) != (other.rawValue == null)) {
					return false;
				}

				// compare raw values directly
				if(rawValue != null) {
					return rawValue.equals(other.rawValue);
				}

				// at least one identifier must be equal for a match
				for(int i = 0; i < 3; i++) {
					if(!TextUtils.isEmpty(ids[i])) {
						// id set and equal?
						if(ids[i].equals(other.ids[i])) {
							return true;
						}
						
						// the counter part is also set - not the same device
						if(!TextUtils.isEmpty(other.ids[i])) {
							break;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Throws on every call, so instances cannot serve as keys in hash-based collections.
		throw new UnsupportedOperationException();
	}

	private DeviceId() {
		ids = new String[3];
		for(int i = 0; i < 3; i++) {
			ids[i] = "";
		}
	}
	
	private String[] ids = null;
	private String rawValue = null;
}
