// Stand-in for the box: TR-064 description, SCPDs, firmware document, SOAP actions and downloads over HTTP/HTTPS.
package boxstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class Tr064Http {
    private static final String URN = "urn:dslforum-org:service:";
    private static final String[] NO_AUTH = {"GetSecurityPort", "X_AVM-DE_GetAnonymousLogin"};
    private static final String[] WLAN_ACTIONS = {"SetBeaconType NewBeaconType|", "SetSecurityKeys NewWEPKey0,NewPreSharedKey,NewKeyPassphrase|",
            "SetSSID NewSSID|", "SetEnable NewEnable|", "GetInfo |NewEnable,NewStatus,NewSSID,NewBeaconType", "GetSecurityKeys |NewPreSharedKey,NewKeyPassphrase",
            "GetSSID |NewSSID", "GetBSSID |NewBSSID", "GetTotalAssociations |NewTotalAssociations",
            "GetGenericAssociatedDeviceInfo NewAssociatedDeviceIndex|NewAssociatedDeviceMACAddress,NewAssociatedDeviceIPAddress,NewAssociatedDeviceAuthState,NewX_AVM-DE_Speed,NewX_AVM-DE_SignalStrength",
            "GetSpecificAssociatedDeviceInfo NewAssociatedDeviceMACAddress|NewAssociatedDeviceIPAddress,NewAssociatedDeviceAuthState,NewX_AVM-DE_Speed,NewX_AVM-DE_SignalStrength"};
    private static final String CLIENT_OUT = "NewX_AVM-DE_ClientUsername,NewX_AVM-DE_ClientRegistrar,NewX_AVM-DE_PhoneName,NewX_AVM-DE_OutGoingNumber";
    private static final String CLIENT_IN = "NewX_AVM-DE_ClientIndex,NewX_AVM-DE_ClientPassword,NewX_AVM-DE_PhoneName,NewX_AVM-DE_OutGoingNumber";

    /** Service id (control path /upnp/control/ID, SCPD /IDSCPD.xml) to service type and actions ("Name in,..|out,..."). */
    private final Map<String, String[]> services = new LinkedHashMap<>();
    private final BoxStandIn box;
    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Set<String> sids = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    Tr064Http(BoxStandIn box, SSLContext ssl) throws IOException {
        this.box = box;
        services.put("deviceinfo", new String[]{"DeviceInfo:1", "GetSecurityPort |NewSecurityPort"});
        services.put("deviceconfig", new String[]{"DeviceConfig:1", "X_AVM-DE_CreateUrlSID |NewX_AVM-DE_UrlSID"});
        services.put("lanconfigsecurity", new String[]{"LANConfigSecurity:1", "X_AVM-DE_GetAnonymousLogin |NewX_AVM-DE_AnonymousLoginEnabled"});
        services.put("x_contact", new String[]{"X_AVM-DE_OnTel:1", "GetCallList |NewCallListURL", "GetPhonebookList |NewPhonebookList",
                "GetPhonebook NewPhonebookId|NewPhonebookName,NewPhonebookURL"});
        services.put("x_tam", new String[]{"X_AVM-DE_TAM:1", "GetInfo NewIndex|NewEnable,NewName,NewStatus", "SetEnable NewIndex,NewEnable|"});
        services.put("x_voip", new String[]{"X_VoIP:1", "GetInfoEx |NewVoIPPasswordMinChars,NewVoIPPasswordMaxChars,NewVoIPPasswordAllowedChars",
                "X_AVM-DE_GetNumberOfClients |NewX_AVM-DE_NumberOfClients", "X_AVM-DE_GetClient NewX_AVM-DE_ClientIndex|" + CLIENT_OUT,
                "X_AVM-DE_GetClient2 NewX_AVM-DE_ClientIndex|" + CLIENT_OUT + ",NewX_AVM-DE_ClientId", "X_AVM-DE_SetClient " + CLIENT_IN + "|",
                "X_AVM-DE_SetClient2 " + CLIENT_IN + ",NewX_AVM-DE_ClientId|", "X_AVM-DE_DeleteClient NewX_AVM-DE_ClientIndex|"});
        for (int n = 1; n <= box.intProp("wlan.interfaces", 1); n++) {
            String[] s = new String[WLAN_ACTIONS.length + 1];
            s[0] = "WLANConfiguration:" + n;
            System.arraycopy(WLAN_ACTIONS, 0, s, 1, WLAN_ACTIONS.length);
            services.put("wlanconfig" + n, s);
        }
        http = HttpServer.create(new InetSocketAddress(BoxStandIn.HOST, BoxStandIn.HTTP_PORT), 0);
        try {
            https = HttpsServer.create(new InetSocketAddress(BoxStandIn.HOST, BoxStandIn.HTTPS_PORT), 0);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = getSSLContext().getDefaultSSLParameters();
                if (box.intProp("https.failHandshake", 0) != 0) {
                    p.setCipherSuites(new String[]{"TLS_DH_anon_WITH_AES_128_GCM_SHA256"}); // a suite no client agrees to
                }
                params.setSSLParameters(p);
            }
        });
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", ex -> {
                try {
                    handle(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            });
            s.setExecutor(pool);
            s.start();
        }
    }

    void stop() {
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/upnp/control/") && ex.getRequestMethod().equals("POST")) {
            soap(ex, path.substring("/upnp/control/".length()));
        } else if (path.equals("/tr64desc.xml")) {
            send(ex, 200, "text/xml", description().getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("SCPD.xml") && services.containsKey(path.substring(1, path.length() - 8))) {
            send(ex, 200, "text/xml", scpd(services.get(path.substring(1, path.length() - 8))).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/firmwareinfo.xml")) {
            send(ex, 200, "text/xml", ("<firmware><name>" + esc(box.prop("firmware.name")) + "</name><version>" + esc(box.prop("firmware.version"))
                    + "</version><lab>" + esc(box.prop("firmware.lab")) + "</lab></firmware>").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/calllist") || path.equals("/phonebook") || path.equals("/download")) {
            String sid = query.get("sid");
            if (sid != null ? !sids.contains(sid) : !authorized(ex)) {
                if (sid == null) {
                    challenge(ex);
                } else {
                    send(ex, 403, "text/plain", "invalid sid".getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/calllist")) {
                send(ex, 200, "text/xml", callList(query.containsKey("max") ? Integer.parseInt(query.get("max")) : 0).getBytes(StandardCharsets.UTF_8));
            } else {
                File f = path.equals("/phonebook") ? phoneBookFile(query.getOrDefault("pbid", "")) : dataFile(query.getOrDefault("path", ""));
                if (f == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    String name = f.getName();
                    send(ex, 200, name.endsWith(".xml") ? "text/xml" : name.endsWith(".pdf") ? "application/pdf" : "audio/x-wav", Files.readAllBytes(f.toPath()));
                }
            }
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- description and SCPDs ----

    private String description() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<root xmlns=\"urn:dslforum-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:dslforum-org:device:InternetGatewayDevice:1</deviceType>"
                + "<friendlyName>" + esc(box.prop("friendlyName")) + "</friendlyName><manufacturer>" + esc(box.prop("manufacturer"))
                + "</manufacturer><modelName>" + esc(box.prop("modelName")) + "</modelName><UDN>uuid:" + esc(box.prop("udn")) + "</UDN><serviceList>");
        for (Map.Entry<String, String[]> s : services.entrySet()) {
            String type = s.getValue()[0];
            b.append("<service><serviceType>").append(URN).append(type).append("</serviceType><serviceId>urn:").append(type.replace(':', '-'))
                    .append("</serviceId><controlURL>/upnp/control/").append(s.getKey()).append("</controlURL><eventSubURL>/upnp/control/")
                    .append(s.getKey()).append("</eventSubURL><SCPDURL>/").append(s.getKey()).append("SCPD.xml</SCPDURL></service>");
        }
        return b.append("</serviceList></device></root>\n").toString();
    }

    private String scpd(String[] service) {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<scpd xmlns=\"urn:dslforum-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        Set<String> vars = new java.util.TreeSet<>();
        for (int i = 1; i < service.length; i++) {
            String[] nameArgs = service[i].split(" ", 2);
            String[] inOut = nameArgs[1].split("\\|", -1);
            b.append("<action><name>").append(nameArgs[0]).append("</name><argumentList>");
            for (int dir = 0; dir < 2; dir++) {
                for (String arg : inOut[dir].split(",")) {
                    if (!arg.isEmpty()) {
                        String var = arg.substring(3);
                        vars.add(var);
                        b.append("<argument><name>").append(arg).append("</name><direction>").append(dir == 0 ? "in" : "out")
                                .append("</direction><relatedStateVariable>").append(var).append("</relatedStateVariable></argument>");
                    }
                }
            }
            b.append("</argumentList></action>");
        }
        b.append("</actionList><serviceStateTable>");
        for (String var : vars) {
            b.append("<stateVariable sendEvents=\"no\"><name>").append(var).append("</name>");
            if (var.equals("X_AVM-DE_SignalStrength")) {
                b.append("<dataType>ui4</dataType><allowedValueRange><minimum>").append(box.intProp("wlan.signal.min", 0))
                        .append("</minimum><maximum>").append(box.intProp("wlan.signal.max", 100)).append("</maximum><step>1</step></allowedValueRange>");
            } else {
                // Every state variable other than the signal strength is declared as a string
                // here, whereas a TR-064 device's SCPDs give the matching UPnP type, such as
                // boolean or ui4, for each variable.
                b.append("<dataType>string</dataType>");
            }
            b.append("</stateVariable>");
        }
        return b.append("</serviceStateTable></scpd>\n").toString();
    }

    // ---- SOAP ----

    /** A request the box can't serve: answered with a UPnPError SOAP fault (HTTP 500). */
    static class Fault extends Exception {
        final int code;

        Fault(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    private void soap(HttpExchange ex, String serviceId) throws IOException {
        String soapAction = String.valueOf(ex.getRequestHeaders().getFirst("SOAPACTION")).replace("\"", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String[] service = services.get(serviceId);
        int hash = soapAction.indexOf('#');
        String action = soapAction.substring(hash + 1);
        boolean noAuth = java.util.Arrays.asList(NO_AUTH).contains(action);
        if (!noAuth && !authorized(ex)) {
            challenge(ex);
            return;
        }
        Map<String, String> in = new HashMap<>();
        Matcher m = Pattern.compile("<(New[\\w-]*)>(.*?)</\\1>", Pattern.DOTALL).matcher(body);
        while (m.find()) {
            in.put(m.group(1), unesc(m.group(2)));
        }
        Map<String, String> out = new LinkedHashMap<>();
        try {
            if (service == null || hash < 0 || !soapAction.substring(0, hash).equals(URN + service[0])) {
                throw new Fault(401, "Invalid Action");
            }
            action(serviceId, action, in, out);
        } catch (Fault f) {
            send(ex, 500, "text/xml; charset=\"utf-8\"", ("<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                    + "<faultstring>UPnPError</faultstring><detail><UPnPError xmlns=\"urn:dslforum-org:control-1-0\"><errorCode>" + f.code
                    + "</errorCode><errorDescription>" + esc(f.getMessage()) + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>\n")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n<s:Body>\n<u:" + action + "Response xmlns:u=\"" + URN + service[0] + "\">\n");
        for (Map.Entry<String, String> e : out.entrySet()) {
            b.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append(">\n");
        }
        b.append("</u:").append(action).append("Response>\n</s:Body>\n</s:Envelope>\n");
        send(ex, 200, "text/xml; charset=\"utf-8\"", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void action(String serviceId, String action, Map<String, String> in, Map<String, String> out) throws Fault {
        String id = serviceId.startsWith("wlanconfig") ? "wlanconfig" : serviceId;
        switch (id + "#" + action) {
            case "deviceinfo#GetSecurityPort":
                out.put("NewSecurityPort", String.valueOf(BoxStandIn.HTTPS_PORT));
                break;
            case "lanconfigsecurity#X_AVM-DE_GetAnonymousLogin":
                out.put("NewX_AVM-DE_AnonymousLoginEnabled", box.intProp("anonymousLogin", 0) != 0 ? "1" : "0");
                break;
            case "deviceconfig#X_AVM-DE_CreateUrlSID":
                out.put("NewX_AVM-DE_UrlSID", "sid=" + newSid());
                break;
            case "x_contact#GetCallList":
                out.put("NewCallListURL", "https://" + BoxStandIn.HOST + ":" + BoxStandIn.HTTPS_PORT + "/calllist?sid=" + newSid());
                break;
            case "x_contact#GetPhonebookList":
                out.put("NewPhonebookList", String.join(",", phoneBookIds()));
                break;
            case "x_contact#GetPhonebook": {
                String pbid = in.getOrDefault("NewPhonebookId", "");
                File f = phoneBookFile(pbid);
                if (f == null) {
                    throw new Fault(713, "Invalid array index");
                }
                out.put("NewPhonebookName", phoneBookName(f));
                out.put("NewPhonebookURL", "https://" + BoxStandIn.HOST + ":" + BoxStandIn.HTTPS_PORT + "/phonebook?sid=" + newSid() + "&pbid=" + pbid);
                break;
            }
            case "x_tam#GetInfo": {
                String tam = "tam." + index(in, "NewIndex") + ".";
                if (!box.props.containsKey(tam + "name")) {
                    throw new Fault(713, "Invalid array index");
                }
                out.put("NewEnable", box.intProp(tam + "enable", 0) != 0 ? "1" : "0");
                out.put("NewName", box.prop(tam + "name"));
                out.put("NewStatus", String.valueOf(box.intProp(tam + "active", 0) != 0 ? 1 << 15 : 0));
                break;
            }
            case "x_tam#SetEnable": {
                String tam = "tam." + index(in, "NewIndex") + ".";
                if (!box.props.containsKey(tam + "name")) {
                    throw new Fault(713, "Invalid array index");
                }
                box.props.setProperty(tam + "enable", "1".equals(in.get("NewEnable")) ? "1" : "0");
                break;
            }
            case "x_voip#GetInfoEx":
                out.put("NewVoIPPasswordMinChars", box.prop("voip.passwordMinChars"));
                out.put("NewVoIPPasswordMaxChars", box.prop("voip.passwordMaxChars"));
                out.put("NewVoIPPasswordAllowedChars", box.prop("voip.passwordAllowedChars"));
                break;
            case "x_voip#X_AVM-DE_GetNumberOfClients":
                out.put("NewX_AVM-DE_NumberOfClients", String.valueOf(box.getVoipClients().size()));
                break;
            case "x_voip#X_AVM-DE_GetClient":
            case "x_voip#X_AVM-DE_GetClient2": {
                BoxStandIn.VoipClient c = client(in);
                out.put("NewX_AVM-DE_ClientUsername", c.username);
                out.put("NewX_AVM-DE_ClientRegistrar", box.prop("registrar"));
                out.put("NewX_AVM-DE_PhoneName", c.phoneName);
                out.put("NewX_AVM-DE_OutGoingNumber", c.outgoingNumber);
                if (action.endsWith("2")) {
                    out.put("NewX_AVM-DE_ClientId", c.clientId);
                }
                break;
            }
            case "x_voip#X_AVM-DE_SetClient":
            case "x_voip#X_AVM-DE_SetClient2":
                setClient(in, action.endsWith("2"));
                break;
            case "x_voip#X_AVM-DE_DeleteClient":
                synchronized (box) {
                    box.clients.remove(client(in));
                }
                break;
            case "wlanconfig#GetTotalAssociations":
                out.put("NewTotalAssociations", String.valueOf(stations(serviceId).size()));
                break;
            case "wlanconfig#GetGenericAssociatedDeviceInfo":
            case "wlanconfig#GetSpecificAssociatedDeviceInfo": {
                List<String> stations = stations(serviceId);
                String st = null;
                if (action.startsWith("GetGeneric")) {
                    int i = index(in, "NewAssociatedDeviceIndex");
                    st = i < stations.size() ? stations.get(i) : null;
                    if (st != null) {
                        out.put("NewAssociatedDeviceMACAddress", box.prop(st + "mac"));
                    }
                } else {
                    for (String s : stations) {
                        if (box.prop(s + "mac").equalsIgnoreCase(in.getOrDefault("NewAssociatedDeviceMACAddress", ""))) {
                            st = s;
                        }
                    }
                }
                if (st == null) {
                    throw new Fault(714, "No such array entry in array");
                }
                out.put("NewAssociatedDeviceIPAddress", box.prop(st + "ip"));
                out.put("NewAssociatedDeviceAuthState", box.intProp(st + "auth", 1) != 0 ? "1" : "0");
                out.put("NewX_AVM-DE_Speed", box.prop(st + "speed"));
                out.put("NewX_AVM-DE_SignalStrength", box.prop(st + "signal"));
                break;
            }
            default:
                throw new Fault(401, "Invalid Action");
        }
    }

    private int index(Map<String, String> in, String name) throws Fault {
        try {
            int i = Integer.parseInt(in.getOrDefault(name, "").trim());
            if (i >= 0) {
                return i;
            }
        } catch (NumberFormatException e) {
            // falls through to the fault
        }
        throw new Fault(402, "Invalid Args");
    }

    private BoxStandIn.VoipClient client(Map<String, String> in) throws Fault {
        int i = index(in, "NewX_AVM-DE_ClientIndex");
        List<BoxStandIn.VoipClient> clients = box.getVoipClients();
        if (i >= clients.size()) {
            throw new Fault(713, "Invalid array index");
        }
        return clients.get(i);
    }

    /** Index of an existing client changes it; the next free index adds a client with a user name of its own. */
    private void setClient(Map<String, String> in, boolean withId) throws Fault {
        int i = index(in, "NewX_AVM-DE_ClientIndex");
        String password = in.getOrDefault("NewX_AVM-DE_ClientPassword", "");
        int min = box.intProp("voip.passwordMinChars", 0), max = box.intProp("voip.passwordMaxChars", 128);
        if (password.length() < min || password.length() > max || !in.containsKey("NewX_AVM-DE_PhoneName")) {
            throw new Fault(402, "Invalid Args");
        }
        synchronized (box) {
            BoxStandIn.VoipClient c;
            if (i < box.clients.size()) {
                c = box.clients.get(i);
            } else if (i == box.clients.size() && i < 10) {
                c = new BoxStandIn.VoipClient();
                int n = 620;
                for (BoxStandIn.VoipClient o : box.clients) {
                    n = Math.max(n, o.username.matches("\\d+") ? Integer.parseInt(o.username) + 1 : n);
                }
                c.username = String.valueOf(n);
                c.clientId = "";
                box.clients.add(c);
            } else {
                throw new Fault(713, "Invalid array index");
            }
            c.password = password;
            c.phoneName = in.get("NewX_AVM-DE_PhoneName");
            c.outgoingNumber = in.getOrDefault("NewX_AVM-DE_OutGoingNumber", "");
            if (withId) {
                c.clientId = in.getOrDefault("NewX_AVM-DE_ClientId", "");
            }
        }
    }

    /** Property prefixes ("wlan.N.I.") of the stations on WLAN interface N. */
    private List<String> stations(String serviceId) {
        List<String> list = new ArrayList<>();
        String n = serviceId.substring("wlanconfig".length());
        for (int i = 0; box.props.containsKey("wlan." + n + "." + i + ".mac"); i++) {
            list.add("wlan." + n + "." + i + ".");
        }
        return list;
    }

    // ---- lists and files ----

    private String newSid() {
        String sid = String.format("%016x", random.nextLong());
        sids.add(sid);
        return sid;
    }

    private List<String> phoneBookIds() {
        List<Integer> ids = new ArrayList<>();
        String[] names = new File(box.dataDir, "phonebooks").list();
        for (String name : names != null ? names : new String[0]) {
            if (name.matches("\\d+\\.xml")) {
                ids.add(Integer.parseInt(name.substring(0, name.length() - 4)));
            }
        }
        ids.sort(null);
        List<String> list = new ArrayList<>();
        ids.forEach(i -> list.add(String.valueOf(i)));
        return list;
    }

    private File phoneBookFile(String pbid) {
        File f = new File(box.dataDir, "phonebooks/" + pbid.trim() + ".xml");
        return pbid.trim().matches("\\d+") && f.isFile() ? f : null;
    }

    private static String phoneBookName(File f) throws Fault {
        try {
            Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
            return ((Element) d.getElementsByTagName("phonebook").item(0)).getAttribute("name");
        } catch (Exception e) {
            throw new Fault(820, "Internal Error");
        }
    }

    /** A message or fax file the call list names: only below tam/ or fax/ of the data folder. */
    private File dataFile(String path) {
        File f = new File(box.dataDir, path);
        return path.matches("(tam|fax)/[\\w.-]+") && f.isFile() ? f : null;
    }

    /** The call list of calls.xml, newest first, at most max entries (max 0 = all). */
    private String callList(int max) throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(box.dataDir, "calls.xml"));
        NodeList nodes = d.getElementsByTagName("call");
        List<Element> calls = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            calls.add((Element) nodes.item(i));
        }
        calls.sort((a, b) -> b.getAttribute("date").compareTo(a.getAttribute("date")));
        SimpleDateFormat inFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US), outFmt = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.US);
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n<timestamp>")
                .append(System.currentTimeMillis() / 1000).append("</timestamp>\n");
        for (int i = 0; i < calls.size() && (max <= 0 || i < max); i++) {
            Element c = calls.get(i);
            int seconds = Integer.parseInt("0" + c.getAttribute("duration").trim());
            int minutes = (seconds + 59) / 60;
            String file = c.getAttribute("file");
            b.append("<Call><Id>").append(calls.size() - i).append("</Id><Type>").append(esc(c.getAttribute("type")))
                    .append("</Type><Caller>").append(esc(c.getAttribute("caller"))).append("</Caller><Called>").append(esc(c.getAttribute("called")))
                    .append("</Called><Name>").append(esc(c.getAttribute("name"))).append("</Name><Numbertype>").append(esc(c.getAttribute("numbertype")))
                    .append("</Numbertype><Device>").append(esc(c.getAttribute("device"))).append("</Device><Port>").append(esc(c.getAttribute("port")))
                    .append("</Port><Date>").append(outFmt.format(inFmt.parse(c.getAttribute("date")))).append("</Date><Duration>")
                    .append(minutes / 60).append(':').append(String.format("%02d", minutes % 60)).append("</Duration><Count>")
                    .append(esc(c.getAttribute("count"))).append("</Count><Path>").append(file.isEmpty() ? "" : esc("/download?path=" + file))
                    .append("</Path></Call>\n");
        }
        return b.append("</root>\n").toString();
    }

    // ---- HTTP helpers ----

    private boolean authorized(HttpExchange ex) {
        // Basic credentials are accepted on the plain HTTP port as well as on HTTPS; TR-064 calls
        // for Digest authentication on the unencrypted port and allows Basic only over TLS.
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return false;
        }
        String userPass = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        return userPass.equals(box.prop("user") + ":" + box.prop("password"));
    }

    private static void challenge(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"HTTPS Access\"");
        send(ex, 401, "text/plain", "401 Unauthorized".getBytes(StandardCharsets.UTF_8));
    }

    /** Sends the body gzip-compressed when the request asks for it (Accept-Encoding: gzip). */
    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.toLowerCase(Locale.US).contains("gzip")) {
            java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
            try (java.util.zip.GZIPOutputStream gz = new java.util.zip.GZIPOutputStream(packed)) {
                gz.write(body);
            }
            body = packed.toByteArray();
            ex.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    static String unesc(String s) {
        Matcher m = Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(b, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16)))));
        }
        m.appendTail(b);
        return b.toString().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }
}
