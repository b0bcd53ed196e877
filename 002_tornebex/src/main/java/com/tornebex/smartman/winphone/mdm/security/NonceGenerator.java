package com.tornebex.smartman.winphone.mdm.security;

import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.security.SecureRandom;
import java.util.Random;

/**
 * This class generates new nonces of printable 7-bit ascii characters.
 *
 */
public class NonceGenerator {

    /**
     * Every nonce byte is drawn from this generator and filtered in generate().
     */
    private Random rand;
    private BASE64Encoder encoder;
    private byte[] current;

    /**
     * Create a new Nonce generator backed by a self-seeded SecureRandom.
     */
    public NonceGenerator() {
        rand = new SecureRandom();
        encoder = new BASE64Encoder();
        generate();
    }

    /**
     * Create a new nonce generator that mixes the given seed into the
     * PRNG.
     *
     * @param seed The seed to use for random generation.
     */
    public NonceGenerator(final long seed) {
        // Runs the default constructor first so the SecureRandom exists. The seed is then mixed in
        // and a fresh nonce replaces the one built before seeding.
        this();
        rand.setSeed(seed);
        generate();
    }

    /**
     * Generate a new byte-array nonce.
     *
     * @return new nonce
     */
    public byte[] next() {
        // The returned array is the generator's own current buffer, so later calls to current()
        // see the same bytes.
        generate();
        return current;
    }

    /**
     * Generate a new nonce as base64 string.
     *
     * @return new nonce in base64 format
     */
    public String nextAsBase64() {
        this.next();
        return this.currentAsBase64();
    }

    /**
     * The current nonce without calculating a next one.
     *
     * @return the current nonce
     */
    public byte[] current() {
        return current;
    }

    /**
     * The current nonce in base64 encoding without generating a new nonce.
     *
     * @return the current nonce in base64 encoding.
     */
    public String currentAsBase64() {
        return encoder.encode(current);
    }

    /**
     * Generate a nonce of length 16 from alphanumeric ascii characters.
     */
    protected void generate() {
        // A 16-byte array never has length 8, so each call allocates a new array and earlier
        // returned nonces are not overwritten.
        if (current == null || current.length != 8) {
            current = new byte[16];
        }

        for (int i = 0; i < current.length; i++) {
            byte bt;
            // Draws bytes until one is an ASCII letter or digit. This keeps every one of the 62
            // characters equally likely, at the cost of about four draws per byte.
            while (true) {
                bt = (byte) rand.nextInt(256);
                if ((bt >= '0' && bt <= '9') || (bt >= 'A' && bt <= 'Z') || (bt >= 'a' && bt <= 'z')) {
                    break;
                }
            }

            current[i] = bt;
        }
    }

}
