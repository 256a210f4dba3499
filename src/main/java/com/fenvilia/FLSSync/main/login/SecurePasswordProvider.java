/*
 * Hashes passwords with PBKDF2-HMAC-SHA1 (10000 iterations, 256-bit key) and checks them. getSalt
 * makes a random alphanumeric key, and generateSecurePassword hashes the password with that key's
 * bytes and Base64-encodes the 32-byte result. verifyUserPassword rehashes the candidate the same
 * way before comparing.
 */
package com.fenvilia.FLSSync.main.login;

import com.google.common.io.BaseEncoding;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SecurePasswordProvider {

    private static final Random RANDOM = new SecureRandom();

    private static final int ITERATIONS = 10000;

    private static final int KEY_LENGTH = 256;

    /**
     * 62 characters, so each salt character carries about 5.95 bits.
     */
    private static final String ALPHABET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

    /**
     * Prints a sample key and hash pair built the same way the app builds them.
     */
    public static void main(String[] args) {
        String key = getSalt(30);
        String password = generateSecurePassword("YOUR_PASSWORD", key);
        System.out.println("key: " + key);
        System.out.println("password: " + password);
    }

    /**
     * Each of the n characters is drawn independently and uniformly; getSalt(30) returns 30
     * characters.
     */
    public static String getSalt(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++)
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        return new String(sb);
    }

    public static byte[] hash(char[] password, byte[] salt) {
        PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, KEY_LENGTH);
        // PBEKeySpec keeps its own copy of the password, so wiping the caller's array here does
        // not affect the hash.
        Arrays.fill(password, Character.MIN_VALUE);
        try {
            SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            return skf.generateSecret(spec).getEncoded();
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            throw new AssertionError("Error while hashing a password: " + e.getMessage(), e);
        } finally {
            spec.clearPassword();
        }
    }

    public static String generateSecurePassword(String password, String key) {
        // 32 bytes encode to 44 Base64 characters, ending in one "=".
        byte[] securePassword = hash(password.toCharArray(), key.getBytes());
        return BaseEncoding.base64().encode(securePassword);
    }

    public static boolean verifyUserPassword(String providedPassword, String securedPassword, String key) {
        boolean passwordMatch;
        String newSecurePassword = providedPassword;
        if (key != null) {
            newSecurePassword = generateSecurePassword(providedPassword, key);
        }
        // A null securedPassword yields false. Without a key, the raw provided text is compared
        // directly, ignoring case.
        passwordMatch = newSecurePassword.equalsIgnoreCase(securedPassword);
        return passwordMatch;
    }

}
