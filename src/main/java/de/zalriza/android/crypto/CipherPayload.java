/*
 * Parses and rebuilds a version-1 binary envelope: one version byte, a 256-byte wrapped key, one
 * unsigned IV-length byte, the IV, then the cipher text up to the end. The byte-array constructor
 * fills the public fields from that layout and serialize writes them back in the same order. The
 * version-only constructor leaves the fields null, so the caller must set them before serializing.
 * Malformed input is reported as IllegalArgumentException.
 */
package de.zalriza.android.crypto;

import javax.crypto.IllegalBlockSizeException;

class CipherPayload {
    public byte     version     = 0;
    public byte[]   wrappedKey  = null;
    public byte[]   iv          = null;
    public byte[]   cipherText  = null;

    public CipherPayload(byte version) {
        this.version = version;
    }

    public CipherPayload(byte[] content) {
        int cipherParamsUsedBufferSize;
        int offset;

        try {
            version = content[0];
            switch (version) {
            case 1:
                // min count of cipher params
                cipherParamsUsedBufferSize = 257;
                // At least 258 bytes are required, so that the IV-length byte at index 257 exists.
                if (content.length <= cipherParamsUsedBufferSize) {
                    throw new IllegalArgumentException("Content is to short");
                }

                // key is fix 256 byte count
                wrappedKey = new byte[256];
                System.arraycopy(content, 1, wrappedKey, 0, 256);

                // The IV length is read from a single unsigned byte that directly follows the
                // wrapped key.
                iv = new byte[content[257] & 0xff];
                System.arraycopy(content, 258, iv, 0, iv.length);

                // For example, a 16-byte IV makes the header 257 + 1 + 16 = 274 bytes, so 300
                // bytes of content leave 26 bytes of cipher text.
                cipherParamsUsedBufferSize = cipherParamsUsedBufferSize + 1 /* iv length */ + iv.length;

                cipherText = new byte[content.length - cipherParamsUsedBufferSize];
                offset = 1 /* version */ + 256 /* wrapped key */ + 1 /* iv length */ + iv.length;
                System.arraycopy(content, offset, cipherText, 0, cipherText.length);
                break;

            default:
                throw new IllegalArgumentException("Invalid content version");
            }

        } catch (ArrayIndexOutOfBoundsException e) {
            // Reads past the end of a short array are mapped to the same exception type as the
            // other format errors.
            throw new IllegalArgumentException("Content is corrupted");
        }
    }

    /**
     * Returns null for any version other than 1. For version 1, wrappedKey, iv and cipherText must
     * all be set.
     */
    public byte[] serialize() throws IllegalBlockSizeException {
        byte[] content = null;
        int cipherParamsUsedBufferSize;
        int offset;

        switch (version) {
        case 1:
            // calc min count of cipher params
            cipherParamsUsedBufferSize = 1 /* version */ + wrappedKey.length + 1 /* iv-length (8 bit allowed) */ + iv.length;

            content  = new byte[cipherParamsUsedBufferSize + cipherText.length];
            offset = 0;

            // set version
            content[offset++] = version;

            // set encrypted key
            System.arraycopy(wrappedKey, 0, content, offset, wrappedKey.length);
            offset += wrappedKey.length;

            // set iv
            if (iv.length > 255) {
              throw new IllegalBlockSizeException("Cipher params must not be larger than 255");
            }

            // The cast keeps only the low 8 bits, so lengths from 128 to 255 are stored as
            // negative bytes; the parser reads them back with & 0xff.
            content[offset++] = (byte) iv.length;
            System.arraycopy(iv, 0, content, offset, iv.length);
            offset += iv.length;

            // set encrypted data
            System.arraycopy(cipherText, 0, content, offset, cipherText.length);
            break;
        default:
            break;
        }

        return content;
    }

}
