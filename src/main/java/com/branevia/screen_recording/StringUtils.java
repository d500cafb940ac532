package com.branevia.screen_recording;

public final class StringUtils {
    private StringUtils() {
        // not instantiable
    }

    /**
     * Find the largest index <code>in</code> such that the <code>[0..in]</code> byte sequence is
     * entirely composed of UTF-8 sequences of length at most <code>maxLength</code>.
     *
     * @param utf8 the UTF-8 sequence
     * @param maxLength the maximum length
     * @return the largest acceptable index <code>in</code>
     */
    public static int getUtf8TruncationIndex(byte[] utf8, int maxLength) {
        int len = utf8.length;
        // Input that already fits is returned whole.
        if (len <= maxLength) {
            return len;
        }

        // step back over UTF-8 continuation bytes
        int in = maxLength;
        // Steps back over 10xxxxxx continuation bytes to a lead or ASCII byte, so a character is
        // never split: "ab€" with maxLength 4 gives 2.
        while ((utf8[in] & 0x80) != 0 && (utf8[in] & 0xC0) != 0xC0) {
            in--;
        }

        return in;
    }
}
