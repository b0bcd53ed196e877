package com.tornebex.easproxy.utils;

import java.io.IOException;

public class Base64Coder {

  // Mapping table from 6-bit nibbles to Base64 characters.
  private static char[] base64Chars =
      "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
          .toCharArray();


  /**
   * Encodes a string into Base64 format.
   * No blanks or line breaks are inserted.
   * @param s  a String to be encoded.
   * @return   A String with the Base64 encoded data.
   */
  public static String encodeString(String s) {
    return new String(encode(s.getBytes()));
  }

  /**
   * Encodes a byte array into Base64 format.
   * No blanks or line breaks are inserted in the output.
   * @param in  an array containing the data bytes to be encoded.
   * @return    A character array with the Base64 encoded data.
   */
  public static char[] encode(byte[] in) {
    return encode(in, in.length);
  }

  /**
   * Encodes a byte array into Base64 format.
   * No blanks or line breaks are inserted in the output.
   * @param in      a byte array containing the data bytes to be encoded.
   * @param iLen    number of bytes to process in <code>in</code>.
   * @return        A character array with the Base64 encoded data.
   */
  public static char[] encode(byte[] in, int iLen) {

    // ---- Do the work
    int cbCopySize = 0;
    int dataLength = iLen;

    int inOffset = 0;
    int outOffset = 0;
    int outLength = 0;
    int dataOffset = 0;

    // Every 3 input bytes become 4 chars, and a partial group rounds up to 4; e.g. 5 bytes: 5 % 3
    // = 2, 3 / 3 * 4 = 4, plus 4 gives 8.
    int iMod = dataLength % 3;
    outLength = (dataLength - iMod) / 3 * 4;

    if (iMod != 0) // then we need to add 4 more bytes (rounding up)
      outLength += 4;

    char[] out = new char[outLength];

    // Loops on remaining output rather than input, so each pass emits exactly one 4-char group.
    while (outLength > 0) {
      int i0 = in[dataOffset++];
      // Java bytes are signed; adding 256 maps -128..-1 to 128..255 before shifting.
      if (i0 < 0) i0 += 256;
      dataLength--;
      int i1 = (i0 & 0x03) << 4;
      i0 = i0 >>> 2;
      // 64 indexes '=' in base64Chars, so missing input bytes become padding.
      int i2 = 64;
      int i3 = 64;

      inOffset++;

      // --- More data from input?
      if (dataLength > 0) {
        int v = in[dataOffset++];
        if (v < 0) v += 256;
        dataLength--;  // --- Input length count, data input consumed
        i1 += v >>> 4; // use the 1st 4 bits from next 8 bits of input data
        i2 = (v & 0x0f) << 2;

        inOffset++;

        // --- Still more data from input?
        if (dataLength > 0) {
          v = in[dataOffset++];
          if (v < 0) v += 256;
          dataLength--; // --- Input length count, data input consumed
          i2 += (v & 0xc0) >>> 6; // use the 1st 2 bits of next 8 bits of input data
          i3 = v & 0x3f;

          inOffset++;
        }//if dl
      }//if dl

      // - Append the four encoding chars
      out[outOffset + 0] = base64Chars[i0];
      out[outOffset + 1] = base64Chars[i1];
      out[outOffset + 2] = base64Chars[i2];
      out[outOffset + 3] = base64Chars[i3];
      cbCopySize += 4;
      outLength -= 4;
      outOffset += 4;
    } // while

    return out;
  }

  /**
   * Decodes a Base64 string into a string.
   *
   * @param s String to decode
   */
  public static String decodeString(String s) throws IOException {
    return new String(decode(s));
  }

  /**
   * Method decode
   *
   * @param str String to decode
   */
  public static byte[] decode(String str) throws IOException {
    return decode(str.toCharArray());
  }

  /**
   * Method decode
   *
   * @param in char array to decode
   */

  public static byte[] decode(char[] in) throws IOException {
    int iLen = in.length;

    if ((iLen % 4) != 0) { // string must be a multiple of 4
      throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
    }

    // Assumes at most two trailing '=' characters; e.g. "QQ==" gives 4 * 3 / 4 = 3, minus 2 = 1
    // byte.
    int oLen = (iLen * 3) / 4;

    if (iLen > 0 && in[iLen - 1] == '=') oLen--;
    // Only reached when iLen is at least 4, because iLen is a multiple of 4, so iLen - 2 stays in
    // range.
    if (iLen > 0 && in[iLen - 2] == '=') oLen--;

    byte[] out = new byte[oLen];
    int inOffset = 0;
    int outOffset = 0;
    int dataLength = iLen;

    int dataCopied = 0;

    int i0 = 0;
    int i1 = 0;
    int i2 = 0;
    int i3 = 0;

    while (dataLength > inOffset) {
      // ---- Grab the next 4 chars from the input
      i0 = nextBase64Char(in[inOffset++]);  // Input Char 0
      i1 = nextBase64Char(in[inOffset++]);  // Input Char 1
      i2 = nextBase64Char(in[inOffset++]);  // Input Char 2
      i3 = nextBase64Char(in[inOffset++]);  // Input Char 3

      // The -1 from nextBase64Char marks a char outside the alphabet.
      if (i0 < 0 || i1 < 0 || i2 < 0 || i3 < 0) { // one of the chars not in Base64
        throw new IOException("Base64 Input contains invalid characters.");
      }


      // - Process the next output; need at least one byte
      //   (if present watch for '=' padding char)
      if (oLen <= 2 && i3 != 64 || oLen <= 1 && i2 != 64) break;  // There should have been a padding char!


      // The cast keeps the low 8 bits, dropping the high bits that the shift of i0 carries.
      out[outOffset++] = (byte) ((i0 << 2) + (i1 >>> 4));
      dataCopied++;

      oLen--;

      if (i2 != 64) { // more data to process
        out[outOffset++] = (byte) (((i1 & 0x0f) << 4) + (i2 >>> 2));
        dataCopied++;

        oLen--;
        if (i3 != 64) { // more data to process

          out[outOffset++] = (byte) (((i2 & 0x03) << 6) + i3);
          dataCopied++;

          oLen--;
        }
      }
    }//while

    return out;
  }


  /**
   * Obtain the size of the Base64 encoding of data of the given size
   *
   * @param realDataSize Size of the real data, without Base64 encoding
   * @return Size of the Base64 encoded string
   */
  public static long encodedSize(long realDataSize) {
    long encodedSize = 0;
    // Uses the same rounding as encode, so it gives the exact length of encode's output; e.g. 10
    // bytes gives 16.
    long mod = realDataSize % 3;

    encodedSize = (realDataSize - mod) / 3 * 4;

    if (mod != 0)
      encodedSize += 4; // we need to round up

    return encodedSize;
  }

  /**
   * Returns 0..63 for alphabet chars, 64 for '=', and -1 for anything else.
   */
  private static int nextBase64Char(char bData) {

    int r = -1; // should be out of valid range

    if (bData >= '0' && bData <= '9') {
      r = (bData - 0x30) + 52;
    } else {
      if (bData >= 'A' && bData <= 'Z') {
        r = bData - 0x41;
      } else {
        if (bData >= 'a' && bData <= 'z') {
          r = (bData - 0x61) + 26;
        } else {
          if (bData == '/') {
            r = 63;
          } else {
            if (bData == '+') {
              r = 62;
            } else {
              if (bData == '=') // value used for "stuffing bytes
                r = 64;
            }
          }
        }
      }
    }

    return r;
  }
}
