package kd.imc.sim.common.service;

import com.google.common.collect.ImmutableSet;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.regex.Pattern;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.imc.bdm.common.helper.InvoiceValidHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.RegexUtil;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCheckService {

    private static final Log log = LogFactory.getLog(InvoiceCheckService.class);

    /**
     * Resolved once at class load, so this text keeps the language active at that moment; the
     * method of the same name reloads it on every call.
     */
    public static final String GBK_LEN_ERR_MSG_TEMPLATE = GBK_LEN_ERR_MSG_TEMPLATE();

    public static String GBK_LEN_ERR_MSG_TEMPLATE() {
        return ResManager.loadKDString("%1$s长度不能超过%2$s（一个汉字2个字符长度）", "InvoiceCheckService_0", "imc-sim-common");
    }

    public static final String LEN_ERR_MSG_TEMPLATE = LEN_ERR_MSG_TEMPLATE();

    public static String LEN_ERR_MSG_TEMPLATE() {
        return ResManager.loadKDString("%1$s长度字符数量应小于等于%2$s", "InvoiceCheckService_1", "imc-sim-common");
    }

    public static String BILL_ERROR_TEMPLATE() {
        return ResManager.loadKDString("单据编号“%1$s”，%2$s", "InvoiceCheckService_2", "imc-sim-common");
    }

    public static String BILL_ITEM_ERROR_TEMPLATE() {
        return ResManager.loadKDString("单据编号“%1s”第%2$s行，%3$s。", "InvoiceCheckService_3", "imc-sim-common");
    }

    public static final Set<String> areaUnitSet = new ImmutableSet.Builder().add("平方米", "亩", "㎡", "平方千米", "公顷", "h㎡", "k㎡", "米").build();

    private static final String GOLD_BUY_GOODS_CODE = "1080311010700000000";
    private static final String GOLD_SELL_GOODS_CODE = "1080311010800000000";
    private static final String GOLD_STANDARD_GOODS_CODE = "1080311010300000000";

    public static void checkNull(String fieldValue, String msg) {
        if (StringUtils.isEmpty(fieldValue)) {
            throw new MsgException(msg);
        }
    }

    public static void checklength(String value, String name, int length) {
        if (GBKUtils.getGBKLength(value) > length) {
            throw new MsgException(String.format(ResManager.loadKDString("“%1$s”字符长度限制为%2$s。", "InvoiceCheckService_4", "imc-sim-common"), name, length));
        }
    }

    public static void checkAmountNull(BigDecimal amount, String msg) {
        if (amount == null) {
            throw new MsgException(msg);
        }
    }

    public static void checkStrLength(String value, String name, int length) {
        if (null == value) {
            return;
        }
        // Counts UTF-16 chars, unlike checklength, which counts GBK length. Null and empty values
        // always pass.
        int strLength = StringUtils.isEmpty(value) ? 0 : value.length();
        if (strLength > length) {
            throw new MsgException(String.format(ResManager.loadKDString("“%1$s”字符长度限制为%2$s。", "InvoiceCheckService_100", "imc-sim-common"), name, length));
        }
    }

    private static void checkGbkLen(String fieldValue, Integer maxLen, String msg) {
        // Null or empty values are skipped, so a required field also needs checkNull.
        if (StringUtils.isNotEmpty(fieldValue) && GBKUtils.getGBKLength(fieldValue) > maxLen) {
            throw new MsgException(msg);
        }
    }

    public static void checkLen(String fieldValue, Integer maxLen, String msg) {
        if (StringUtils.isNotEmpty(fieldValue) && fieldValue.length() > maxLen) {
            throw new MsgException(msg);
        }
    }

    /**
     * 校验格式是 上方时间早于下方时间
     *
     * @param fieldValue ：yyyy-mm yyyy-mm
     * @param msg
     */
    @SdkDeprecated
    public static void checkComparedDate(String fieldValue, String msg) {
        // Assumes two "yyyy-MM" parts split by a single whitespace character, as checkFormat
        // verifies; the split result's length is not checked here.
        String[] array = fieldValue.split("\\s");
        String fieldValue0 = array[0], fieldValue1 = array[1];
        try {
            // Created per call because SimpleDateFormat keeps mutable state and is not
            // thread-safe.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
            Date date0 = dateFormat.parse(fieldValue0);
            Date date1 = dateFormat.parse(fieldValue1);
            // Equal months pass; only a start later than the end fails, e.g. "2023-05 2023-04".
            if (date0.compareTo(date1) > 0) {
                throw new MsgException(msg);
            }
        } catch (ParseException exception) {
            throw new MsgException(msg);
        }
    }

    /**
     * 校验格式是 yyyy-mm yyyy-mm
     */
    @SdkDeprecated
    public static void checkFormat(String fieldValue, String msg) {

        if (StringUtils.isEmpty(fieldValue)) {
            throw new MsgException(msg);
        }

        // Each whitespace character splits, so "2023-01  2023-02" with two spaces yields three
        // parts and is rejected below.
        String[] array = fieldValue.split("\\s");

        if (array == null || array.length != 2) {
            throw new MsgException(msg);
        }

        String fieldValue0 = array[0], fieldValue1 = array[1];
        if (StringUtils.isEmpty(fieldValue0) || StringUtils.isEmpty(fieldValue1)) {
            throw new MsgException(msg);
        }

        boolean flag0 = isValidDateFormat(fieldValue0);
        boolean flag1 = isValidDateFormat(fieldValue1);

        if (!flag0 || !flag1) {
            throw new MsgException(msg);
        }
    }

    @SdkDeprecated
    public static boolean isValidDateFormat(String dateStr) {
        // Seven characters fits "yyyy-MM". Only the year and month digits are parsed; the
        // character at index 4 is not examined.
        if (dateStr == null || dateStr.length() != 7) {
            return false;
        }

        try {
            int year = Integer.parseInt(dateStr.substring(0, 4));
            // "0000-05" is rejected.
            if (year == 0) {
                return false;
            }

            int month = Integer.parseInt(dateStr.substring(5, 7));
            // "2023-00" and "2023-13" are rejected.
            if (month < 1 || month > 12) {
                return false;
            }

            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void checkBuyerEmail(String email) {
        if (StringUtils.isEmpty(email)) {
            return;
        }
        // The limit covers the whole string, separators included, before it is split into
        // addresses.
        checkGbkLen(email, 300, String.format(GBK_LEN_ERR_MSG_TEMPLATE, "购买方邮箱", 300));
        String[] emailList = email.split(";");
        if (emailList.length > 10) {
            throw new MsgException(ResManager.loadKDString("“购买方邮箱”应小于等于10个。", "InvoiceCheckService_5", "imc-sim-common"));
        }
        for (String subEmail : emailList) {
            if (!RegexUtil.isEmail(subEmail)) {
                throw new MsgException(ResManager.loadKDString("购买方邮箱格式不正确", "InvoiceCheckService_6", "imc-sim-common"));
            }
        }
    }

    public static void checkMobile(String mobile) {
        InvoiceValidHelper.checkMultiMobile(mobile);
    }

    /**
     * 纳税人识别
     *
     * @param taxNo
     * @param name
     */
    private static void checkTaxNo(String taxNo, String name) {
        if (!RegexUtil.isNsrsbh(taxNo, true)) {
            throw new MsgException(String.format(ResManager.loadKDString("%s格式不正确", "InvoiceCheckService_7", "imc-sim-common"), name));
        }
    }

    /**
     * 校验单据编号格式
     *
     * @param billNo
     */
    private static void checkBillNoUnique(String billNo) {
        // Accepts 1 to 50 ASCII letters, digits, underscores or hyphens. An empty or null bill
        // number is not checked.
        String partten = "[0-9a-zA-Z_-]{1,50}";
        if (StringUtils.isNotEmpty(billNo) && !Pattern.matches(partten, billNo)) {
            throw new MsgException(ResManager.loadKDString("“单据编号”格式不正确(长度位数应小于等于50的数字或字母)。", "InvoiceCheckService_8", "imc-sim-common"));
        }
    }


}
