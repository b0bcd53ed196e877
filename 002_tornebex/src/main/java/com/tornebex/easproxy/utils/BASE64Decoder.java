/*
 * Strips all whitespace from Base64 text, decodes it with Base64Coder, and reports any
 * RuntimeException from decoding as an IOException.
 */
package com.tornebex.easproxy.utils;

import java.io.IOException;

public class BASE64Decoder {


  public byte[] decodeBuffer(String base64String) throws IOException {
    String line = null;
    try {
      line = base64String.replaceAll("\\s", "");
      return Base64Coder.decode(line);
    } catch (RuntimeException re) {
      // Covers the IllegalArgumentException that Base64Coder.decode throws when the stripped
      // length is not a multiple of 4.
      throw new IOException("could not decode Base64 characters");
    }
  }
}
