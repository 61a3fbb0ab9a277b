/*
 * Checks buyer mobile numbers and identity-card numbers against fixed patterns. On failure it
 * throws a MsgException whose text names the value that failed. The resident identity card check
 * also computes a check character on top of the pattern.
 */
package kd.imc.bdm.common.helper;

import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.imc.bdm.common.message.exception.MsgException;

import org.apache.commons.lang3.StringUtils;

/**
 * Format checks of the buyer's contact and identity data.
 */
public class InvoiceValidHelper {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[\\dX]$");
    private static final Pattern HK_MACAO_PERMIT = Pattern.compile("^[HM]\\d{8}(\\d{2})?$");
    private static final Pattern TAIWAN_PERMIT = Pattern.compile("^\\d{8}(\\d{2})?$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** Mobile numbers, several separated by ";" or ","; none given passes. */
    public static void checkMultiMobile(String mobiles) {
        if (StringUtils.isBlank(mobiles)) {
            return;
        }
        // A trailing separator yields no extra element, but an empty element between separators,
        // as in "a,,b", fails the pattern.
        for (String mobile : mobiles.split("[;,]")) {
            if (!MOBILE.matcher(mobile.trim()).matches()) {
                // The message shows the number as it was split, before trimming.
                throw new MsgException(String.format(ResManager.loadKDString("手机号“%s”格式不正确。", "InvoiceValidHelper_0", "imc-bdm-common"), mobile));
            }
        }
    }

    /**
     * The card number fits its card type: a resident identity card (201) has 18 characters with
     * a right check code, a permit of Hong Kong and Macao residents (210) H or M and 8 or 10
     * digits, a permit of Taiwan residents (213) 8 or 10 digits. Other types are not checked.
     */
    public static void validateCardNoInfo(String cardType, String cardNo) {
        boolean valid;
        if ("201".equals(cardType)) {
            // The pattern ensures 17 leading digits before idCheckCode reads them, and it accepts
            // only an upper-case X as the last character.
            valid = cardNo != null && ID_CARD.matcher(cardNo).matches() && idCheckCode(cardNo) == cardNo.charAt(17);
        } else if ("210".equals(cardType)) {
            valid = cardNo != null && HK_MACAO_PERMIT.matcher(cardNo).matches();
        } else if ("213".equals(cardType)) {
            // Exactly 8 or 10 digits pass; 9 digits fail.
            valid = cardNo != null && TAIWAN_PERMIT.matcher(cardNo).matches();
        } else {
            // Unlisted card types, and a null card type, return without any check.
            return;
        }
        if (!valid) {
            throw new MsgException(String.format(ResManager.loadKDString("证件号码“%s”与证件类型不匹配。", "InvoiceValidHelper_1", "imc-bdm-common"), cardNo));
        }
    }

    private static char idCheckCode(String cardNo) {
        int sum = 0;
        // Computes a weighted sum of the first 17 digits, each weight taken from ID_WEIGHTS by
        // position.
        for (int i = 0; i < 17; i++) {
            sum += (cardNo.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // The sum modulo 11 (0 to 10) indexes the 11 characters of ID_CHECK_CODES. For example, a
        // sum of 35 gives index 2, the character X.
        return ID_CHECK_CODES.charAt(sum % 11);
    }
}
