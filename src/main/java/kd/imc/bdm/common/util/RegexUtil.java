/*
 * Checks formats against patterns compiled once. Each check returns false for null instead of
 * throwing, except isNsrsbh, where the caller chooses the answer for blank input.
 */
package kd.imc.bdm.common.util;

import java.util.regex.Pattern;

/**
 * Format checks of invoice codes and numbers, e-mail addresses and taxpayer numbers.
 */
public class RegexUtil {

    /**
     * Exactly 10 or 12 digits, e.g. "1234567890" passes and "123456789" fails.
     */
    private static final Pattern INVOICE_CODE = Pattern.compile("^(\\d{10}|\\d{12})$");
    /**
     * Exactly 8 or 20 digits, with nothing else allowed.
     */
    private static final Pattern INVOICE_NO = Pattern.compile("^(\\d{8}|\\d{20})$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * Digits and upper-case letters only, 15, 17, 18 or 20 long. One lower-case letter fails the
     * whole number.
     */
    private static final Pattern NSRSBH = Pattern.compile("^[0-9A-Z]{15}$|^[0-9A-Z]{17}$|^[0-9A-Z]{18}$|^[0-9A-Z]{20}$");

    public static boolean isInvoiceCode(String code) {
        return code != null && INVOICE_CODE.matcher(code).matches();
    }

    public static boolean isInvoiceNo(String no) {
        return no != null && INVOICE_NO.matcher(no).matches();
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** A taxpayer number; where blank is allowed, a blank one passes. */
    public static boolean isNsrsbh(String taxNo, boolean allowBlank) {
        // Whitespace-only counts as blank. A non-blank number is matched without trimming, so
        // surrounding spaces make it fail.
        if (taxNo == null || taxNo.trim().isEmpty()) {
            return allowBlank;
        }
        return NSRSBH.matcher(taxNo).matches();
    }
}
