package de.zalriza.android.tr064.ssdp;

import java.net.URL;

/**
 * Listener for {@link SsdpDiscovery}.
 */
public interface DiscoveryListener {

  /**
   * Called whenever a device has been discovered on the network.
   * 
   * @param isDslforumDevice {@code true} when the device found supports URN
   *          "urn:dslforum-org:device:InternetGatewayDevice:1"; otherwise it was found with URN
   *          "urn:schemas-upnp-org:device:InternetGatewayDevice:1".
   * @param deviceUdn The UDN of the found device.
   * @param deviceInfoUrl The URL pointing to the device XML file with additional information.
   * @param serverInfo The SERVER header of the device's answer.
   */
  void onDeviceDiscovered(boolean isDslforumDevice, String deviceUdn, URL deviceInfoUrl, String serverInfo);

}
