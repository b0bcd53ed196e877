/*
 * Produces random nonces made only of ASCII letters and digits from a SecureRandom, and keeps the
 * latest one in a field so it can be read back raw or as Base64. Both constructors create a first
 * nonce, so current() has a value right after construction; next() and nextAsBase64() make a new
 * one and then return it.
 */
package com.tornebex.smartman.communication.xml.security;

import com.tornebex.smartman.tools.base64.BASE64Encoder;

import java.security.SecureRandom;
import java.util.Random;

public class NonceGenerator
{
    private byte[] current;
    private BASE64Encoder encoder;
    private Random rand;

    public NonceGenerator()
    {
        this.rand = new SecureRandom();
        this.encoder = new BASE64Encoder();
        this.generate();
    }

    public NonceGenerator(long seed)
    {
        SecureRandom secureRandom = new SecureRandom();
        // Drawing a byte before setSeed makes the generator seed itself first, so the given seed
        // is mixed into that state rather than being its only source.
        secureRandom.nextBytes(new byte[1]);
        secureRandom.setSeed(seed);
        this.rand = secureRandom;
        this.encoder = new BASE64Encoder();
        this.generate();
    }

    public byte[] next()
    {
        generate();
        return this.current;
    }

    public String nextAsBase64()
    {
        next();
        return currentAsBase64();
    }

    public byte[] current()
    {
        return this.current;
    }

    public String currentAsBase64()
    {
        return this.encoder.encode(this.current);
    }

    protected void generate()
    {
        byte b;

        if (this.current == null || this.current.length != 8)
        {
            this.current = new byte[16];
        }

        for (int i = 0; i < this.current.length; i++)
        {
            do
            {
                // Each draw is repeated until it falls in 48-57, 65-90 or 97-122; values 128-255
                // become negative in the cast and are always rejected.
                b = (byte) this.rand.nextInt(256);

                // only ASCII digits and letters are accepted
                if ((b >= 48 && b <= 57) || (b >= 65 && b <= 90)
                    || (b >= 97 && b <= 122))
                {
                    break;
                }
            } while (true);

            this.current[i] = b;
        }
    }
}
