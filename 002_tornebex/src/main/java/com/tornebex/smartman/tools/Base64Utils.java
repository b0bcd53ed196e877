package com.tornebex.smartman.tools;

public class Base64Utils
{
    /**
     * Size of the padded Base64 text for realSize bytes. For example, 10 bytes give mod 1, so 3*4
     * + 4 = 16 characters. Line breaks are not counted.
     */
    public static long encodedSize(long realSize)
    {
        long mod = realSize % 3;
        long encodedSize = ((realSize - mod) / 3) * 4;
        if (mod != 0)
        {
            // remaining 1 or 2 bytes are padded with = to a complete block of 4 chars
            encodedSize += 4;
        }
        return encodedSize;
    }
}
