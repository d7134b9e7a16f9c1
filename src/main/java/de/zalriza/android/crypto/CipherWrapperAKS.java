/*
 * Encrypts strings with a fresh AES-256 key per call and protects that key with the RSA key pair
 * kept in the Android key store under the alias. The constructor opens the store, creates the pair
 * on first use through generateKey and buildKeySpec, and keeps the entry that encrypt and decrypt
 * share. encrypt fills a CipherPayload with the wrapped key, the IV and the AES ciphertext,
 * serializes it and returns Base64 text. decrypt parses that text back into a CipherPayload,
 * unwraps the key with the private key and decrypts. Null or empty input gives an empty string in
 * both directions.
 */
package de.zalriza.android.crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

/**
 * This cipher-wrapper uses the AndroidKeyStore in order to encrypt and to
 * decrypt cleartexts.
 *
 */
public class CipherWrapperAKS extends CipherWrapper {

    /**
     * The RSA key pair stored under the alias. encrypt uses the certificate's public key and
     * decrypt uses the private key.
     */
    private KeyStore.PrivateKeyEntry keyEntry;

    @Override
    public CipherType getType() {
        return CipherType.AKS;
    }

    /**
     * This constructor creates a object with the following parameters:
     * <ul>
     * <li><b>alias</b>: The specified encryption alias.</li>
     * </ul>
     *
     * @param context   The context that is used to generate the key.
     * @param alias     The alias.
     */
    protected CipherWrapperAKS(Context context, String alias) throws
            IOException,
            ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException,
            InvalidAlgorithmParameterException,
            KeyStoreException,
            NoSuchAlgorithmException,
            NoSuchProviderException,
            UnrecoverableEntryException,
            CertificateException {
        // super runs before the checks below, so the base constructor already receives a null
        // context or alias before this class rejects it.
        super(context, alias);

        // check params
        if (context == null) {
            throw new IllegalArgumentException("Argument context must not be null.");
        }
        // TextUtils.isEmpty treats null and "" alike, so both are rejected.
        if (TextUtils.isEmpty(alias)) {
            throw new IllegalArgumentException("Argument alias must not be null or empty.");
        }

        // create key entry
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // AndroidKeyStore takes no stream or password, so load(null) only initialises it.
        keyStore.load(null);

        // The pair is generated once per alias and reused on later runs. Texts stay decryptable
        // only while the alias and its stored key stay the same.
        if (!keyStore.containsAlias(alias)) {
            // Runs only when the loaded store lacks the alias; a failure here leaves the
            // constructor before keyEntry is set.
            generateKey(context, alias);
        }

        // load key-entry from android-key-store
        keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
    }

    private void generateKey(Context context, String alias) throws
            ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException,
            InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            NoSuchProviderException {
        // Create new key if needed
        Calendar start = new GregorianCalendar();
        // Both calendars start at the current time; only end is moved.
        Calendar end = new GregorianCalendar();

        // The self-signed certificate is valid from now for 100 years.
        end.add(Calendar.YEAR, 100);
        // The spec carries alias, subject, serial number and validity; no key size is set, so the
        // provider's default RSA size applies.
        AlgorithmParameterSpec spec = buildKeySpec(context, alias, start, end);

        KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        // initialize takes the reflectively built spec, which decides the alias and the
        // certificate of the stored pair.
        keyGenerator.initialize(spec);
        // Generating through the AndroidKeyStore provider stores the pair under the alias. The
        // constructor then reads it back from the store, so the returned pair is not kept.
        keyGenerator.generateKeyPair();
    }

    /**
     * The builder and each setter are looked up by name and signature. A renamed or missing method
     * throws NoSuchMethodException out of the constructor, and create then returns null.
     */
    private AlgorithmParameterSpec buildKeySpec(Context context, String alias, Calendar start, Calendar end) throws
            ClassNotFoundException,
            IllegalAccessException,
            InstantiationException,
            NoSuchMethodException,
            InvocationTargetException {
        // Stays null when no nested class has the simple name Builder.
        Class classBuilder = null;

        // find builder class
        Class[] declaredClasses = Class.forName("android.security.KeyPairGeneratorSpec").getDeclaredClasses();
        for (Class classCur : declaredClasses) {
            // The first nested class with that simple name is used.
            if (classCur.getSimpleName().equals("Builder")) {
                classBuilder = classCur;
                break;
            }
        }

        // A spec class without a nested Builder is reported as if the class itself were absent.
        if (classBuilder == null) {
            throw new ClassNotFoundException( "Didn't find class \"android.security.KeyPairGeneratorSpec.Builder\"");
        }

        // create builder object
        Object objectBuilder = classBuilder.getDeclaredConstructor(Context.class).newInstance(context);
        // Each setter is invoked on the same builder object and its return value is ignored, so
        // the builder collects every setting in place before build.
        classBuilder.getMethod("setAlias", String.class).invoke(objectBuilder, alias);
        // The certificate subject is CN= followed by the alias, e.g. alias "notes" gives
        // "CN=notes".
        classBuilder.getMethod("setSubject", X500Principal.class).invoke(objectBuilder, new X500Principal("CN=" + alias) );
        // Every alias gets the serial number 1.
        classBuilder.getMethod("setSerialNumber", BigInteger.class).invoke(objectBuilder, BigInteger.ONE);
        classBuilder.getMethod("setStartDate", Date.class).invoke(objectBuilder, start.getTime());
        classBuilder.getMethod("setEndDate", Date.class).invoke(objectBuilder, end.getTime());

        // create key-generator-spec
        Method methodBuild = classBuilder.getMethod("build");
        // build runs only after all five setters, so the spec reflects every value set above.
        Object objectSpec = methodBuild.invoke(objectBuilder);
        // The cast throws ClassCastException if build returns anything that is not an
        // AlgorithmParameterSpec.
        return AlgorithmParameterSpec.class.cast(objectSpec);
    }

    @Override
    public String encrypt(String clearText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Null and "" both take the else branch, so neither is encrypted.
        if (!TextUtils.isEmpty(clearText)) {
            // Generate AES symmetric key
            SecureRandom random = new SecureRandom();
            KeyGenerator keyGen = KeyGenerator.getInstance("AES");
            // A fresh 256-bit AES key and IV are made on every call, so encrypting the same text
            // twice gives different output.
            keyGen.init(256, random);
            SecretKey key = keyGen.generateKey();

            // Encrypt text and key
            CipherPayload cipherPayload = new CipherPayload((byte)1);

            // 1. encrypt text with AES
            Cipher textCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is one AES block, 16 bytes, so it fits CipherPayload's one-byte length field.
            cipherPayload.iv = new byte[textCipher.getBlockSize()];

            // The IV is random on each call and is stored in the payload unencrypted, so decrypt
            // can rebuild the same IvParameterSpec.
            random.nextBytes(cipherPayload.iv);
            // PKCS5 padding always adds 1 to 16 bytes, so a 16-byte text encrypts to 32 bytes.
            textCipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(cipherPayload.iv));
            // The text is encoded as UTF-8; decrypt decodes it with the same charset.
            cipherPayload.cipherText = textCipher.doFinal(clearText.getBytes("UTF-8"));

            // 2. encrypt key with RSA
            Cipher keyCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Only the 32-byte AES key goes through RSA. The wrapped key is as long as the RSA
            // modulus in bytes, and CipherPayload reads exactly 256 bytes, which matches a
            // 2048-bit key.
            keyCipher.init(Cipher.WRAP_MODE, keyEntry.getCertificate().getPublicKey());
            // wrap encrypts the encoded AES key with the certificate's public key, so only the
            // matching private key can unwrap it.
            cipherPayload.wrappedKey = keyCipher.wrap(key);

            // With a 16-byte IV, "hi" encodes to 2 UTF-8 bytes and pads to 16, so the payload is 1
            // + 256 + 1 + 16 + 16 = 290 bytes before Base64.
            byte[] serializedCipherPayloadData = cipherPayload.serialize();

            // 3. encode binary to string
            return Base64.encodeToString(serializedCipherPayloadData, Base64.DEFAULT);
        } else {
            return "";
        }
    }

    @Override
    public String decrypt(String cipherText) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Malformed Base64 or a malformed payload raises IllegalArgumentException, which is not in
        // the throws list.
        if (!TextUtils.isEmpty(cipherText)) {
            // Extract text encryption data
            CipherPayload cipherPayload = new CipherPayload(Base64.decode(cipherText, Base64.DEFAULT));

            // Decrypt text
            Cipher keyCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            // Unwrapping needs the private key of the same alias that encrypted the text.
            // Otherwise an exception is thrown.
            keyCipher.init(Cipher.UNWRAP_MODE, keyEntry.getPrivateKey());

            // The unwrapped bytes are rebuilt as an AES secret key, the algorithm used in encrypt.
            SecretKey decryptedKey = (SecretKey) keyCipher.unwrap(cipherPayload.wrappedKey, "AES", Cipher.SECRET_KEY);

            Cipher textCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV comes from the payload, the one encrypt generated for this text.
            textCipher.init(Cipher.DECRYPT_MODE, decryptedKey, new IvParameterSpec(cipherPayload.iv));
            // The decrypted bytes are decoded as UTF-8, the reverse of encrypt.
            return new String(textCipher.doFinal(cipherPayload.cipherText), "UTF-8");
        } else {
            // An empty or null input gives "" without touching the key store.
            return "";
        }
    }

}
