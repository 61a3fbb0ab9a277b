/*
 * Turns a byte array into upper-case hexadecimal text, e.g. the bytes 0x0A and 0xFF give "0AFF".
 */
package kd.imc.bdm.common.util;

/**
 * Byte encodings.
 */
public class EncrypteUtil {

    /** The bytes as hexadecimal text, two upper-case digits per byte; null gives "". */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xF after the shift drops a negative byte's sign bits: byte -1 gives 15
            // for each half, so "FF".
            hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
        }
        return hex.toString();
    }
}
