/*
 * Writes a one-box list with credentials through BoxInfoList, checks the raw preferences for the
 * encrypted form, then reads the list back into a new BoxInfoList.
 */
package de.zalriza.android.laborapp.boxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.URL;
import java.security.Security;

import keystore.AndroidKeyStoreStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored credentials (SDK 35, AKS): the box list with its password is written encrypted and read back. */
@RunWith(RobolectricTestRunner.class)
public class BoxInfoListCipherTest {

    @Test
    public void boxListIsStoredEncryptedAndReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The provider is removed in finally so later tests do not inherit it.
        Security.addProvider(new AndroidKeyStoreStandIn());
        try {
            BoxInfoList list = new BoxInfoList();
            BoxInfo box = new BoxInfo(true, "uuid:box-1", new URL("http://127.0.0.1:49000/tr64desc.xml"), "AVM", null);
            box.setCredentials("dslf-config", "s3cr\u00e9t-pw");
            list.add(box);
            list.setBoxActive(app, box);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            // binfo-tag names the storage used for binfo, here AKS; the plain boxes key must be
            // absent.
            assertEquals("AKS", prefs.getString("binfo-tag", null));
            assertFalse(prefs.contains("boxes"));
            // The password's first four characters must not appear in the stored text.
            assertFalse(prefs.getString("binfo", "").contains("s3cr"));

            BoxInfoList fresh = new BoxInfoList();
            // A new list loads from the preferences, so the round trip goes through decryption
            // rather than through objects kept in memory.
            fresh.loadWithTimeout(app);
            BoxInfo read = fresh.findBox("uuid:box-1", false);
            assertNotNull(read);
            assertEquals("dslf-config", read.getUsername());
            assertEquals("s3cr\u00e9t-pw", read.getPassword());
        } finally {
            Security.removeProvider("AndroidKeyStore");
        }
    }
}
