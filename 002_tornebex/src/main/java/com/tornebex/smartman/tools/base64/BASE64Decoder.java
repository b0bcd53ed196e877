/*
 * Decodes Base64 text through Base64Coder after stripping white space, and returns an empty array
 * for null or empty input.
 */
package com.tornebex.smartman.tools.base64;

import java.io.IOException;

public class BASE64Decoder {

    public byte[] decodeBuffer(String base64String) throws IOException {
        if (base64String == null || base64String.length() == 0) {
            return new byte[0];
        }

        try {
            // Base64Coder.decode rejects white space, so it is removed upfront.
            base64String = base64String.replaceAll("\\s", "");

            return Base64Coder.decode(base64String);
        }
        catch (RuntimeException re) {
            throw new IOException("could not decode Base64 characters");
        }
    }
}
