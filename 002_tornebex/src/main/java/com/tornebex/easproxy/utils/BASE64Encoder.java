/*
 * Turns bytes into a Base64 String through Base64Coder; both methods give the same output with no
 * line breaks.
 */
package com.tornebex.easproxy.utils;

public class BASE64Encoder {


  public String encode(byte[] data){
    return new String(Base64Coder.encode(data));
  }

  public String encodeBuffer(byte[] buffer) {
    return new String(Base64Coder.encode(buffer));
  }
}
