/*
 * Collects the root device's identity from the SAX events of a device description, together with a
 * map from service names to SCPD paths, and the getters expose both. Element text gathers in one
 * buffer that is cleared at every start and end tag, so only the text before a closing tag counts.
 * deviceDepth tracks nesting so that identity fields come only from the root device, while
 * services are taken from every depth. Read the getters only after the parse has finished.
 */
package de.zalriza.android.tr064.capability;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The {@code DescriptionHandler} reads a TR-064 device description: the root device's names and UDN,
 * the SCPDURL of each service (the first one per service name, at any device depth) and the number
 * of WLANConfiguration services. Paths of services that are not described are "".
 */
public class DescriptionHandler extends DefaultHandler {
	private final StringBuilder text = new StringBuilder();
	/**
	 * 1 inside the root device, more inside embedded devices.
	 */
	private int deviceDepth = 0;
	private String deviceType = "";
	private String friendlyName = "";
	private String manufacturer = "";
	private String modelName = "";
	private String udn = "";
	private String serviceType = "";
	private String scpdUrl = "";
	private int wlanServices = 0;
	/**
	 * Service name (the part of the service type between "service:" and the version, without a
	 * vendor prefix "X_VENDOR_" or "X_") to SCPDURL.
	 */
	private final HashMap paths = new HashMap();

	@Override
	public void startElement(final String uri, final String localName, final String qName, final Attributes atts) {
		text.setLength(0);
		if (localName.equalsIgnoreCase("device")) {
			// Depth rises on every device element, embedded ones included, so depth 1 means the
			// root device's own children.
			deviceDepth++;
		}
		else if (localName.equalsIgnoreCase("service")) {
			// Reset for each service so a service without serviceType or SCPDURL does not inherit
			// the previous one's values; a missing SCPDURL is stored as an empty path.
			serviceType = "";
			scpdUrl = "";
		}
	}

	@Override
	public void endElement(final String uri, final String localName, final String qName) {
		final String value = text.toString().trim();
		text.setLength(0);
		if (localName.equalsIgnoreCase("device")) {
			deviceDepth--;
		}
		else if (localName.equalsIgnoreCase("serviceType")) {
			serviceType = value;
		}
		else if (localName.equalsIgnoreCase("SCPDURL")) {
			scpdUrl = value;
		}
		else if (localName.equalsIgnoreCase("service")) {
			// e.g. "urn:dslforum-org:service:WLANConfiguration:2"
			final String[] parts = serviceType.split(":");
			// Types that do not split into exactly five parts with service in third place are
			// ignored entirely, including for the WLAN count.
			if (parts.length == 5 && parts[2].equals("service")) {
				String name = parts[3];
				// Strips a vendor prefix up to the second underscore, e.g. X_VENDOR_OnTel becomes
				// OnTel; with no second underscore only X_ is removed.
				if (name.startsWith("X_")) {
					final int end = name.indexOf('_', 2);
					name = name.substring(end >= 0 ? end + 1 : 2);
				}
				if (name.equals("WLANConfiguration")) {
					// Counted for every WLANConfiguration service, even though only the first
					// one's path is kept.
					wlanServices++;
				}
				if (!paths.containsKey(name)) {
					paths.put(name, scpdUrl);
				}
			}
		}
		else if (deviceDepth == 1) {
			// Taken only at depth 1, so an embedded device's friendlyName or UDN never overwrites
			// the root's.
			if (localName.equalsIgnoreCase("deviceType")) {
				deviceType = value;
			}
			else if (localName.equalsIgnoreCase("friendlyName")) {
				friendlyName = value;
			}
			else if (localName.equalsIgnoreCase("manufacturer")) {
				manufacturer = value;
			}
			else if (localName.equalsIgnoreCase("modelName")) {
				modelName = value;
			}
			else if (localName.equalsIgnoreCase("UDN")) {
				udn = value;
			}
		}
	}

	@Override
	public void characters(final char[] ch, final int start, final int length) {
		text.append(ch, start, length);
	}

	/**
	 * Unknown service names give an empty path instead of null.
	 */
	private String getPath(final String serviceName) {
		final String path = (String) paths.get(serviceName);
		return (path != null) ? path : "";
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public String getModelName() {
		return modelName;
	}

	public String getUdn() {
		return udn;
	}

	/**
	 * The number of WLANConfiguration services; they are addressed as WLANConfiguration:1..n.
	 */
	public int getWlanServiceCount() {
		return wlanServices;
	}

	public String getCallListPhonebookPath() {
		return getPath("OnTel");
	}

	public String getWlanConfPath() {
		return getPath("WLANConfiguration");
	}

	public String getVoipConfPath() {
		return getPath("VoIP");
	}

	public String getTamPath() {
		return getPath("TAM");
	}

	public String getSecurityPortPath() {
		return getPath("DeviceInfo");
	}

	public String getCreateUrlSidPath() {
		return getPath("DeviceConfig");
	}

	public String getAnonymousLoginPath() {
		return getPath("LANConfigSecurity");
	}

	public String getWanPppPath() {
		return getPath("WANPPPConnection");
	}

	public String getWanIpPath() {
		return getPath("WANIPConnection");
	}

	public String getWanOnlinePath() {
		return getPath("WANCommonInterfaceConfig");
	}

	public String getMyFritzPath() {
		return getPath("MyFritz");
	}

	public String getRemoteAccessPath() {
		return getPath("RemoteAccess");
	}
}
