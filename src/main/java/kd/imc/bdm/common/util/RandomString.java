/*
 * Makes random strings from a fixed alphabet using one shared SecureRandom.
 */
package kd.imc.bdm.common.util;

import java.security.SecureRandom;

/**
 * Random strings, e.g. for check codes and serial numbers.
 */
public class RandomString {

    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
    /**
     * This one instance serves all calls and threads.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random string of the length: digits only when numeric, else digits and letters (upper-case
     * letters when upperCase).
     */
    public static String nextString(int length, boolean numeric, boolean upperCase) {
        String letters = upperCase ? LETTERS.toUpperCase() : LETTERS;
        // The alphabet is 10 chars when numeric, else 36. upperCase has no effect when numeric.
        String chars = numeric ? DIGITS : DIGITS + letters;
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each char is drawn uniformly from the alphabet. Length 0 gives "", and a negative
            // length fails in the StringBuilder constructor.
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
