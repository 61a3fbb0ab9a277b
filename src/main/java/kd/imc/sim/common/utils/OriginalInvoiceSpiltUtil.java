/*
 * Extracts the original blue invoice's code and number from a remark text using regular
 * expressions. It returns a map keyed originalInvoiceCode and originalInvoiceNo, or an empty map
 * when nothing matches or parsing fails.
 */
package kd.imc.sim.common.utils;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 从备注中解析原蓝票信息的工具类
 */
public class OriginalInvoiceSpiltUtil {

    private static final Log LOGGER = LogFactory.getLog(OriginalInvoiceSpiltUtil.class);

    public static Map<String, String> parseInvoiceInfo(String input) {
        Map<String, String> invoiceMap = new HashMap<>(2);
        try {
            // 先尝试匹配同时包含发票代码和号码的情况
            Pattern patternWithCode = Pattern.compile("发票代码[:：]?\\s*(\\d{10,12})\\s*号码[:：]?\\s*(\\d{8})");
            Matcher matcherWithCode = patternWithCode.matcher(input);
            if (matcherWithCode.find()) {
                String originalInvoiceCode = matcherWithCode.group(1);
                String originalInvoiceNo = matcherWithCode.group(2);
                invoiceMap.put("originalInvoiceCode", originalInvoiceCode);
                invoiceMap.put("originalInvoiceNo", originalInvoiceNo);
                return invoiceMap;
            }
            // 尝试匹配只有发票号码（20位）的情况
            Pattern patternWithoutCode = Pattern.compile("(?:发票号码|原蓝票号码|数电发票号码)[:：]?\\s*(\\d{20})(?!\\d)");
            Matcher matcherWithoutCode = patternWithoutCode.matcher(input);
            while (matcherWithoutCode.find()) {
                String originalInvoiceNo = matcherWithoutCode.group(1);
                // A number that also appears after the confirmation-sheet-number label anywhere in
                // the text is skipped.
                if (!isConfirmationNumber(originalInvoiceNo, input)) {
                    invoiceMap.put("originalInvoiceCode", " ");
                    invoiceMap.put("originalInvoiceNo", originalInvoiceNo);
                }
            }

            LOGGER.info("备注{}解析出原蓝票信息{}", input, JSONObject.toJSONString(invoiceMap));
            return invoiceMap;
        } catch (Exception e) {
            return invoiceMap;
        }
    }

    private static boolean isConfirmationNumber(String number, String input) {
        // number always comes from a \\d{20} group, so joining it into the pattern adds no regex
        // metacharacters.
        Pattern confirmationPattern = Pattern.compile("确认单编号[:：]?\\s*" + number);
        return confirmationPattern.matcher(input).find();
    }
}
