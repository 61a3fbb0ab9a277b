/*
 * Measures text by its GBK byte count rather than its character count, and cuts it to a byte limit
 * without splitting a character.
 */
package kd.imc.bdm.common.util;

import java.nio.charset.Charset;

/**
 * Lengths of text as the tax systems count them: bytes in GBK, so a Chinese character counts 2.
 */
public class GBKUtils {

    private static final Charset GBK = Charset.forName("GBK");

    public static int getGBKLength(String text) {
        // null counts as 0; an ASCII character counts 1.
        return text == null ? 0 : text.getBytes(GBK).length;
    }

    /** The longest start of the text that takes at most maxLength GBK bytes; a character is never split. */
    public static String cutGBKString(String text, int maxLength) {
        // Text that already fits, and null, come back unchanged.
        if (text == null || getGBKLength(text) <= maxLength) {
            return text;
        }
        int length = 0;
        int end = 0;
        while (end < text.length()) {
            // Steps by code point, so a surrogate pair is measured and kept as one character.
            int next = text.offsetByCodePoints(end, 1);
            length += getGBKLength(text.substring(end, next));
            // E.g. "ab中文" with maxLength 4: the running count goes 1, 2, 4, 6; 6 exceeds 4, so
            // "ab中" is returned.
            if (length > maxLength) {
                break;
            }
            end = next;
        }
        return text.substring(0, end);
    }
}
