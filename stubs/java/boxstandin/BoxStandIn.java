// Stand-in for the box (router/PBX): starts its TR-064 HTTP/HTTPS, SSDP and SIP parts on 127.0.0.1.
package boxstandin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The box as the app sees it. Data folder layout (see stubs/data):
 * box.properties (password, firmware, SSDP server string, answering machines, VoIP clients, WLAN stations),
 * phonebooks/N.xml (phone book N), calls.xml (call list), tam/*.wav and fax/*.pdf (files the call list names).
 * Changes the app makes (VoIP clients) are kept in memory while it runs.
 */
public class BoxStandIn {
    public static final String HOST = "127.0.0.1";
    public static final int HTTP_PORT = 49000, HTTPS_PORT = 49443, SSDP_PORT = 1900, SIP_PORT = 5060;

    /** One IP-phone client of the box (X_VoIP); its user name and password are its SIP credentials. */
    public static class VoipClient {
        public volatile String username, password, phoneName, outgoingNumber, clientId;
    }

    public final File dataDir;
    final Properties props = new Properties();
    final List<VoipClient> clients = new ArrayList<>();
    private Tr064Http http;
    private Ssdp ssdp;
    private Sip sip;

    private BoxStandIn(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (InputStream in = new FileInputStream(new File(dataDir, "box.properties"))) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (int i = 0; props.containsKey("voip." + i + ".username"); i++) {
            VoipClient c = new VoipClient();
            c.username = prop("voip." + i + ".username");
            c.password = prop("voip." + i + ".password");
            c.phoneName = prop("voip." + i + ".phoneName");
            c.outgoingNumber = prop("voip." + i + ".outgoingNumber");
            c.clientId = prop("voip." + i + ".clientId");
            clients.add(c);
        }
    }

    String prop(String key) {
        return props.getProperty(key, "").trim();
    }

    int intProp(String key, int dflt) {
        String v = prop(key);
        return v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    /** Starts every part; waits up to 2 min for ports held by another stand-in (another test run) to come free. */
    public static BoxStandIn start(File dataDir) throws Exception {
        BoxStandIn box = new BoxStandIn(dataDir);
        for (int attempt = 0; ; attempt++) {
            try {
                box.http = new Tr064Http(box, createSslContext());
                box.ssdp = new Ssdp(box);
                box.sip = new Sip(box);
                return box;
            } catch (BindException e) {
                box.stop();
                if (attempt >= 120) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }

    public void stop() {
        if (http != null) http.stop();
        if (ssdp != null) ssdp.stop();
        if (sip != null) sip.stop();
        http = null;
        ssdp = null;
        sip = null;
    }

    /** The VoIP clients as they are now (the app may have added some or changed passwords). */
    public synchronized List<VoipClient> getVoipClients() {
        return new ArrayList<>(clients);
    }

    /** Registered SIP users (client user name) and their Contact header, expired ones left out. */
    public Map<String, String> getRegistrations() {
        return sip.getRegistrations();
    }

    /** Calls made to the box that are ringing or up (not ended, cancelled or refused). */
    public List<Sip.Call> getCalls() {
        return sip.getCalls();
    }

    /** Every call the box has seen since start, including ended ones. */
    public List<Sip.Call> getAllCalls() {
        return sip.getAllCalls();
    }

    /**
     * Rings the registered VoIP client (user name) from the caller's number. The call's state tells what the
     * client answered (ringing, up, declined); Call.cancel and Call.hangup end it from the box's side.
     */
    public Sip.Call ring(String user, String caller) throws IOException {
        return sip.ring(user, caller);
    }

    private static SSLContext sslContext;

    /** A self-signed key pair made once per JVM with the JDK's keytool. */
    private static synchronized SSLContext createSslContext() throws Exception {
        if (sslContext == null) {
            File dir = Files.createTempDirectory("boxstandin").toFile();
            File ks = new File(dir, "box.p12");
            char[] pw = "standin".toCharArray();
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "box", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + HOST, "-ext", "SAN=ip:" + HOST, "-storetype", "PKCS12",
                    "-keystore", ks.getPath(), "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            p.getInputStream().readAllBytes();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(ks)) {
                store.load(in, pw);
            }
            ks.delete();
            dir.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(store, pw);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            // The JDK's TLS sets up its EC groups once per JVM from the first provider; a test runtime may put one
            // first that lacks binary-field curves (Robolectric's Conscrypt), so let the JDK's own providers do it.
            Provider first = Security.getProviders()[0];
            boolean foreign = !first.getName().equals("SUN");
            if (foreign) {
                Security.removeProvider(first.getName());
            }
            try {
                ctx.createSSLEngine();
            } finally {
                if (foreign) {
                    Security.insertProviderAt(first, 1);
                }
            }
            sslContext = ctx;
        }
        return sslContext;
    }

    public static void main(String[] args) throws Exception {
        final BoxStandIn box = start(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("Box stand-in running on " + HOST + ": HTTP " + HTTP_PORT + ", HTTPS " + HTTPS_PORT
                + ", SSDP " + SSDP_PORT + ", SIP " + SIP_PORT + " (data " + box.dataDir + "); stop with Ctrl-C");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                box.stop();
            }
        }));
        // "ring NUMBER" rings the first registered client from that number
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 2 && words[0].equals("ring")) {
                try {
                    box.ring(box.getRegistrations().keySet().stream().findFirst().orElse(""), words[1]);
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
        Thread.currentThread().join();
    }
}
