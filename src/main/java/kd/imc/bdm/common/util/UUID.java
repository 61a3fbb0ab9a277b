/*
 * Makes identifiers: random hex ids from java.util.UUID and batch numbers built from the time.
 */
package kd.imc.bdm.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Identifiers for order and batch numbers.
 */
public class UUID {

    /** A random id of 32 hex characters. */
    public static String randomUUID() {
        // Removing the four dashes from the 36-char form leaves 32 chars.
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    /** A new unique id, as used for order numbers. */
    public static String next() {
        return randomUUID();
    }

    /** A batch number: the time to the millisecond and three random digits. */
    public static String getBatchNumber() {
        // The result is 20 digits: 17 for the time and 3 random, zero-padded so 7 gives "007". A
        // new SimpleDateFormat on each call keeps formatter state out of the class.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + String.format("%03d", ThreadLocalRandom.current().nextInt(1000));
    }
}
