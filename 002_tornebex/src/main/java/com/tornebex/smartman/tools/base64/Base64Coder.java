/*
 * Converts between bytes and standard Base64 text with '=' padding and no line breaks. The
 * char-array encoder and decoder do the bit work, and the string variants convert with the
 * platform default charset and delegate to them. Both directions use 64 as the padding code: the
 * encoder indexes base64Chars[64], which is '=', and nextBase64Char maps '=' back to 64, so the
 * decoder knows how many bytes a final quartet carries. encodedSize predicts the encoder's output
 * length without encoding.
 */
package com.tornebex.smartman.tools.base64;

import java.io.IOException;

public class Base64Coder {

    // Mapping table from 6-bit nibbles to Base64 characters.
    private static char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    // Encodes a string into its Base64 representation.
    public static String encodeString(final String s) {
        // getBytes() uses the platform default charset, so the result depends on the JVM's
        // encoding.
        return new String(encode(s.getBytes()));
    }

    // Encodes a byte array into Base64 format.
    // No blanks or line breaks are inserted.
    public static char[] encode(final byte[] in) {
        return encode(in, in.length);
    }

    /**
     * Encode the first dataLength bytes of a byte array into Base64. No blanks or line breaks are inserted.
     */
    public static char[] encode(final byte[] in, final int dataLength) {

        int byt;
        int cbCopySize = 0;
        int dataToProcess = dataLength;
        int offset = 0;
        int dataOffset = 0;
        int targetOffset = 0;

        final int iMod = dataLength % 3;
        // Each full 3-byte group gives 4 chars, and a 1- or 2-byte remainder gives one more padded
        // quartet; e.g. 5 bytes: iMod=2, (5-2)/3*4+4 = 8 chars.
        final int iDataLen = (dataLength - iMod) / 3 * 4 + (iMod != 0 ? 4 : 0);
        int outLength = iDataLen;

        final char[] out = new char[iDataLen];

        // Each pass writes one quartet, and outLength counts down to zero, so the loop reads
        // ceil(dataLength/3) groups from in.
        while (outLength > 0) {
            byt = in[dataOffset++];
            if (byt < 0) {
                // Java bytes are signed; adding 256 gives the unsigned value 0..255, so the shifts
                // below carry no sign bits.
                byt += 256;
            }
            dataToProcess--;

            int sextet0 = byt >>> 2;
            int sextet1 = (byt & 0x3) << 4;
            // Sextets left at 64 pick '=' from the table and pad the quartet when the input runs
            // out; e.g. the single byte 0x4D gives sextets 19, 16, 64, 64, which is "TQ==".
            int sextet2 = 64;
            int sextet3 = 64;

            offset++;
            if (dataToProcess > 0) {
                byt = in[dataOffset++];
                if (byt < 0) {
                    byt += 256;
                }
                dataToProcess--;

                sextet1 += byt >>> 4;
                sextet2 = (byt & 0xf) << 2;

                offset++;

                if (dataToProcess > 0) {
                    byt = in[dataOffset++];
                    if (byt < 0) {
                        byt += 256;
                    }
                    dataToProcess--;

                    sextet2 += (byt & 0xc0) >>> 6;
                    sextet3 = byt & 0x3f;

                    offset++;
                }
            }

            out[targetOffset + 0] = base64Chars[sextet0];
            out[targetOffset + 1] = base64Chars[sextet1];
            out[targetOffset + 2] = base64Chars[sextet2];
            out[targetOffset + 3] = base64Chars[sextet3];

            cbCopySize += 4;
            outLength -= 4;
            targetOffset += 4;
        }

        return out;
    }

    // Decodes a string from Base64 format.
    public static String decodeString(final String s) throws IOException {
        return new String(decode(s));
    }

    // Decodes a byte array from Base64 format.
    public static byte[] decode(final String s) throws IOException {
        return decode(s.toCharArray());
    }

    // Decodes a byte array from Base64 format.
    public static byte[] decode(final char[] in) throws IOException {

        int iLen = in.length;

        if (iLen % 4 != 0) {
            throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
        }

        // Three bytes per quartet, minus one per trailing '='; e.g. "TQ==" gives 4*3/4 - 2 = 1
        // byte.
        int oLen = iLen * 3 / 4;

        if (in[iLen - 1] == '=') {
            oLen--;
        }
        if (in[iLen - 2] == '=') {
            oLen--;
        }

        final byte[] out = new byte[oLen];

        int inOffset = 0;

        int offset = 0;
        int dataCopied = 0;

        int sextet0 = 0;
        int sextet1 = 0;
        int sextet2 = 0;
        int sextet3 = 0;

        while (iLen > inOffset) {
            sextet0 = nextBase64Char(in[inOffset++]);
            sextet1 = nextBase64Char(in[inOffset++]);
            sextet2 = nextBase64Char(in[inOffset++]);
            sextet3 = nextBase64Char(in[inOffset++]);

            // nextBase64Char returns -1 for any character outside the alphabet and '=', so one bad
            // character fails the whole decode.
            if (sextet0 < 0 || sextet1 < 0 || sextet2 < 0 || sextet3 < 0) {
                throw new IOException("Base64 Input contains invalid characters.");
            }

            // oLen now counts the bytes still to write; when it is too small for a quartet whose
            // third or fourth char is not padding, decoding stops here instead of writing past the
            // end of out.
            if (oLen <= 2 && sextet3 != 64 || oLen <= 1 && sextet2 != 64) {
                break;
            }

            out[offset++] = (byte) ((sextet0 << 2) + (sextet1 >>> 4));
            dataCopied++;
            oLen--;
            // A padding sextet of 64 ends the quartet early: "TQ==" writes only (19<<2)+(16>>>4) =
            // 77, the byte 0x4D.
            if (sextet2 != 64) {
                out[offset++] = (byte) (((sextet1 & 0xf) << 4) + (sextet2 >>> 2));
                dataCopied++;
                oLen--;
                if (sextet3 != 64) {
                    out[offset++] = (byte) (((sextet2 & 3) << 6) + sextet3);
                    dataCopied++;
                    oLen--;
                }
            }
        }
        return out;
    }

    /**
     * Uses the same length formula as encode; e.g. 10 bytes: mod 1, 9/3*4 = 12, plus 4 = 16 chars.
     */
    public static long encodedSize(final long realSize) {

        final long mod = realSize % 3;
        long encodedSize = realSize - mod;
        encodedSize = encodedSize / 3 * 4;

        if (mod != 0) {
            encodedSize += 4;
        }
        return encodedSize;
    }

    // Translates the specified character, which is assumed to be in the
    // "Base 64 Alphabet" into its equivalent 6-bit positive integer.
    private static int nextBase64Char(final char bData) {
        // Stays -1 for characters that are neither in the Base64 alphabet nor '='. Digits map to
        // 52..61, upper case to 0..25 and lower case to 26..51.
        int r = -1;

        if (bData >= '0' && bData <= '9') {
            r = bData - '0' + 52;
        }
        else if (bData >= 'A' && bData <= 'Z') {
            r = bData - 'A';
        }
        else if (bData >= 'a' && bData <= 'z') {
            r = bData - 'a' + 26;
        }
        else {
            switch (bData) {
                case '/':
                    r = 63;
                    break;
                case '+':
                    r = 62;
                    break;
                case '=':
                    // Padding gets 64, one past the last real sextet, which matches the '=' at
                    // index 64 of base64Chars.
                    r = 64;
                    break;
            }
        }
        return r;
    }
}
