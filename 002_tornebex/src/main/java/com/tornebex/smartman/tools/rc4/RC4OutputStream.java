package com.tornebex.smartman.tools.rc4;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encrypts every byte with the given RC4 cipher before it is written to the underlying stream.
 * The cipher's key stream moves on with each byte, so the reader has to decrypt from the start
 * with a freshly keyed instance.
 */
public class RC4OutputStream extends FilterOutputStream {

    private RC4 cipher;

    public RC4OutputStream(OutputStream out, RC4 cipher) {
        super(out);
        this.cipher = cipher;
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low eight bits of b are encrypted and written, as OutputStream.write(int)
        // requires.
        out.write(cipher.encrypt((byte) b));
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Copied so the caller's array stays unencrypted; only the bytes from off to off + len are
        // encrypted and written.
        byte[] buf = new byte[len];
        System.arraycopy(b, off, buf, 0, len);
        cipher.encrypt(buf);
        out.write(buf);
    }
}
