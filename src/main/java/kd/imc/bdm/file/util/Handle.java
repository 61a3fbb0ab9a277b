/*
 * Tests values for emptiness by their text form: null, an empty string and blanks are empty, while
 * 0 or false are not, since their text is not blank.
 */
package kd.imc.bdm.file.util;

/**
 * Emptiness of values written to invoice files.
 */
public class Handle {

    /** Null, or a text of blanks only. */
    public static boolean isEmpty(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }
}
