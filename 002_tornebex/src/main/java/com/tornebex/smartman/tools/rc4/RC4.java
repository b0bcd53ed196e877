/*
 * Holds RC4 cipher state. setKey fills the 256-entry permutation m_Bucket from the key and resets
 * the indexes m_x and m_y. Every encrypt call then advances that shared state, so successive calls
 * continue one keystream. Because output is input XOR keystream, decrypt is the same operation,
 * and it recovers data only when run from the same state, e.g. a fresh instance with the same key
 * fed the same byte count.
 */
package com.tornebex.smartman.tools.rc4;

public class RC4 {

    private int m_x = 0;
    private int m_y = 0;

    private int[] m_Bucket = new int[256];

    public RC4() {
    }

    public RC4(byte key[]) {
        this();
        setKey(key);
    }

    public void setKey(byte key[]) {

        int keydata[] = new int[key.length];

        int i;

        for (i = 0; i < key.length; i++) {
            // Key bytes are signed; adding 256 maps them to 0..255 for the index arithmetic.
            if (key[i] < 0) {
                keydata[i] = key[i] + 256;
            }
            else {
                keydata[i] = key[i];
            }
        }

        m_x = 0;
        m_y = 0;

        for (i = 0; i < 256; i++) {
            m_Bucket[i] = i;
        }

        int j = 0;
        int k = 0;
        int bucketValue = 0;

        for (i = 0; i < 256; i++) {
            bucketValue = m_Bucket[i];

            j = (j + bucketValue + keydata[k]) % 256;
            m_Bucket[i] = m_Bucket[j];
            m_Bucket[j] = bucketValue;

            k++;
            // Wraps the key index, so a key shorter than 256 bytes repeats.
            if (k >= keydata.length) {
                k = 0;
            }
        }
    }

    public byte encrypt(byte bt) {

        int x = m_x;
        int y = m_y;

        x = (x + 1) % 256;
        int swapA = m_Bucket[x];
        y = (y + swapA) % 256;

        // swap
        int swapB;
        m_Bucket[x] = swapB = m_Bucket[y];
        m_Bucket[y] = swapA;

        bt = (byte) (bt ^ m_Bucket[(swapA + swapB) % 256]);

        m_x = x;
        m_y = y;

        return bt;
    }

    public void encrypt(byte[] buf) {

        int x = m_x;
        int y = m_y;

        for (int i = 0; i < buf.length; i++) {
            x = (x + 1) % 256;
            int swapA = m_Bucket[x];
            y = (y + swapA) % 256;

            // swap
            int swapB;
            m_Bucket[x] = swapB = m_Bucket[y];
            m_Bucket[y] = swapA;

            // encrypt
            buf[i] = (byte) (buf[i] ^ m_Bucket[(swapA + swapB) % 256]);
        }

        m_x = x;
        m_y = y;
    }

    public void decrypt(byte[] buf) {
        encrypt(buf);
    }
}
