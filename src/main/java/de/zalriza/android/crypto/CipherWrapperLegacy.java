/*
 * Encrypts strings with PBEWithMD5AndDES and a key derived once from the alias and the device
 * identifiers. The constructor builds the password and turns it into secretKey. encrypt and
 * decrypt each create a cipher with the same salt and iteration count. The ciphertext travels as
 * lowercase hex through toHex, fromHex and hexDigitValue. Null or empty input yields an empty
 * string in both directions.
 */
package de.zalriza.android.crypto;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * This cipher-wrapper uses the PBEWithMD5AndDES algorithm.<br>
 * <b>Warning:</b> This algorithm is no more secured.
 *
 */
public class CipherWrapperLegacy extends CipherWrapper {

    /**
     * The output uses lowercase digits. fromHex reads either case through Character.digit.
     */
    private static final char[] HEX_DIGITS = {'0',
            '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
            'f'};

    /**
     * Built once in the constructor and shared by every encrypt and decrypt call; it changes only
     * with a new instance.
     */
    private SecretKey secretKey;

    @Override
    public CipherType getType() {
        return CipherType.LEGACY;
    }

    /**
     * This constructor creates a object with the following parameters:
     * <ul>
     * <li><b>alias</b>: The specified encryption alias.</li>
     * </ul>
     *
     * @param context   The context that is used to load.
     * @param alias     The alias.
     */
    protected CipherWrapperLegacy(Context context, String alias) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The base constructor runs before the null and empty checks below.
        super(context, alias);

        // check params
        if (context == null) {
            throw new IllegalArgumentException("Argument context must not be null.");
        }

        if (TextUtils.isEmpty(alias)) {
            throw new IllegalArgumentException("Argument alias must not be null or empty.");
        }

        //creates a secretkey
        StringBuilder password = new StringBuilder("de.zalriza.android.security.CipherWrapperLegacy");
        // The password is a fixed prefix, the alias, the device id and the Android ID, the ids
        // only when present. The key therefore differs between devices. If either id changes or
        // becomes unavailable, earlier texts no longer decrypt.
        password.append(alias);

        // Without the phone-state permission getDeviceId throws SecurityException. It leaves the
        // constructor, and create returns null.
        String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            // The parts are concatenated without separators.
            password.append(deviceId);
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty Android ID is skipped, like the device id.
        if (!TextUtils.isEmpty(androidId)) {
            password.append(androidId);
        }

        // The key factory and the ciphers below use the same algorithm name, which the key must
        // match at init.
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
        // Salt and iteration count are supplied per call in encrypt and decrypt, not in this key
        // spec.
        PBEKeySpec keySpec = new PBEKeySpec(password.toString().toCharArray());

        secretKey = keyFactory.generateSecret(keySpec);
    }

    @Override
    public String encrypt(String clearText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!TextUtils.isEmpty(clearText)) {
            // A new Cipher is created on every call, so calls never share cipher state.
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            // Salt and iteration count must be identical in encrypt and decrypt. Changing either
            // makes stored texts unreadable.
            PBEParameterSpec cipherSpec = new PBEParameterSpec("FB6948DD681E9381".getBytes(), 42);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, cipherSpec);

            // The output is two hex characters per byte, e.g. bytes 0x0F, 0xA0 become "0fa0".
            return toHex(cipher.doFinal(clearText.getBytes("UTF-8")));
        } else {
            // Empty or null clear text returns "" rather than an encrypted empty string.
            return "";
        }
    }

    @Override
    public String decrypt(String cipherText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (!TextUtils.isEmpty(cipherText)) {
            Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
            // Same salt bytes and count as in encrypt, which decryption needs to recover the text.
            PBEParameterSpec cipherSpec = new PBEParameterSpec("FB6948DD681E9381".getBytes(), 42);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, cipherSpec);

            // fromHex throws UnsupportedEncodingException for an odd length or a non-hex character
            // before any decryption runs.
            return new String(cipher.doFinal(fromHex(cipherText)), "UTF-8");
        } else {
            return "";
        }
    }

    /**
     * A null array gives an empty string.
     */
    private static String toHex(byte[] buf) {
        // len is the write position in result and advances by two per byte.
        int len = 0;
        if (buf != null) {
            // The output is exactly twice the input length, e.g. 8 bytes give 16 characters.
            char[] result = new char[buf.length * 2];

            for (byte b : buf) {
                // Masking with 240 before the unsigned shift keeps negative bytes in range: byte
                // 0xA5 (-91) gives 160 >>> 4 = 10, 'a', and 165 & 15 = 5, '5'.
                result[len++] = HEX_DIGITS[((b & 240) >>> 4)];
                result[len++] = HEX_DIGITS[(b & 15)];
            }

            return new String(result);
        } else {
            return "";
        }
    }

    /**
     * An empty string returns null. decrypt never passes one, because it returns "" first. An odd
     * length is rejected.
     */
    private static byte[] fromHex(String buf) throws UnsupportedEncodingException {
        if (buf.length() != 0) {
            if (buf.length() % 2 != 0) {
                throw new UnsupportedEncodingException("Must have even number of characters.");
            } else {

                // Each pair of characters makes one byte, so "0fa0" gives two bytes.
                byte[] result = new byte[buf.length() / 2];

                // i steps by two and the length is even, so i + 1 is always in range.
                for (int i = 0; i < buf.length(); i += 2) {
                    int high = hexDigitValue(buf.charAt(i));
                    int low = hexDigitValue(buf.charAt(i + 1));
                    // Example: 'f' and '0' give 15 << 4 | 0 = 240, which is stored as the byte
                    // -16.
                    int byteValue = (high << 4 | low) & 255;
                    result[i / 2] = (byte) byteValue;
                }
                return result;
            }
        } else {
            return null;
        }
    }

    private static int hexDigitValue(char digit) throws UnsupportedEncodingException {
        // Character.digit returns -1 for a character that is not a digit in radix 16, and that is
        // the only failure checked.
        int value = Character.digit(digit, 16);
        // Any character that is not a hex digit aborts the whole decode.
        if (value == -1) {
            throw new UnsupportedEncodingException("Illegal hexadecimal charcter " + digit);
        }
        return value;
    }

}
