/*
 * Writes and reads the small SDP used for a call's audio. create builds a whole description with
 * one audio stream, and parse returns the first audio stream of a received one. A session-level
 * connection address applies until a media-level connection line after the audio line overrides
 * it.
 */
package de.zalriza.android.laborapp.sipua;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio stream of a session description (SDP, RFC 4566): where its RTP goes and its payload
 * types, best first.
 */
class SessionDescription {

	String address;
	int port;
	final List<Integer> payloads = new ArrayList<Integer>();

	/** A description with one audio stream on host:port offering the payload types in order. */
	static String create(String host, int port, int[] payloads) {
		// Payload types go on the media line in the given order, which SDP reads as preference.
		// Each also gets an rtpmap, and any type other than G722 or PCMA is mapped as PCMU.
		StringBuilder media = new StringBuilder("m=audio ").append(port).append(" RTP/AVP");
		StringBuilder maps = new StringBuilder();
		for (int payload : payloads) {
			media.append(' ').append(payload);
			maps.append("a=rtpmap:").append(payload).append(payload == CallAudio.G722 ? " G722/8000\r\n"
				: payload == CallAudio.PCMA ? " PCMA/8000\r\n" : " PCMU/8000\r\n");
		}
		// Seconds since the epoch serve as both the session id and its version.
		long session = System.currentTimeMillis() / 1000;
		return "v=0\r\no=- " + session + " " + session + " IN IP4 " + host + "\r\ns=-\r\nc=IN IP4 " + host
			+ "\r\nt=0 0\r\n" + media + "\r\n" + maps + "a=sendrecv\r\n";
	}

	/** The first audio stream, its address from the media or session connection line; null without one. */
	static SessionDescription parse(String sdp) {
		SessionDescription audio = null;
		String address = null;
		for (String line : sdp.split("\r?\n")) {
			String[] fields = line.trim().split(" +");
			if (line.startsWith("m=")) {
				// A second media line closes the audio stream's section, so later connection lines
				// can't change its address.
				if (audio != null)
					break;
				if (!line.startsWith("m=audio "))
					continue;
				audio = new SessionDescription();
				audio.address = address;
				// "m=audio 4000 RTP/AVP 0 8" gives port 4000 and payloads [0, 8]. A port or
				// payload that is not a number throws NumberFormatException.
				audio.port = Integer.parseInt(fields[1].split("/")[0]);
				for (int i = 3; i < fields.length; i++)
					audio.payloads.add(Integer.valueOf(fields[i]));
			} else if (line.startsWith("c=") && fields.length > 2) {
				if (audio == null)
					address = fields[2].split("/")[0];
				else
					audio.address = fields[2].split("/")[0];
			}
		}
		return audio;
	}
}
