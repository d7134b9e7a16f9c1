/*
 * Implements one account's SIP endpoint on one UDP socket. Outgoing requests run as client
 * transactions, and onReceive routes their responses through the pending map by branch and method;
 * incoming requests are answered straight from onReceive. REGISTER reuses one Call-ID, From tag
 * and CSeq counter for the agent's life. A call's dialog fields are set by call() or ring() and
 * reused by bye(). Every state change goes through setState, which frees the audio on idle and
 * tells the listener; shared fields are guarded by this object's lock, and the volatile ones are
 * read from the receiver thread without it.
 */
package de.zalriza.android.laborapp.sipua;

import de.zalriza.android.laborapp.audio.IpAddresses;

import org.quaroro.socket.HostAddress;
import org.quaroro.socket.UdpPacket;
import org.quaroro.socket.UdpReceiver;
import org.quaroro.socket.UdpReceiverListener;
import org.quaroro.socket.UdpSocket;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * SIP user agent (RFC 3261 over UDP) for one account on one registrar: registration and one call
 * at a time, placed or taken, with its audio (SDP offer/answer, RFC 3264) from the listener.
 * Every request goes to the registrar, which routes it. Methods that send block until the
 * transaction ends; call them off the main thread.
 */
public class SipUserAgent implements UdpReceiverListener {

	/** Call states, kept in Receiver.callState. */
	public static final int CALL_IDLE = 0;
	public static final int CALL_CALLING = 1;
	public static final int CALL_ACTIVE = 2;
	/** A call from the box is ringing. */
	public static final int CALL_RINGING = 3;

	public interface Listener {
		void onCallState(String number, int state);

		/** The audio of a new call with its RTP port open, or null for a call without audio. */
		CallAudio openAudio() throws IOException;
	}

	/** RFC 3261 timers T1 and T2 in ms. */
	static final int T1 = 500, T2 = 4000;
	private static final SecureRandom random = new SecureRandom();

	final String host, user, password, displayName;
	private final int port;
	private final HostAddress registrar;
	private final String local, localHost, contact;
	private final UdpReceiver receiver;
	private final Listener listener;
	/**
	 * Keyed by "<branch> <method>", each queue receives every response to a running transaction.
	 * The entry is removed when the transaction ends, so later responses are dropped or handled as
	 * repeated 2xx.
	 */
	private final Map<String, BlockingQueue<SipMessage>> pending = new ConcurrentHashMap<String, BlockingQueue<SipMessage>>();
	private volatile boolean closed;

	/**
	 * Every REGISTER of this agent shares this Call-ID and From tag, with a rising CSeq, so
	 * refreshes update one binding.
	 */
	private final String regCallId = id(), regTag = id();
	private int regCSeq;

	private volatile int state = CALL_IDLE;
	/**
	 * hangup marks a local hang-up already under way: a second one returns, and an INVITE answered
	 * meanwhile is ended. incoming lets ring() recognise a repeated INVITE.
	 */
	private boolean hangup, incoming;
	private String number;
	/** INVITE of the current call (ours or the caller's) and our ACK (after 2xx). */
	private SipMessage invite, ack;
	/** The dialog: Call-ID, remote target, our and the remote party's address (with tags), our CSeq. */
	private volatile String callId;
	private String remoteTarget, localFrom, remoteTo;
	private int localCSeq;
	/** A taken call: where its INVITE came from, our last response to it and whether its ACK came. */
	private HostAddress caller;
	private int callerPort;
	private volatile SipMessage reply;
	private volatile boolean acked;
	private CallAudio audio;

	public SipUserAgent(String host, int port, String user, String password, String displayName, Listener listener)
			throws IOException {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.displayName = displayName;
		this.listener = listener;
		InetAddress address = IpAddresses.resolveIpv4Address(host);
		this.registrar = new HostAddress(address.getHostAddress());
		// The local address that routes to the registrar goes into Via and Contact.
		DatagramSocket probe = new DatagramSocket();
		// Connecting a UDP socket sends nothing; it only makes the system choose the route and its
		// source address.
		probe.connect(address, port);
		this.localHost = probe.getLocalAddress().getHostAddress();
		probe.close();
		UdpSocket socket = new UdpSocket();
		// The SIP socket's own port, not the probe's, is what Via and Contact carry.
		this.local = localHost + ":" + socket.getLocalPort();
		this.contact = "<sip:" + user + "@" + local + ">";
		this.receiver = new UdpReceiver(socket, this);
	}

	static String id() {
		// The mask clears the sign bit, so the id is up to 16 hex digits from 63 random bits.
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	public int getState() {
		return state;
	}

	/**
	 * REGISTER this UA's contact for the given time (0 removes it).
	 * @return the lifetime the registrar granted in seconds
	 * @throws IOException on timeout or a failure response (its status line is the message)
	 */
	public int register(int expires) throws IOException {
		SipMessage request;
		// The lock guards regCSeq against a concurrent register on another thread.
		synchronized (this) {
			String aor = "<sip:" + user + "@" + host + ">";
			request = request("REGISTER", "sip:" + host, "\"" + displayName + "\" " + aor + ";tag=" + regTag, aor,
				regCallId, ++regCSeq);
		}
		request.add("Contact", contact);
		request.add("Expires", String.valueOf(expires));
		SipMessage response = authorized(request);
		synchronized (this) {
			// authorized() raises the CSeq when challenged. Example: regCSeq 5 is sent, challenged
			// and resent as 6, so regCSeq becomes 6 and the next REGISTER uses 7.
			regCSeq = Math.max(regCSeq, request.getCSeq());
		}
		// substring(8) strips "SIP/2.0 ", so the message reads like "403 Forbidden".
		if (response.getStatus() / 100 != 2)
			throw new IOException(response.firstLine.substring(8));
		String granted = SipMessage.param(response.get("Contact"), "expires");
		if (granted == null)
			granted = response.get("Expires");
		// The lifetime comes from the Contact's expires parameter, then the Expires header, else
		// the one asked for. An unregister returns 0 without reading either.
		return expires == 0 || granted == null ? expires : Integer.parseInt(granted.trim());
	}

	/**
	 * Calls sip:number@registrar ('#' escaped) and returns when the call is up or has failed.
	 * With clir the caller id is withheld (RFC 3323: anonymous From and "Privacy: id"). Does
	 * nothing while a call is going on.
	 */
	public void call(String number, boolean clir) throws IOException {
		synchronized (this) {
			if (state != CALL_IDLE)
				return;
			this.number = number;
			hangup = false;
			incoming = false;
			ack = null;
			String from = clir ? "\"Anonymous\" <sip:anonymous@anonymous.invalid>"
				: "\"" + displayName + "\" <sip:" + user + "@" + host + ">";
			// Example: "*31#" becomes "sip:*31%23@host".
			String target = "sip:" + number.replace("#", "%23") + "@" + host;
			// Each call gets a fresh From tag and a Call-ID that ends with the local address. CSeq
			// starts at 1, and To has no tag until the answer.
			invite = request("INVITE", target, from + ";tag=" + id(), "<" + target + ">", id() + "@" + local, 1);
			invite.add("Contact", contact);
			if (clir)
				invite.add("Privacy", "id");
			// Audio is opened before sending so the offer carries its RTP port. Without audio the
			// INVITE has no body.
			audio = listener != null ? listener.openAudio() : null;
			if (audio != null)
				invite.add("Content-Type", "application/sdp").body = audio.offer(localHost);
			callId = invite.get("Call-ID");
			setState(CALL_CALLING);
		}
		try {
			SipMessage response = authorized(invite);
			if (response.getStatus() / 100 != 2) {
				// A failure final response to an INVITE is acknowledged inside the INVITE
				// transaction, using the INVITE's own Via.
				send(ack(response, false), registrar, port);
				setState(CALL_IDLE);
				return;
			}
			boolean cancelled;
			synchronized (this) {
				String contact = response.get("Contact");
				// Later requests of the dialog (ACK, BYE) target the answer's Contact, or the
				// INVITE's Request-URI if it has none.
				remoteTarget = contact != null ? SipMessage.uri(contact) : invite.getUri();
				remoteTo = response.get("To");
				localFrom = invite.get("From");
				localCSeq = invite.getCSeq();
				ack = ack(response, true);
				// an answer without a codec of the offer ends the call
				cancelled = hangup || audio != null && !audio.accept(response.body);
				if (!cancelled) {
					if (audio != null)
						audio.start();
					setState(CALL_ACTIVE);
				}
			}
			// The ACK goes out even when the call is dropped, because a 2xx always needs one. If
			// hangup() was called while the INVITE ran, its CANCEL came too late and the call is
			// ended here with BYE. The ack field stays set, so onReceive can resend it for
			// repeated 200s.
			send(ack, registrar, port);
			if (cancelled)
				bye();
		} catch (IOException e) {
			setState(CALL_IDLE);
			throw e;
		}
	}

	/**
	 * Takes the ringing call: 200 OK with the audio's answer to the caller's offer, or 488 when
	 * none of its codecs is ours.
	 */
	public synchronized void answer() throws IOException {
		if (state != CALL_RINGING)
			return;
		audio = listener != null ? listener.openAudio() : null;
		// audio.answer returns null when none of the offered codecs fits, which leads to 488.
		String sdp = audio != null ? audio.answer(invite.body, localHost) : null;
		if (audio != null && sdp == null) {
			respond(488, "Not Acceptable Here", null);
			setState(CALL_IDLE);
			return;
		}
		respond(200, "OK", sdp);
		if (audio != null)
			audio.start();
		setState(CALL_ACTIVE);
	}

	/**
	 * Ends the call: a ringing one is declined (486), a placed one cancelled before the answer,
	 * BYE after it.
	 */
	public void hangup() throws IOException {
		boolean active;
		SipMessage cancel = null;
		synchronized (this) {
			// The hangup flag makes a second hang-up during a CANCEL or BYE a no-op.
			if (state == CALL_IDLE || hangup)
				return;
			if (state == CALL_RINGING) {
				respond(486, "Busy Here", null);
				setState(CALL_IDLE);
				return;
			}
			hangup = true;
			active = state == CALL_ACTIVE;
			if (!active) {
				// The CANCEL copies the INVITE's Via, From, To, Call-ID and CSeq number so the
				// server matches it to the pending INVITE. Because authorized() edits the invite
				// in place, this is the branch last sent. It runs as its own transaction under the
				// key "<branch> CANCEL".
				cancel = SipMessage.request("CANCEL", invite.getUri()).add("Via", invite.get("Via"))
					.add("Max-Forwards", "70").add("From", invite.get("From")).add("To", invite.get("To"))
					.add("Call-ID", invite.get("Call-ID")).add("CSeq", invite.getCSeq() + " CANCEL");
			}
		}
		if (active)
			bye();
		else
			transaction(cancel);
	}

	private void bye() throws IOException {
		SipMessage bye;
		synchronized (this) {
			// The state goes idle before the BYE transaction, so the audio stops and the screen
			// updates even if the BYE times out.
			bye = request("BYE", remoteTarget, localFrom, remoteTo, callId, ++localCSeq);
			setState(CALL_IDLE);
		}
		authorized(bye);
	}

	public void close() {
		closed = true;
		// The closed flag also makes running transactions throw within T1 and ends respond's
		// retransmissions.
		receiver.halt();
	}

	/** The audio of a call stops and is released when it ends, however it ends. */
	private synchronized void setState(int state) {
		this.state = state;
		// Every path to idle passes here: failure, BYE, CANCEL or 486.
		if (state == CALL_IDLE && audio != null) {
			audio.stop();
			audio = null;
		}
		if (listener != null)
			listener.onCallState(number, state);
	}

	private SipMessage request(String method, String uri, String from, String to, String callId, int cseq) {
		return SipMessage.request(method, uri).add("Via", via()).add("Max-Forwards", "70").add("From", from)
			.add("To", to).add("Call-ID", callId).add("CSeq", cseq + " " + method);
	}

	private String via() {
		// "z9hG4bK" marks an RFC 3261 branch, and rport asks for replies to the source port (RFC
		// 3581). A new branch per call of via() makes each request a new transaction.
		return "SIP/2.0/UDP " + local + ";branch=z9hG4bK" + id() + ";rport";
	}

	/**
	 * ACK for the INVITE's final response: for a 2xx a new transaction to the remote target,
	 * otherwise part of the INVITE transaction (same Via).
	 */
	private SipMessage ack(SipMessage response, boolean success) {
		// The 2xx ACK gets a new branch and goes to the remote target; the failure ACK reuses the
		// INVITE's Via and Request-URI. In both, CSeq keeps the INVITE's number and To takes the
		// response's tag.
		return SipMessage.request("ACK", success ? remoteTarget : invite.getUri())
			.add("Via", success ? via() : invite.get("Via")).add("Max-Forwards", "70").add("From", invite.get("From"))
			.add("To", response.get("To")).add("Call-ID", invite.get("Call-ID")).add("CSeq", invite.getCSeq() + " ACK");
	}

	/**
	 * Runs the request's transaction and answers one 401/407 challenge with digest credentials
	 * (new branch, next CSeq). The request is changed in place.
	 */
	private SipMessage authorized(SipMessage request) throws IOException {
		SipMessage response = transaction(request);
		int status = response.getStatus();
		if (status != 401 && status != 407)
			return response;
		String challenge = response.get(status == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
		if (challenge == null)
			return response;
		// A 401/407 to an INVITE is a failure final response, so it is acknowledged before the
		// retry.
		if ("INVITE".equals(request.getMethod()))
			send(ack(response, false), registrar, port);
		synchronized (this) {
			request.set("Via", via());
			// Example: "1 INVITE" becomes "2 INVITE" with a new branch, so the retry is a fresh
			// transaction. Only one challenge is answered; a second 401/407 goes back to the
			// caller.
			request.set("CSeq", (request.getCSeq() + 1) + " " + request.getMethod());
			request.add(status == 401 ? "Authorization" : "Proxy-Authorization",
				DigestAuth.authorize(challenge, user, password, request.getMethod(), request.getUri()));
		}
		return transaction(request);
	}

	/**
	 * Client transaction (RFC 3261 section 17.1): retransmits from T1 on, doubling (non-INVITE
	 * capped at T2), until a response (INVITE: any, else a final one); times out after 64*T1
	 * without one. Returns the final response.
	 */
	SipMessage transaction(SipMessage request) throws IOException {
		boolean isInvite = "INVITE".equals(request.getMethod());
		String key = request.getTransactionKey();
		BlockingQueue<SipMessage> responses = new LinkedBlockingQueue<SipMessage>();
		pending.put(key, responses);
		try {
			// With T1 = 500 the transaction times out 32000 ms after the first send. Non-INVITE
			// retries come 500, 1000, 2000, 4000, 4000… ms apart, while INVITE retries keep
			// doubling.
			long now = System.currentTimeMillis(), end = now + 64 * T1, next = now + T1;
			int interval = T1;
			boolean provisional = false;
			send(request, registrar, port);
			while (true) {
				if (closed)
					throw new IOException("closed");
				// The poll waits at most T1, so close and the deadlines are checked every half
				// second.
				SipMessage response = responses.poll(T1, TimeUnit.MILLISECONDS);
				if (response != null) {
					if (response.getStatus() >= 200)
						return response;
					provisional = true;
					continue;
				}
				now = System.currentTimeMillis();
				// After a provisional response an INVITE stops retransmitting and has no timeout.
				// Only a final response, close() or an interrupt ends it.
				if (isInvite && provisional)
					continue;
				if (now >= end)
					throw new SocketTimeoutException(request.getMethod() + " timed out");
				if (now >= next) {
					send(request, registrar, port);
					interval = isInvite ? interval * 2 : Math.min(interval * 2, T2);
					next = now + interval;
				}
			}
		} catch (InterruptedException e) {
			throw new InterruptedIOException();
		} finally {
			// The key is removed on every exit, so responses arriving later find no queue.
			pending.remove(key);
		}
	}

	private void send(SipMessage message, HostAddress address, int port) throws IOException {
		byte[] data = message.toBytes();
		UdpPacket packet = new UdpPacket(data, data.length);
		packet.setAddress(address);
		packet.setPort(port);
		receiver.send(packet);
	}

	/**
	 * An INVITE from the registrar rings while no call is going on, else gets 486; a repeated
	 * one gets our last response again.
	 */
	private synchronized void ring(SipMessage request, HostAddress from, int fromPort) throws IOException {
		// A repeated INVITE has the same Call-ID and CSeq as the current incoming one, and gets
		// the stored 180 or final response again.
		if (incoming && request.get("Call-ID").equals(callId) && request.getCSeq() == invite.getCSeq()) {
			send(reply, from, fromPort);
			return;
		}
		if (state != CALL_IDLE) {
			send(tagged(request, 486, "Busy Here", id()), from, fromPort);
			return;
		}
		incoming = true;
		hangup = false;
		ack = null;
		invite = request;
		caller = from;
		callerPort = fromPort;
		callId = request.get("Call-ID");
		String tag = id();
		// Our To tag is made once here; respond() reads it back from localFrom, so every response
		// in this dialog carries it.
		localFrom = request.get("To") + ";tag=" + tag;
		remoteTo = request.get("From");
		String remoteContact = request.get("Contact");
		remoteTarget = SipMessage.uri(remoteContact != null ? remoteContact : remoteTo);
		localCSeq = 0;
		String uri = SipMessage.uri(remoteTo);
		// Example: From "<sip:123@box>" gives the number "123".
		number = uri.substring(uri.indexOf(':') + 1).split("@")[0];
		// 100 Trying is sent once. The 180 is kept as reply so repeated INVITEs get it again.
		send(SipMessage.response(request, 100, "Trying"), from, fromPort);
		reply = tagged(request, 180, "Ringing", tag).add("Contact", contact);
		send(reply, from, fromPort);
		setState(CALL_RINGING);
	}

	/** A response to the request with our To tag. */
	private static SipMessage tagged(SipMessage request, int status, String reason, String tag) {
		SipMessage response = SipMessage.response(request, status, reason);
		response.set("To", request.get("To") + ";tag=" + tag);
		return response;
	}

	/**
	 * Final response to the caller's INVITE, repeated from T1 on (doubling up to T2) until its
	 * ACK comes, for at most 64*T1.
	 */
	private void respond(int status, String reason, String sdp) throws IOException {
		final SipMessage response = tagged(invite, status, reason, SipMessage.param(localFrom, "tag"));
		if (status == 200)
			response.add("Contact", contact);
		if (sdp != null)
			response.add("Content-Type", "application/sdp").body = sdp;
		final HostAddress to = caller;
		final int toPort = callerPort;
		reply = response;
		acked = false;
		send(response, to, toPort);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The sleeps run 500, 1000, 2000, 4000, 4000… ms, and the loop ends once their
					// sum reaches 32000. The identity check stops it as soon as a newer response
					// replaces this one.
					for (int interval = T1, waited = 0; waited < 64 * T1; waited += interval, interval = Math.min(2 * interval, T2)) {
						Thread.sleep(interval);
						if (acked || closed || reply != response)
							return;
						send(response, to, toPort);
					}
				} catch (Exception e) {
					// interrupted, or the line is closed
				}
			}
		}).start();
	}

	@Override
	public void onReceive(UdpReceiver receiver, UdpPacket packet) {
		SipMessage message;
		try {
			message = SipMessage.parse(packet.getData(), packet.getOffset(), packet.getLength());
			if (message.isResponse()) {
				BlockingQueue<SipMessage> responses = pending.get(message.getTransactionKey());
				// A 2xx to an INVITE whose transaction has already ended is a retransmission by
				// the far side. The stored ACK is sent again to stop it.
				SipMessage lastAck = ack;
				if (responses != null)
					responses.add(message);
				else if (lastAck != null && message.getStatus() / 100 == 2 && "INVITE".equals(message.getMethod())
						&& lastAck.get("Call-ID").equals(message.get("Call-ID")))
					// the 200 OK is repeated until our ACK arrives
					send(lastAck, registrar, port);
				return;
			}
			String method = message.getMethod();
			// A request without Call-ID throws here and is dropped by the catch below.
			boolean ours = message.get("Call-ID").equals(callId);
			if ("INVITE".equals(method)) {
				ring(message, packet.getAddress(), packet.getPort());
				return;
			}
			if ("ACK".equals(method)) {
				if (ours)
					acked = true;
				return;
			}
			// BYE is honoured only for the active call with our Call-ID, and CANCEL only while it
			// rings. Any other BYE or CANCEL, and any unknown method, gets 501.
			boolean bye = "BYE".equals(method) && state == CALL_ACTIVE && ours;
			boolean cancel = "CANCEL".equals(method) && state == CALL_RINGING && ours;
			SipMessage response = bye || cancel || "OPTIONS".equals(method) ? SipMessage.response(message, 200, "OK")
				: SipMessage.response(message, 501, "Not Implemented");
			send(response, packet.getAddress(), packet.getPort());
			if (bye || cancel) {
				synchronized (this) {
					// For a CANCEL, the 200 answers the CANCEL itself, and 487 closes the caller's
					// INVITE transaction.
					if (cancel)
						respond(487, "Request Terminated", null);
					setState(CALL_IDLE);
				}
			}
		} catch (Exception e) {
			// not a SIP message, or the reply could not be sent
		}
	}

	@Override
	public void onError(UdpReceiver receiver, Exception exception) {
		// An error on the socket marks the line closed, so running transactions fail with
		// IOException.
		closed = true;
	}
}
