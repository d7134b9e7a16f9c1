package de.zalriza.android.tr064.ssdp;

import java.net.URL;

/**
 * Callback that informs when a DSL forum gateway device has been found on the network.
 */
class DslforumDeviceCallback implements DeviceCallback {

  private final DiscoveryListener listener;

  /**
   * Constructs a new callback that will notify the given {@code listener} when a dslforum device has been found on the
   * network.
   * 
   * @param listener The listener to inform about the found dslforum device.
   */
  DslforumDeviceCallback(final DiscoveryListener listener) {
    this.listener = listener;
  }

  /**
   * Reports isDslforumDevice true and passes deviceUdn on to the listener. Arguments are taken by
   * position. With a null listener, found devices are dropped.
   */
  @Override
  public void onDeviceFound(String deviceType, String deviceUdn, String deviceUuid, String deviceFriendlyName,
      URL deviceDescriptionUrl, String serverInfo) {
    if (listener != null) {
      listener.onDeviceDiscovered(true, deviceUdn, deviceDescriptionUrl, serverInfo);
    }
  }

}
