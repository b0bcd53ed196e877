package com.tornebex.smartman.oma.ds.security;

import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.security.SecureRandom;
import java.util.Random;

/**
 * generates a random byte sequence (which can be used as a nonce value, for example)
 */
public class NonceGenerator {

	private Random rand;
	
	private BASE64Encoder encoder;
	
	private byte[] current;

	/**
	 * generates a nonce generator whose random source is supplemented with the current time
	 */
	public NonceGenerator() {
		this(System.currentTimeMillis());
	}

	/**
	 * generates a nonce generator whose random source is supplemented with the supplied seed
	 * @param seed additional seed material for the random number generator
	 */
	public NonceGenerator(long seed) {
		rand = new SecureRandom();
		encoder = new BASE64Encoder();
		generate();
		// SecureRandom.setSeed adds to the seed rather than replacing it. The first nonce is drawn
		// before this line, so the seed only affects later nonces.
		rand.setSeed(seed);
	}
	
	/**
	 * generates a new nonce and returns it
	 * @return the currently generated nonce
	 */
	public byte[] next() {
		generate();
		return current;
	}
	
	/**
	 * generates a new nonce and returns its BASE64 representation
	 * @return the base64 representation of the currently generated nonce
	 */
	public String nextAsBase64() {
		next();
		return currentAsBase64();
	}
	
	/**
	 * @return the last generated nonce
	 */
	public byte[] current() {
		return current;
	}
	
	/**
	 * @return the BASE64 representation of the last generated nonce
	 */
	public String currentAsBase64() {
		return encoder.encode(current);
	}
	
	/**
	 * generates a new nonce consisting of alphanumeric ASCII characters only
	 */
	protected void generate() {
		// current is always 16 bytes, never 8, so each call makes a fresh array and arrays
		// returned earlier keep their value.
		if (current == null || current.length != 8) {
			current = new byte[16];
		}
		for (int i = 0; i < current.length; i++) {
			byte bt;
			// Only 0-9, A-Z and a-z are kept, which is 62 of 256 values, so each byte takes about
			// four draws on average.
			do {
				bt = (byte)rand.nextInt(256);
			} while ((bt < (byte)0x30 || bt > (byte)0x39) && (bt < (byte)0x41 || bt > (byte)0x5a) && (bt < (byte)0x61 || bt > (byte)0x7a));
			current[i] = bt;
		}
	}
	
}
