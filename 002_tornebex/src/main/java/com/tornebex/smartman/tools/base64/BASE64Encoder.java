/*
 * Both methods return the same unbroken Base64 text from Base64Coder.encode, with '=' padding and
 * no line breaks.
 */
package com.tornebex.smartman.tools.base64;

public class BASE64Encoder {

    public String encode(final byte[] data) {
        return new String(Base64Coder.encode(data));
    }

    public String encodeBuffer(final byte[] buffer) {
        return new String(Base64Coder.encode(buffer));
    }
}
