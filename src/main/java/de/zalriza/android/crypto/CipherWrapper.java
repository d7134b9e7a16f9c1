package de.zalriza.android.crypto;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * This base class provides a set of methods to encrypt and to decrypt string.  
 *
 */
public abstract class CipherWrapper {

    /** This method gets the default used cipher type*/
    public static CipherType defaultType() {
        // JELLY_BEAN_MR2 (API 18) is the first level with the AndroidKeyStore provider. Older
        // devices get LEGACY.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? CipherType.LEGACY : CipherType.AKS;
    }

    /**
     * This method creates the cipher-wrapper of the specified encryption alias.
     * <p>
     * This method creates a cipher-wrapper object with the following parameters:
     * <ul>
     * <li><b>type</b>: The CipherType of @CipherWrapper.defaultType().</li>
     * <li><b>alias</b>: The specified encryption alias.</li>
     * </ul>
     *
     * @param context   The context that is used to load.
     * @param alias     The alias.
     *
     * @return The cipher-wrapper object, or null if it could not be created.
     */
    public static CipherWrapper create(Context context, String alias) {
        return CipherWrapper.createWithType(context, CipherWrapper.defaultType(), alias);
    }

    /**
     * This method creates the cipher-wrapper to encrypt and to decrypt strings.
     * <p>
     * <b>Warning:</b> The Android API version must be JELLY_BEAN_MR2 or newer
     * if the specified cipher-type is <code>CipherType.AKS</code>.
     *
     * @param context   The context that is used to load.
     * @param type      The specified cipher-type to create the cipher-wrapper.
     * @param alias     The alias.
     *
     * @return The cipher-wrapper object, or null if it could not be created.
     */
    public static CipherWrapper createWithType(Context context, CipherType type, String alias) {
        // Implementations are looked up by class name, so renaming or moving them stops creation.
        // A class that cannot be found is logged and null is returned.
        Class classObject = null;

        // find cipher-wrapper class
        switch (type) {
            case LEGACY:
                try {
                    classObject = Class.forName("de.zalriza.android.crypto.CipherWrapperLegacy");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case AKS:
                // Asking for AKS on an older platform is a caller error and throws. A class that
                // fails to load only yields null.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    throw new IllegalArgumentException("Type.AKS needs SDK >= JELLY_BEAN_MR2");
                }

                try {
                    classObject = Class.forName("de.zalriza.android.crypto.CipherWrapperAKS");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            // NONE ends up here, so it cannot be used to create a wrapper.
            default:
                throw new IllegalArgumentException("Argument type not supported");
        }

        // create cipher-wrapper from found class
        if (classObject != null) {
            try {
                // Every implementation must declare a (Context, String) constructor.
                Constructor classConstructor = classObject.getDeclaredConstructor(new Class[]{
                        Context.class, String.class});
                Object objectCipherWrapper = classConstructor.newInstance(new Object[]{context, alias});

                return CipherWrapper.class.cast(objectCipherWrapper);
            } catch (Exception e) {
                // Errors thrown inside the constructor, such as a null context or an empty alias,
                // are caught here. The caller only sees null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /** This constructor takes the context and the encryption alias. */
    protected CipherWrapper(Context context, String alias) {
    }

    /** This method gets the cipher-type. */
    public abstract CipherType getType();

    /**
     * This method encrypts the specified text.
     *
     * @param text      The text that will be encrypted.
     *
     * @return The encrypted text. This will be an empty string if the specified text is an empty string.
     *
     */
    public abstract String encrypt(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

    /**
     * The method decrypts the specified encrypted text.
     *
     * @param base64Text  The encrypted text.
     *
     * @return The cleartext. This will be an empty string if the specified text is an empty string.
     *
     */
    public abstract String decrypt(String base64Text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException;

}
