/*
 * Commands travel to BoxService as ordinals, so constant order matters.
 */
package de.zalriza.android.laborapp.service;

public enum ServiceCommand {
	STARTSTOP, NETWORKCHANGED, SETSIP, RECONNECT, SIP_KEEPALIVE, SIP_EXPIRED, CALL
}
