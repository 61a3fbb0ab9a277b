/*
 * Turns a byte array into lowercase hex text, two digits per byte with the high half first, so n
 * bytes give 2n characters.
 */
package kd.imc.bdm.common.util.declarationbill;

/**
 * Byte arrays as hexadecimal text.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String byte2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift sign-extends negative bytes, and the mask keeps only four bits. For b =
            // -93, b >> 4 is -6, and -6 & 0xF is 10, giving 'a'.
            sb.append(DIGITS[(b >> 4) & 0xF]).append(DIGITS[b & 0xF]);
        }
        return sb.toString();
    }
}
