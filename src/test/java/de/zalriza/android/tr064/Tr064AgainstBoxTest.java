/*
 * Exercises the app's TR-064 client end to end against one BoxStandIn server shared by all tests
 * and serving the shipped data: SSDP discovery, the device description and its capabilities, SOAP
 * requests over HTTPS, and downloads of call list, phone book and an answering machine recording.
 * creds builds the SoapCredentials every request takes, fixing host, ports and user, so each test
 * varies only the password and the certificate flag. Expected counts and names come from the
 * shipped data.
 */
package de.zalriza.android.tr064;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.preference.PreferenceManager;

import boxstandin.BoxStandIn;
import de.zalriza.android.tr064.error.CertificateChainException;
import de.zalriza.android.tr064.error.SoapFaultException;
import de.zalriza.android.tr064.http.SoapHttpClientFactory;
import de.zalriza.android.tr064.model.Call;
import de.zalriza.android.tr064.model.CallType;
import de.zalriza.android.tr064.model.Contact;
import de.zalriza.android.tr064.model.PhoneBook;
import de.zalriza.android.tr064.model.TamInfo;
import de.zalriza.android.tr064.model.WLANInfo;
import de.zalriza.android.tr064.soap.SoapCredentials;
import de.zalriza.android.tr064.soap.deviceconfig.CreateUrlSidRequest;
import de.zalriza.android.tr064.soap.deviceinfo.SecurityPortRequest;
import de.zalriza.android.tr064.soap.xcontact.CallListRequest;
import de.zalriza.android.tr064.soap.xcontact.PhoneBookListRequest;
import de.zalriza.android.tr064.soap.xcontact.PhoneBookNameRequest;
import de.zalriza.android.tr064.soap.xcontact.PhoneBookRequest;
import de.zalriza.android.tr064.ssdp.SsdpDiscovery;
import de.zalriza.android.tr064.tam.GetTamInfoAction;
import de.zalriza.android.tr064.voip.GetVoIPClientAction;
import de.zalriza.android.tr064.voip.GetVoIPClientCountAction;
import de.zalriza.android.tr064.voip.SetVoIPClientAction;
import de.zalriza.android.tr064.wlan.GetWlanDeviceAction;
import de.zalriza.android.tr064.wlan.GetWlanTotalAssociationsAction;

import java.io.File;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's TR-064 client (tr064.*) against the box stand-in (stubs/) with its shipped data (stubs/data). */
@RunWith(RobolectricTestRunner.class)
public class Tr064AgainstBoxTest {
    /**
     * The password the box's dslf-config user accepts; tests that expect a refusal pass a
     * different one.
     */
    private static final String PASSWORD = "box-secret-42";
    /**
     * Started once in startBox and stopped in stopBox, so changes a test makes, such as an added
     * VoIP client, last for the rest of the class.
     */
    private static BoxStandIn box;

    @BeforeClass
    public static void startBox() throws Exception {
        box = BoxStandIn.start(new File("stubs/data"));
    }

    @AfterClass
    public static void stopBox() {
        box.stop();
    }

    /**
     * The host is always the loopback address, the port is 49443 with SSL and 49000 without, no
     * key store is given, and the second argument is handed back as isTrustAll.
     */
    private static SoapCredentials creds(final String password, final boolean failOnUntrusted) {
        return new SoapCredentials() {
            public boolean isSslDisabled() { return false; }
            public int getPort(boolean useSsl) { return useSsl ? 49443 : 49000; }
            public boolean isRemote() { return false; }
            public String getHost() { return "127.0.0.1"; }
            public String getUsername() { return "dslf-config"; }
            public String getPassword() { return password; }
            public KeyStore getKeyStore() { return null; }
            public boolean isTrustAll() { return failOnUntrusted; }
            public boolean shouldFixDownloadUrl() { return true; }
        };
    }

    @Test(timeout = 20000)
    public void ssdpSearchFindsTheBox() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // ssdp_target sends the search to the loopback host where the BoxStandIn runs.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("ssdp_target", "127.0.0.1").commit();
        List<String> found = new CopyOnWriteArrayList<>();
        ArrayList<InetAddress> sources = new ArrayList<>();
        sources.add(InetAddress.getByName("127.0.0.1"));
        // Searches for 1500 ms from the loopback source; each reply arrives as the TR-064 flag,
        // UDN, description URL and server string, joined into one line.
        SsdpDiscovery.discover(ctx, 1500, sources, (tr064, udn, url, server) -> found.add(tr064 + " " + udn + " " + url + " " + server));
        // One reply must be the box's TR-064 description, with startsWith leaving the end of the
        // server string open; another reply must carry the false flag.
        assertTrue(found.toString(), found.stream().anyMatch(
                s -> s.startsWith("true uuid:75802409-bccb-40e7-8e6c-3431c0ffee01 http://127.0.0.1:49000/tr64desc.xml Linux UPnP/1.0 ")));
        assertTrue(found.toString(), found.stream().anyMatch(s -> s.startsWith("false ")));
    }

    @Test(timeout = 20000)
    public void typedAddressGivesDescriptionAndCapabilities() throws Exception {
        BoxInfo info = BoxInfo.create(BoxInfo.buildDescriptionUri("127.0.0.1"), 2000);
        for (Feature f : new Feature[]{Feature.CALLLIST, Feature.PHONEBOOK, Feature.HTTPS, Feature.SID_FOR_URLS, Feature.SSO, Feature.TAM,
                Feature.VOIP_CONF, Feature.VOIP_CONF_ID, Feature.WLAN_CONF, Feature.WLAN_CONF_SPECIFIC}) {
            assertTrue(f.toString(), info.getCapabilities().has(f));
        }
        // Every listed feature must be present, and the hybrid WLAN configuration must not be.
        assertFalse(info.getCapabilities().has(Feature.WLAN_CONF_HYBRID));
        assertEquals("AVM Home Box 7590", info.getModelName());
        assertEquals(2, info.getWlanServiceCount());
        assertEquals("70", info.getSignalStrengthMax()); // maximum of X_AVM-DE_SignalStrength, read by the WLAN tester
    }

    @Test(timeout = 30000)
    public void soapOverHttpsChecksPasswordAndCertificateAndFaults() throws Exception {
        // The security port is read with an empty password and must be the HTTPS port the other
        // requests use.
        assertEquals(49443, (int) new SecurityPortRequest(creds("", false)).execute());
        assertArrayEquals(new String[]{"0", "1"}, new PhoneBookListRequest(creds(PASSWORD, false)).execute());
        try {
            new PhoneBookListRequest(creds("wrong", false)).execute();
            fail();
        } catch (Exception e) {
            // A wrong password shows up as HTTP 401 in the cause of the thrown exception.
            assertEquals(401, ((HttpResponseException) e.getCause()).getStatusCode());
        }
        try {
            // With true as the certificate flag the request fails, and the exception carries the
            // server's certificate chain.
            new PhoneBookListRequest(creds(PASSWORD, true)).execute();
            fail();
        } catch (Exception e) {
            assertNotNull(CertificateChainException.getChain(e));
        }
        try {
            // Phone book 7 is not among the ids 0 and 1 listed above, so the box answers with SOAP
            // fault 713.
            new PhoneBookNameRequest(creds(PASSWORD, false), "7").execute();
            fail();
        } catch (SoapFaultException e) {
            assertEquals("713", e.getSoapError());
        }
    }

    @Test(timeout = 30000)
    public void callListDownloadHonoursMaxAndGivesTamMessage() throws Exception {
        // A maximum of 3 returns three calls; 0 returns all six in the shipped list.
        assertEquals(3, new CallListRequest(creds(PASSWORD, false), 3).execute().getCalls().size());
        ArrayList calls = new CallListRequest(creds(PASSWORD, false), 0).execute().getCalls();
        assertEquals(6, calls.size());
        // The raw list holds Call objects; the first entry is an incoming call lasting 6, and
        // entry 3 is an answering machine message whose path leads to its recording.
        Call first = (Call) calls.get(0);
        assertEquals(CallType.INCOMING, first.getType());
        assertEquals("030987654", first.getLocalNumber());
        assertEquals(6, first.getDuration());
        Call tam = (Call) calls.get(3);
        assertTrue(tam.isTam());
        // as DownloadTask does: path + "&" + URL session id, over HTTPS with the box credentials
        String sid = new CreateUrlSidRequest(creds(PASSWORD, false)).execute();
        HttpResponse r = SoapHttpClientFactory.createAuthenticatedClient(49443, "dslf-config", PASSWORD, null, false)
                .execute(new HttpGet("https://127.0.0.1:49443" + tam.getPath() + "&" + sid));
        // A 200 whose body starts with RIFF shows the recording itself was served.
        assertEquals(200, r.getStatusLine().getStatusCode());
        assertEquals("RIFF", new String(EntityUtils.toByteArray(r.getEntity()), 0, 4, "US-ASCII"));
    }

    @Test(timeout = 30000)
    public void phoneBookDownloadFillsTheModel() throws Exception {
        // Phone book 0 is parsed into the model: its name, three contacts, and three numbers and
        // two e-mail addresses for the first contact.
        PhoneBook book = new PhoneBookRequest(creds(PASSWORD, false), "0").execute();
        assertEquals("Telefonbuch", book.getName());
        assertEquals(3, book.getContacts().size());
        Contact anna = (Contact) book.getContacts().get(0);
        assertEquals("Anna Berger", anna.getName());
        assertEquals(3, anna.getNumbers().size());
        assertEquals(2, anna.getEmails().size());
    }

    @Test(timeout = 30000)
    public void voipClientIsAddedAndKeptByTheBox() throws Exception {
        SoapCredentials c = creds(PASSWORD, false);
        // The current count is used as the index of the new client, so setting it adds a client
        // after the existing ones.
        int count = new GetVoIPClientCountAction(c).execute();
        assertTrue(new SetVoIPClientAction(c, count, "secret-pass-1", "My phone", "", "dev-9").execute());
        assertEquals("dev-9", new GetVoIPClientAction(c, count, true).execute().getDeviceId());
        assertEquals("secret-pass-1", box.getVoipClients().get(count).password);
        try {
            // An index five past the new client lies beyond the list and gives SOAP fault 713, the
            // same as the missing phone book.
            new GetVoIPClientAction(c, count + 5, false).execute();
            fail();
        } catch (SoapFaultException e) {
            assertEquals("713", e.getSoapError());
        }
    }

    @Test(timeout = 30000)
    public void wlanStationsAndAnsweringMachines() throws Exception {
        SoapCredentials c = creds(PASSWORD, false);
        // Service 1 has two associated stations; a station is then looked up by MAC on service 2
        // and must be active with signal strength 61.
        assertEquals(2, (int) new GetWlanTotalAssociationsAction(c, 1).execute());
        WLANInfo station = new GetWlanDeviceAction(c, 2, "a4:50:46:ab:cd:ef").execute();
        assertTrue(station.isActive());
        assertEquals(61, station.getSignalStrength());
        // Answering machine 1 is named and switched off in the shipped data.
        TamInfo tam = new GetTamInfoAction(c, 1).execute();
        assertEquals("Office", tam.getName());
        assertFalse(tam.isEnabled());
    }
}
