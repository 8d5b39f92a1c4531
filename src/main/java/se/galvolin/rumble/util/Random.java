package se.galvolin.rumble.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Random numbers for the game (practice seeds, the bot) and the one-way digests the server gets:
 * encoded passwords and the ticket that signs each request.
 */
public class Random {
    private static Random instance;
    private final SecureRandom random = new SecureRandom();

    public static synchronized Random getInstance() {
        if (instance == null) {
            instance = new Random();
        }
        return instance;
    }

    /**
     * Never negative, as callers use it modulo a size to pick an index.
     */
    public long random() {
        return random.nextLong() & Long.MAX_VALUE;
    }

    /**
     * The same text always gives the same result, and the text cannot be read back from it.
     */
    public String encode(String text) {
        return digest(text);
    }

    /**
     * The ticket of a request; session is null before login.
     */
    public String sign(String command, String time, String session, String version) {
        return digest(command + "\n" + time + "\n" + session + "\n" + version);
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
