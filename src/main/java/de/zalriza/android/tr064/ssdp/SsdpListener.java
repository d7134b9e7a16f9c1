package de.zalriza.android.tr064.ssdp;

/**
 * The name the app's box finder uses for {@link DiscoveryListener}.
 */
public interface SsdpListener extends DiscoveryListener {
}
