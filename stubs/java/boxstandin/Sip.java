// Stand-in for the box: SIP registrar and answering side of calls (RFC 3261 over UDP 127.0.0.1:5060, digest auth RFC 2617).
package boxstandin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * REGISTER: challenged with 401 (WWW-Authenticate, Digest MD5, qop="auth"); the user name and password are a
 * VoIP client's. Expires (header or Contact parameter, default 3600) is honoured, 0 removes the binding.
 * INVITE: challenged with 407 (Proxy-Authenticate); then 100, 180 and, after sip.answerDelayMs, 200 with an SDP
 * answer (retransmitted until the ACK) that takes the offer's first codec it knows (G.722, PCMA, PCMU; 488 if
 * none). BYE gets 200, CANCEL of a ringing call 200 and 487 for the INVITE. A wrong password (known nonce, wrong
 * response) or an unknown user gets 403. OPTIONS gets 200. Every RTP packet of a call is sent back to its sender
 * (an echo line). ring() rings a registered client the other way: INVITE with an offer of G.722, PCMA and PCMU.
 */
public class Sip {
    private static final Map<String, String> CODECS = Map.of("9", "G722/8000", "8", "PCMA/8000", "0", "PCMU/8000");

    /**
     * A call made to the box, or by the box to a client (ring). state: calling (a ring sent), ringing, up,
     * ended, cancelled, declined (the client's final response to a ring), refused (no common codec).
     */
    public static class Call {
        public final String callId, from, callerId, number, privacy, user;
        /** The payload types the INVITE offered ("9 8 0"), and the one answered. */
        public final String offer;
        public volatile String payload;
        public volatile String state = "ringing";
        /** RTP packets the box got (and echoed). */
        public volatile int rtpPackets;
        Msg invite;
        String toTag, ok, sdp;
        SocketAddress peer;
        DatagramSocket rtp;
        volatile boolean acked;
        /** A ring: the stand-in that sent it, the client's contact URI and To (with its tag). */
        Sip ringer;
        String target, remoteTo;

        Call(Msg invite, String user) {
            this.invite = invite;
            this.callId = invite.get("Call-ID");
            this.from = invite.get("From");
            this.callerId = userPart(from);
            this.number = userPart(invite.first.split(" ")[1]);
            this.privacy = invite.get("Privacy") == null ? "" : invite.get("Privacy");
            this.user = user;
            this.offer = payloads(invite.body);
        }

        /** A ring not answered yet: CANCEL (the client answers 487). */
        public void cancel() throws IOException {
            ringer.cancel(this);
        }

        /** A ring that is up: BYE to the client. */
        public void hangup() throws IOException {
            ringer.hangup(this);
        }

        @Override
        public String toString() {
            return "Call[" + callId + " from " + from + " to " + number + " privacy " + privacy + " " + state + "]";
        }
    }

    /** A parsed SIP message. */
    static class Msg {
        String first, body = "";
        final List<String[]> headers = new ArrayList<>();

        String get(String name) {
            for (String[] h : headers) {
                if (h[0].equalsIgnoreCase(name)) {
                    return h[1];
                }
            }
            return null;
        }
    }

    private static final Map<String, String> COMPACT = Map.of("v", "Via", "f", "From", "t", "To", "i", "Call-ID", "m", "Contact",
            "l", "Content-Length", "c", "Content-Type", "k", "Supported");
    private final BoxStandIn box;
    private final DatagramSocket socket;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    /**
     * Keeps one binding per user, so a REGISTER with a new Contact replaces the old one. An RFC
     * 3261 registrar instead keeps each distinct contact of the address of record as its own
     * binding and lists all of them in the 200.
     */
    private final Map<String, String[]> registrations = new LinkedHashMap<>(); // user -> contact, expiry millis
    private final Map<String, Call> calls = new LinkedHashMap<>();
    private final String realm;

    Sip(BoxStandIn box) throws IOException {
        this.box = box;
        this.realm = box.prop("registrar").isEmpty() ? BoxStandIn.HOST : box.prop("registrar");
        socket = new DatagramSocket(new InetSocketAddress(BoxStandIn.HOST, BoxStandIn.SIP_PORT));
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "standin-sip");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        socket.close();
        timer.shutdownNow();
        synchronized (this) {
            for (Call c : calls.values()) {
                if (c.rtp != null) {
                    c.rtp.close();
                }
            }
        }
    }

    synchronized Map<String, String> getRegistrations() {
        Map<String, String> result = new LinkedHashMap<>();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, String[]> reg : registrations.entrySet()) {
            if (Long.parseLong(reg.getValue()[1]) > now) {
                result.put(reg.getKey(), reg.getValue()[0]);
            }
        }
        return result;
    }

    synchronized List<Call> getCalls() {
        List<Call> result = new ArrayList<>();
        for (Call c : calls.values()) {
            if (c.state.equals("ringing") || c.state.equals("up")) {
                result.add(c);
            }
        }
        return result;
    }

    synchronized List<Call> getAllCalls() {
        return new ArrayList<>(calls.values());
    }

    private void receive() {
        byte[] buf = new byte[65535];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                Msg m = parse(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                if (m != null) {
                    synchronized (this) {
                        if (m.first.startsWith("SIP/2.0")) {
                            response(m);
                        } else {
                            request(m, p.getSocketAddress());
                        }
                    }
                }
            } catch (Exception e) {
                if (!socket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void request(Msg m, SocketAddress peer) throws Exception {
        String method = m.first.split(" ")[0];
        String callId = m.get("Call-ID");
        Call call = callId == null ? null : calls.get(callId);
        switch (method) {
            case "REGISTER": {
                BoxStandIn.VoipClient c = authenticate(m, "Authorization", "WWW-Authenticate", 401, peer);
                if (c != null) {
                    register(m, c, peer);
                }
                break;
            }
            case "INVITE":
                if (call != null && call.invite.get("CSeq").equals(m.get("CSeq"))) {
                    // retransmission: repeat where the call stands
                    send(peer, call.state.equals("up") ? call.ok : response(m, 180, "Ringing", call.toTag, "", ""));
                    break;
                } else if (call != null && call.state.equals("up")) {
                    // re-INVITE within the call: the media stay as they are
                    send(peer, response(m, 200, "OK", call.toTag, "Content-Type: application/sdp\r\n", call.sdp));
                    break;
                }
                BoxStandIn.VoipClient c = authenticate(m, "Proxy-Authorization", "Proxy-Authenticate", 407, peer);
                if (c != null) {
                    invite(m, c, peer);
                }
                break;
            case "ACK":
                if (call != null) {
                    call.acked = true;
                }
                break;
            case "BYE":
                if (call == null) {
                    send(peer, response(m, 481, "Call/Transaction Does Not Exist", null, "", ""));
                } else {
                    end(call, "ended");
                    send(peer, response(m, 200, "OK", null, "", ""));
                }
                break;
            case "CANCEL":
                if (call == null) {
                    send(peer, response(m, 481, "Call/Transaction Does Not Exist", null, "", ""));
                } else {
                    send(peer, response(m, 200, "OK", call.toTag, "", ""));
                    if (call.state.equals("ringing")) {
                        end(call, "cancelled");
                        send(call.peer, response(call.invite, 487, "Request Terminated", call.toTag, "", ""));
                    }
                }
                break;
            case "OPTIONS":
                send(peer, response(m, 200, "OK", null, "Allow: REGISTER, INVITE, ACK, BYE, CANCEL, OPTIONS\r\n", ""));
                break;
            default:
                send(peer, response(m, 405, "Method Not Allowed", null, "Allow: REGISTER, INVITE, ACK, BYE, CANCEL, OPTIONS\r\n", ""));
        }
    }

    private void register(Msg m, BoxStandIn.VoipClient c, SocketAddress peer) throws IOException {
        String contact = m.get("Contact");
        int expires = m.get("Expires") != null ? Integer.parseInt(m.get("Expires").trim()) : 3600;
        Matcher e = Pattern.compile(";\\s*expires\\s*=\\s*(\\d+)", Pattern.CASE_INSENSITIVE).matcher(contact == null ? "" : contact);
        if (e.find()) {
            expires = Integer.parseInt(e.group(1));
        }
        String extra = "";
        if (contact == null) {
            String[] reg = registrations.get(c.username);
            if (reg != null && Long.parseLong(reg[1]) > System.currentTimeMillis()) {
                extra = "Contact: " + reg[0] + "\r\n";
            }
        } else if (expires == 0) {
            registrations.remove(c.username);
        } else {
            String uri = contact.replaceAll(";\\s*expires\\s*=\\s*\\d+", "");
            registrations.put(c.username, new String[]{uri, String.valueOf(System.currentTimeMillis() + expires * 1000L)});
            extra = "Contact: " + uri + ";expires=" + expires + "\r\nExpires: " + expires + "\r\n";
        }
        send(peer, response(m, 200, "OK", null, extra, ""));
    }

    private void invite(Msg m, BoxStandIn.VoipClient c, SocketAddress peer) throws IOException {
        Call call = new Call(m, c.username);
        call.toTag = Long.toHexString(random.nextLong());
        call.peer = peer;
        call.rtp = new DatagramSocket(new InetSocketAddress(BoxStandIn.HOST, 0));
        calls.put(call.callId, call);
        String pt = call.offer.isEmpty() ? "8" : null;
        for (String offered : call.offer.split(" +")) {
            if (pt == null && CODECS.containsKey(offered)) {
                pt = offered;
            }
        }
        if (pt == null) {
            end(call, "refused");
            send(peer, response(m, 488, "Not Acceptable Here", call.toTag, "", ""));
            return;
        }
        call.payload = pt;
        echo(call);
        String rtpmap = "a=rtpmap:" + pt + " " + CODECS.get(pt) + "\r\n";
        String sdp = call.sdp = "v=0\r\no=box 1 1 IN IP4 " + BoxStandIn.HOST + "\r\ns=call\r\nc=IN IP4 " + BoxStandIn.HOST + "\r\nt=0 0\r\nm=audio "
                + call.rtp.getLocalPort() + " RTP/AVP " + pt + "\r\n" + rtpmap;
        String contact = "Contact: <sip:box@" + BoxStandIn.HOST + ":" + BoxStandIn.SIP_PORT + ">\r\n";
        call.ok = response(m, 200, "OK", call.toTag, contact + "Content-Type: application/sdp\r\n", sdp);
        send(peer, response(m, 100, "Trying", null, "", ""));
        send(peer, response(m, 180, "Ringing", call.toTag, contact, ""));
        schedule(call, 0, box.intProp("sip.answerDelayMs", 1000));
    }

    private void schedule(final Call call, final int round, long delayMs) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                answer(call, round);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Sends every RTP packet of the call back to where it came from. */
    private void echo(final Call call) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[2048];
                while (!call.rtp.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        call.rtp.receive(p);
                        call.rtpPackets++;
                        call.rtp.send(p);
                    } catch (IOException e) {
                        // closed at the end of the call
                    }
                }
            }
        }, "standin-rtp");
        t.setDaemon(true);
        t.start();
    }

    /** Rings a registered client from the caller's number; the returned call follows what the client answers. */
    synchronized Call ring(String user, String caller) throws IOException {
        String contact = getRegistrations().get(user);
        Matcher c = Pattern.compile("<?(sips?:[^@>]+@([^:;>]+):?(\\d*))").matcher(contact == null ? "" : contact);
        if (!c.find()) {
            throw new IOException(user + " is not registered");
        }
        DatagramSocket rtp = new DatagramSocket(new InetSocketAddress(BoxStandIn.HOST, 0));
        String host = BoxStandIn.HOST, sdp = "v=0\r\no=box 2 2 IN IP4 " + host + "\r\ns=call\r\nc=IN IP4 " + host
                + "\r\nt=0 0\r\nm=audio " + rtp.getLocalPort() + " RTP/AVP 9 8 0\r\na=rtpmap:9 G722/8000\r\n"
                + "a=rtpmap:8 PCMA/8000\r\na=rtpmap:0 PCMU/8000\r\n";
        String text = "INVITE " + c.group(1) + " SIP/2.0\r\nVia: SIP/2.0/UDP " + host + ":" + BoxStandIn.SIP_PORT
                + ";branch=z9hG4bK" + Long.toHexString(random.nextLong()) + "\r\nMax-Forwards: 70\r\nFrom: <sip:" + caller
                + "@" + host + ">;tag=" + Long.toHexString(random.nextLong()) + "\r\nTo: <sip:" + user + "@" + host
                + ">\r\nCall-ID: " + Long.toHexString(random.nextLong()) + "@" + host + "\r\nCSeq: 1 INVITE\r\n"
                + "Contact: <sip:box@" + host + ":" + BoxStandIn.SIP_PORT + ">\r\nContent-Type: application/sdp\r\n"
                + "Content-Length: " + sdp.length() + "\r\n\r\n" + sdp;
        Call call = new Call(parse(text), user);
        call.state = "calling";
        call.ringer = this;
        call.rtp = rtp;
        call.peer = new InetSocketAddress(c.group(2), c.group(3).isEmpty() ? 5060 : Integer.parseInt(c.group(3)));
        calls.put(call.callId, call);
        echo(call);
        send(call.peer, text);
        return call;
    }

    /** The client's answer to a ring: the call's state follows it, a final response is acknowledged. */
    private void response(Msg m) throws IOException {
        Call call = calls.get(m.get("Call-ID"));
        int code = Integer.parseInt(m.first.split(" ")[1]);
        if (call == null || call.ringer == null || !m.get("CSeq").endsWith("INVITE") || code < 180) {
            return;
        }
        if (code < 200) {
            if (call.state.equals("calling")) {
                report(call, "ringing");
            }
            return;
        }
        call.remoteTo = m.get("To");
        String via = call.invite.get("Via");
        if (code < 300) {
            if (!call.state.equals("up")) {
                call.target = m.get("Contact") == null ? call.invite.first.split(" ")[1] : m.get("Contact").replaceAll(".*<|>.*", "");
                call.payload = payloads(m.body).split(" ")[0];
                report(call, "up");
            }
            via = via.replaceAll("branch=[^;]*", "branch=z9hG4bK" + Long.toHexString(random.nextLong()));
        } else if (!call.state.equals("cancelled")) {
            end(call, "declined");
        }
        send(call.peer, "ACK " + (code < 300 ? call.target : call.invite.first.split(" ")[1]) + " SIP/2.0\r\nVia: " + via
                + "\r\nMax-Forwards: 70\r\nFrom: " + call.from + "\r\nTo: " + call.remoteTo + "\r\nCall-ID: " + call.callId
                + "\r\nCSeq: 1 ACK\r\nContent-Length: 0\r\n\r\n");
    }

    private synchronized void cancel(Call call) throws IOException {
        if (call.state.equals("calling") || call.state.equals("ringing")) {
            end(call, "cancelled");
            send(call.peer, "CANCEL " + call.invite.first.split(" ")[1] + " SIP/2.0\r\nVia: " + call.invite.get("Via")
                    + "\r\nMax-Forwards: 70\r\nFrom: " + call.from + "\r\nTo: " + call.invite.get("To") + "\r\nCall-ID: "
                    + call.callId + "\r\nCSeq: 1 CANCEL\r\nContent-Length: 0\r\n\r\n");
        }
    }

    private synchronized void hangup(Call call) throws IOException {
        if (call.state.equals("up")) {
            end(call, "ended");
            send(call.peer, "BYE " + call.target + " SIP/2.0\r\nVia: SIP/2.0/UDP " + BoxStandIn.HOST + ":" + BoxStandIn.SIP_PORT
                    + ";branch=z9hG4bK" + Long.toHexString(random.nextLong()) + "\r\nMax-Forwards: 70\r\nFrom: " + call.from
                    + "\r\nTo: " + call.remoteTo + "\r\nCall-ID: " + call.callId + "\r\nCSeq: 2 BYE\r\nContent-Length: 0\r\n\r\n");
        }
    }

    /** Sets the state; a ring's is printed. */
    private void report(Call call, String state) {
        call.state = state;
        if (call.ringer != null) {
            System.out.println("ring from " + call.callerId + " to " + call.user + ": " + state);
        }
    }

    /** Sends the 200 and repeats it (0.5, 1, 2, 4 s) until the ACK arrives. */
    private void answer(Call call, int round) {
        try {
            synchronized (this) {
                if (round == 0 && call.state.equals("ringing")) {
                    call.state = "up";
                } else if (round == 0 || call.acked || !call.state.equals("up") || round > 4) {
                    return;
                }
                send(call.peer, call.ok);
            }
            schedule(call, round + 1, 500L << round);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void end(Call call, String state) {
        report(call, state);
        if (call.rtp != null) {
            call.rtp.close();
        }
    }

    /** The VoIP client whose digest credentials the request carries, or null after sending the challenge or 403. */
    private BoxStandIn.VoipClient authenticate(Msg m, String header, String challengeHeader, int code, SocketAddress peer) throws Exception {
        String auth = m.get(header);
        boolean stale = false;
        if (auth != null && auth.trim().regionMatches(true, 0, "Digest", 0, 6)) {
            Map<String, String> p = new HashMap<>();
            Matcher kv = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|[^,\\s]+)").matcher(auth.trim().substring(6));
            while (kv.find()) {
                p.put(kv.group(1).toLowerCase(Locale.US), kv.group(3) != null ? kv.group(3) : kv.group(2));
            }
            BoxStandIn.VoipClient client = null;
            for (BoxStandIn.VoipClient c : box.getVoipClients()) {
                if (c.username.equals(p.get("username"))) {
                    client = c;
                }
            }
            if (client != null && nonces.contains(p.get("nonce"))) {
                String method = m.first.split(" ")[0];
                String ha1 = md5(client.username + ":" + realm + ":" + client.password);
                String ha2 = md5(method + ":" + p.get("uri"));
                String expected = p.containsKey("qop") ? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                        : md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
                if (expected.equalsIgnoreCase(p.get("response")) && realm.equals(p.get("realm"))) {
                    return client;
                }
                send(peer, response(m, 403, "Forbidden", null, "", ""));
                return null;
            } else if (client == null) {
                send(peer, response(m, 403, "Forbidden", null, "", ""));
                return null;
            }
            stale = true;
        }
        String nonce = Long.toHexString(random.nextLong()) + Long.toHexString(System.currentTimeMillis());
        nonces.add(nonce);
        send(peer, response(m, code, code == 401 ? "Unauthorized" : "Proxy Authentication Required", null,
                challengeHeader + ": Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\", algorithm=MD5, qop=\"auth\"" + (stale ? ", stale=true" : "") + "\r\n", ""));
        return null;
    }

    private String response(Msg req, int code, String reason, String toTag, String extra, String body) {
        if (toTag == null && code > 100) {
            toTag = Long.toHexString(random.nextLong());
        }
        StringBuilder b = new StringBuilder("SIP/2.0 ").append(code).append(' ').append(reason).append("\r\n");
        for (String[] h : req.headers) {
            if (h[0].equalsIgnoreCase("Via") || h[0].equalsIgnoreCase("From") || h[0].equalsIgnoreCase("Call-ID") || h[0].equalsIgnoreCase("CSeq")) {
                b.append(h[0]).append(": ").append(h[1]).append("\r\n");
            } else if (h[0].equalsIgnoreCase("To")) {
                b.append("To: ").append(h[1]).append(toTag != null && !h[1].contains(";tag=") ? ";tag=" + toTag : "").append("\r\n");
            }
        }
        b.append("Server: box stand-in\r\n").append(extra).append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length)
                .append("\r\n\r\n").append(body);
        return b.toString();
    }

    private void send(SocketAddress to, String msg) throws IOException {
        byte[] data = msg.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(data, data.length, to));
    }

    static Msg parse(String text) {
        int split = text.indexOf("\r\n\r\n");
        String head = split < 0 ? text : text.substring(0, split);
        String[] lines = head.split("\r\n");
        if (lines.length == 0 || lines[0].isEmpty()) {
            return null;
        }
        Msg m = new Msg();
        m.first = lines[0];
        m.body = split < 0 ? "" : text.substring(split + 4);
        for (int i = 1; i < lines.length; i++) {
            if ((lines[i].startsWith(" ") || lines[i].startsWith("\t")) && !m.headers.isEmpty()) {
                String[] last = m.headers.get(m.headers.size() - 1);
                last[1] += " " + lines[i].trim();
            } else if (lines[i].indexOf(':') > 0) {
                String name = lines[i].substring(0, lines[i].indexOf(':')).trim();
                m.headers.add(new String[]{COMPACT.getOrDefault(name.toLowerCase(Locale.US), name), lines[i].substring(lines[i].indexOf(':') + 1).trim()});
            }
        }
        return m;
    }

    /** The payload types of an SDP's audio line ("9 8 0"), "" without one. */
    static String payloads(String sdp) {
        Matcher audio = Pattern.compile("m=audio \\d+ RTP/AVP ([\\d ]+)").matcher(sdp);
        return audio.find() ? audio.group(1).trim() : "";
    }

    /** User part of a SIP URI or name-addr ("Name" <sip:user@host>;tag=x gives user), '#' unescaped. */
    static String userPart(String addr) {
        Matcher m = Pattern.compile("sips?:([^@;>]+)@").matcher(addr == null ? "" : addr);
        return m.find() ? m.group(1).replace("%23", "#") : "";
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }
}
