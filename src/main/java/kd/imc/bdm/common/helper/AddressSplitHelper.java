/*
 * Splits a combined text with one of two regular expressions. The first group is taken as the name
 * or address and the second as the trailing number. If the text does not match, or nothing
 * precedes the number, the whole trimmed text is returned with "" as the second part.
 */
package kd.imc.bdm.common.helper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Splits a party's combined fields: "address phone" into address and phone, "bank account" into
 * bank name and account number. The phone or account is the trailing run of digits (with "-", "+"
 * and brackets for a phone); without one the whole text is the first part and the second is "".
 */
public class AddressSplitHelper {

    /**
     * The phone part is an optional "+", "(" or full-width "（", then a digit, at least five
     * digits, brackets or hyphens, and a final digit, so it is at least seven characters long. The
     * lazy first group gives the phone the longest trailing run that fits, \s* drops the
     * separating spaces, and DOTALL lets the address span line breaks.
     */
    private static final Pattern ADDRESS_TEL = Pattern.compile("^(.*?)\\s*([+(（]?[0-9][0-9()（）\\-]{5,}[0-9])$", Pattern.DOTALL);

    /**
     * The account part is digits that may contain spaces or hyphens, starting and ending with a
     * digit, so at least two characters long.
     */
    private static final Pattern BANK_ACCOUNT = Pattern.compile("^(.*?)\\s*([0-9][0-9 \\-]*[0-9])$", Pattern.DOTALL);

    /** E.g. "深圳市南山区科技园1号 0755-86001234" gives ("深圳市南山区科技园1号", "0755-86001234"). */
    public static Pair<String, String> splitAddressAndTel(String addressAndTel) {
        return split(ADDRESS_TEL, addressAndTel);
    }

    /** E.g. "招商银行深圳分行 755912345610001" gives ("招商银行深圳分行", "755912345610001"). */
    public static Pair<String, String> splitBankAndName(String bankAndAccount) {
        return split(BANK_ACCOUNT, bankAndAccount);
    }

    private static Pair<String, String> split(Pattern pattern, String text) {
        // A null input becomes "" here, so callers always get a Pair. Such input ends as ("", "")
        // because "" cannot match either pattern.
        String value = StringUtils.trimToEmpty(text);
        Matcher m = pattern.matcher(value);
        // An empty first group means the text is only a number. For example, "0755-86001234" alone
        // is returned as ("0755-86001234", "") rather than as an empty address with a phone.
        if (m.matches() && !m.group(1).isEmpty()) {
            return Pair.of(m.group(1).trim(), m.group(2));
        }
        return Pair.of(value, "");
    }
}
