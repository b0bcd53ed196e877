package com.tornebex.smartman.oma.dm.security;

import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.security.SecureRandom;
import java.util.Random;

/**
 * <p>
 * This class offers functionality to generate and encode nonces. The system
 * time in milliseconds is mixed into the seed by default.
 * 
 */
public class NonceGenerator
{
	/**
	 * Overwritten in place by each generate call, so earlier returned arrays change too.
	 */
	private byte[] current;
	private Random rand;
	private BASE64Encoder encoder;

	public NonceGenerator()
	{
		this(System.currentTimeMillis());
	}

	public NonceGenerator(long seed)
	{
		rand = new SecureRandom();
		// On SecureRandom, setSeed adds to the internal seed rather than replacing it.
		rand.setSeed(seed);
		encoder = new BASE64Encoder();
		generate();
	}

	/**
	 * Returns the next nonce as byte array
	 */
	public byte[] next()
	{
		generate();
		return current;
	}

	/**
	 * Returns the next nonce base64 encoded
	 */
	public String nextAsBase64()
	{
		next();
		return currentAsBase64();
	}

	/**
	 * Returns the current nonce as byte array
	 */
	public byte[] current()
	{
		return current;
	}

	public String currentAsBase64()
	{
		return encoder.encode(current);
	}

	/**
	 * Generates a new nonce consisting of ASCII letters and digits
	 */
	protected void generate()
	{
		// Any length other than 8 causes a fresh 16-byte array, so nonces here are always 16
		// bytes.
		if(current == null || current.length != 8)
		{
			current = new byte[16];
		}

		for(int i = 0; i < current.length; i++)
		{
			byte bt;

			do
			{
				bt = (byte)rand.nextInt(256);
			}
			while((bt < 48 || bt > 57) && (bt < 65 || bt > 90) && (bt < 97 || bt > 122));

			current[i] = bt;
		}
	}

}
