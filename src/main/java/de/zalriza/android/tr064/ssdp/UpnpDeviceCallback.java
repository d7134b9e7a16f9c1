package de.zalriza.android.tr064.ssdp;

import java.net.URL;

/**
 * Callback that informs when a UPnP gateway device has been found on the network.
 */
class UpnpDeviceCallback implements DeviceCallback {

  private final DiscoveryListener listener;

  /**
   * Constructs a new callback that will notify the given {@code listener} when a UPnP device has been found on the
   * network.
   * 
   * @param listener The listener to inform about the found UPnP device.
   */
  UpnpDeviceCallback(final DiscoveryListener listener) {
    this.listener = listener;
  }

  /**
   * Reports isDslforumDevice false, so listeners can tell this from dslforum results. With a null
   * listener, found devices are dropped.
   */
  @Override
  public void onDeviceFound(String deviceType, String deviceUdn, String deviceUuid, String deviceFriendlyName,
      URL deviceDescriptionUrl, String serverInfo) {
    if (listener != null) {
      listener.onDeviceDiscovered(false, deviceUdn, deviceDescriptionUrl, serverInfo);
    }
  }

}
