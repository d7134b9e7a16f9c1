/*
 * The enum carries no data; because flags are stored by ordinal, inserting or reordering constants
 * shifts every later flag.
 */
package de.zalriza.android.tr064;

/**
 * The capabilities a box may offer over TR-064. Tr064Capabilities indexes its flags by ordinal.
 */
public enum Feature {
  CALLLIST, PHONEBOOK, HTTPS, SID_FOR_URLS, SSO, TAM, MY_FRITZ_INFO, MY_FRITZ_SERVICES, REMOTEACCESS_INFO,
  VOIP_CONF, VOIP_CONF_ID, WAN_IP_CONNECTION, WAN_PPP_CONNECTION, WAN_ONLINE_MONITOR,
  WLAN_CONF, WLAN_CONF_SPECIFIC, WLAN_CONF_HYBRID, WLAN_CONF_EXT
}
