/*
 * Two separate tools: static SHA-256 hashing into lower-case hex, and an instance that encrypts
 * text with a service's RSA public key. getCipher parses the key, sets up a PKCS#1 v1.5 cipher and
 * derives the largest plain chunk one RSA block can take, which encrypt then uses to cut text of
 * any length.
 */
package com.veldano.apponsor.client.lib.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * One-way hashes for ids and cached states, and RSA encryption of profile attributes.
 */
public final class CryptoUtils {

    private final Cipher cipher;
    private final int blockSize;

    private CryptoUtils(Cipher cipher, int blockSize) {
        this.cipher = cipher;
        this.blockSize = blockSize;
    }

    /**
     * SHA-256 of the UTF-8 text, as lower-case hex.
     */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // A negative byte is formatted as its unsigned value, so each byte gives exactly
                // two digits and the result is always 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String stateHash(String apponsorHash, String stateName) {
        // Joining with '#' gives one hash per pair of hash and state name.
        return hash(apponsorHash + "#" + stateName);
    }

    /**
     * An RSA cipher for the Base64 X.509 public key.
     */
    public static CryptoUtils getCipher(String publicKey) throws Exception {
        RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes 11 bytes of each block: a 2048-bit key has a 256-byte block
        // and so 245 plain bytes per chunk.
        return new CryptoUtils(cipher, (key.getModulus().bitLength() + 7) / 8 - 11);
    }

    /**
     * Encrypts the UTF-8 text in chunks of one RSA block each and gives the joined cipher blocks in
     * Base64, so text of any length fits.
     */
    public String encrypt(String text) throws Exception {
        byte[] plain = text.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each chunk is its own doFinal, so 500 bytes become chunks of 245, 245 and 10 and three
        // 256-byte cipher blocks; empty text gives an empty string.
        for (int i = 0; i < plain.length; i += blockSize) {
            out.write(cipher.doFinal(plain, i, Math.min(blockSize, plain.length - i)));
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
