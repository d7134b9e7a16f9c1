/*
 * Checks the LEGACY CipherWrapper that createWithType returns for one alias. It must encrypt a
 * JSON string containing a non-ASCII character to different text and decrypt it back, and it must
 * encrypt empty input to empty output. A wrapper for another alias must not recover the plaintext.
 * The test puts Bouncy Castle first among the security providers for the run and puts the earlier
 * provider back afterwards.
 */
package de.zalriza.android.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.security.Provider;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Stored credentials: the LEGACY wrapper found by createWithType encrypts and decrypts. */
@RunWith(RobolectricTestRunner.class)
public class CipherWrapperTest {

    @Test
    public void legacyWrapperRoundTripsAndDependsOnTheAlias() throws Exception {
        // as on a device, Bouncy Castle provides PBEWithMD5AndDES (the JDK's takes only 8-byte salts)
        Provider bc = Security.getProvider("BC");
        // Removing first and then inserting at position 1 makes BC the first provider asked; an
        // already registered BC instance is reused.
        Security.removeProvider("BC");
        Security.insertProviderAt(bc != null ? bc : new BouncyCastleProvider(), 1);
        try {
            roundTrip();
        } finally {
            // addProvider appends, so a BC that was registered before comes back at the end of the
            // list rather than at its old position; if none was registered, BC is simply removed.
            Security.removeProvider("BC");
            if (bc != null) {
                Security.addProvider(bc);
            }
        }
    }

    private void roundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        CipherWrapper wrapper = CipherWrapper.createWithType(app, CipherType.LEGACY, "fon");
        assertNotNull(wrapper);
        assertEquals(CipherType.LEGACY, wrapper.getType());

        // The é makes the round trip cover multi-byte UTF-8 text, not just ASCII.
        String json = "[{\"udn\":\"uuid:1\",\"user\":\"dslf-config\",\"pw\":\"s3cr\u00e9t\"}]";
        String hex = wrapper.encrypt(json);
        assertNotEquals(json, hex);
        assertEquals(json, wrapper.decrypt(hex));
        assertEquals("", wrapper.encrypt(""));

        CipherWrapper other = CipherWrapper.createWithType(app, CipherType.LEGACY, "other");
        String wrong;
        try {
            // Decrypting with the other alias may throw or return different text, and both pass;
            // only getting the original JSON back fails the test.
            wrong = other.decrypt(hex);
        } catch (Exception e) {
            wrong = null;
        }
        assertNotEquals(json, wrong);
    }
}
