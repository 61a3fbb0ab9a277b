/*
 * Validates invoice data before issue and throws MsgException or KDBizException at the first rule
 * that fails. The checkParams and checkBaseParams entry points turn an invoice DynamicObject into
 * a BaseInvoice. They run baseInvoiceCheck for bill number, device, party, contact, remark and
 * sign rules, and checkParams then also runs checkInvoice for per-item and total rules; both
 * return the caught MsgException text and send an error callback. checkEleSpecialType dispatches
 * on the special type to per-type checks; the gold and jewelry checks call the LQPT service and
 * cache each answer for one day. No instance fields are kept, so the only state shared between
 * calls is the external cache.
 */
package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.CheckPhoneEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.constant.OpenApiCallbackInterfaceCodeEnum;
import kd.imc.bdm.common.constant.TaxRate;
import kd.imc.bdm.common.constant.table.GoodsInfoConstant;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.dto.BillInpatientChargeVO;
import kd.imc.bdm.common.dto.BillInpatientMedicalVO;
import kd.imc.bdm.common.dto.BillOutpatientMedicalVO;
import kd.imc.bdm.common.enums.AllEPrivilegeTypeEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.EnterpriseHelper;
import kd.imc.bdm.common.helper.InvoiceValidHelper;
import kd.imc.bdm.common.helper.cache.MsgAuthSettingCacheHelper;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BeanUtil;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.CallbackHelperUtil;
import kd.imc.bdm.common.util.ComboEditUtil;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.EquipmentUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.RegexUtil;
import kd.imc.bdm.common.util.TaxUtils;
import kd.imc.bdm.file.util.Handle;
import kd.imc.bdm.lqpt.model.request.base.goldsilverjewelry.GoldSilverJewelryEnterpriseRequest;
import kd.imc.bdm.lqpt.model.request.base.goldsilverjewelry.PilotAreaEnterpriseRequest;
import kd.imc.bdm.lqpt.model.response.LqptResponse;
import kd.imc.bdm.lqpt.model.response.base.goldsilverjewelry.GoldSilverJewelryEnterpriseResponse;
import kd.imc.bdm.lqpt.model.response.base.goldsilverjewelry.PilotAreaEnterpriseResponse;
import kd.imc.bdm.lqpt.service.LqptService;
import kd.imc.sim.common.constant.BillConstant;
import kd.imc.sim.common.constant.InvoiceConstant;
import kd.imc.sim.common.helper.CACheckHelper;
import kd.imc.sim.common.helper.FiArFinArBillHelper;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.imc.sim.common.vo.openapi.ResponseVo;
import kd.sdk.annotation.SdkDeprecated;
import org.apache.commons.lang3.StringUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

public class InvoiceCheckService {

    /**
     * Logger used by the two LQPT lookup methods to record a failed remote query before they treat
     * it as a negative answer.
     */
    private static final Log log = LogFactory.getLog(InvoiceCheckService.class);

    /**
     * Evaluated once when the class initializes, whereas the same-named method reloads the text on
     * every call. %1$s takes the field label and %2$s the limit, so ("备注", 230) yields the remark
     * message shown by the GBK length checks.
     */
    public static final String GBK_LEN_ERR_MSG_TEMPLATE = GBK_LEN_ERR_MSG_TEMPLATE();

    public static String GBK_LEN_ERR_MSG_TEMPLATE() {
        return ResManager.loadKDString("%1$s长度不能超过%2$s（一个汉字2个字符长度）", "InvoiceCheckService_0", "imc-sim-common");
    }

    /**
     * Built once at class initialization from the method below. It is filled by the plain
     * character-count checks, while GBK_LEN_ERR_MSG_TEMPLATE is used by the GBK byte-length
     * checks, so each message matches the way its limit is measured.
     */
    public static final String LEN_ERR_MSG_TEMPLATE = LEN_ERR_MSG_TEMPLATE();

    public static String LEN_ERR_MSG_TEMPLATE() {
        return ResManager.loadKDString("%1$s长度字符数量应小于等于%2$s", "InvoiceCheckService_1", "imc-sim-common");
    }

    /**
     * Prefixes a message with the bill number; callers pass (billno, message), and the message is
     * often itself the result of another String.format carrying a row number.
     */
    public static String BILL_ERROR_TEMPLATE() {
        return ResManager.loadKDString("单据编号“%1$s”，%2$s", "InvoiceCheckService_2", "imc-sim-common");
    }

    /**
     * Takes the bill number, the row number and the message, in that order.
     */
    public static String BILL_ITEM_ERROR_TEMPLATE() {
        return ResManager.loadKDString("单据编号“%1s”第%2$s行，%3$s。", "InvoiceCheckService_3", "imc-sim-common");
    }

    /**
     * Fixed set of unit strings for area measures, exposed publicly so other code can test a unit
     * with contains; the builder is not typed, so elements go in as plain objects.
     */
    public static final Set<String> areaUnitSet = new ImmutableSet.Builder().add("平方米", "亩", "㎡", "平方千米", "公顷", "h㎡", "k㎡", "米").build();

    /**
     * Goods classification codes for the gold special types; checkGold below passes the same codes
     * as string literals, so a change must be made in both places.
     */
    private static final String GOLD_BUY_GOODS_CODE = "1080311010700000000";
    private static final String GOLD_SELL_GOODS_CODE = "1080311010800000000";
    private static final String GOLD_STANDARD_GOODS_CODE = "1080311010300000000";

    /**
     * Fails on null or "" only, because StringUtils.isEmpty does not trim; a value made only of
     * spaces passes this check.
     */
    public static void checkNull(String fieldValue, String msg) {
        if (StringUtils.isEmpty(fieldValue)) {
            throw new MsgException(msg);
        }
    }

    /**
     * Measures GBK length, where one Chinese character counts as two, as the sibling template
     * notes; a name of 6 Chinese characters counts as 12 against the limit.
     */
    public static void checklength(String value, String name, int length) {
        if (GBKUtils.getGBKLength(value) > length) {
            throw new MsgException(String.format(ResManager.loadKDString("“%1$s”字符长度限制为%2$s。", "InvoiceCheckService_4", "imc-sim-common"), name, length));
        }
    }

    /**
     * Only null fails; a zero amount passes, so callers that also reject zero use
     * MathUtils.isNullOrZero instead.
     */
    public static void checkAmountNull(BigDecimal amount, String msg) {
        if (amount == null) {
            throw new MsgException(msg);
        }
    }

    /**
     * Counts Java characters rather than GBK bytes, and a null value returns silently, so optional
     * fields can be passed through unchecked. With a limit of 50, a 51-character serial number
     * fails, and the name argument is placed into the message.
     */
    public static void checkStrLength(String value, String name, int length) {
        if (null == value) {
            return;
        }
        int strLength = StringUtils.isEmpty(value) ? 0 : value.length();
        if (strLength > length) {
            throw new MsgException(String.format(ResManager.loadKDString("“%1$s”字符长度限制为%2$s。", "InvoiceCheckService_100", "imc-sim-common"), name, length));
        }
    }

    /**
     * Skips null and empty values, so it only limits length; presence must be checked separately
     * with checkNull.
     */
    private static void checkGbkLen(String fieldValue, Integer maxLen, String msg) {
        if (StringUtils.isNotEmpty(fieldValue) && GBKUtils.getGBKLength(fieldValue) > maxLen) {
            throw new MsgException(msg);
        }
    }

    /**
     * Plain String.length check used for all-electronic invoices; a Chinese character counts as
     * one here, unlike checkGbkLen.
     */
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
        // The value is split on single whitespace characters into two yyyy-MM tokens; the check
        // fails only when the first month is strictly after the second, so two equal months pass.
        String[] array = fieldValue.split("\\s");
        String fieldValue0 = array[0], fieldValue1 = array[1];
        try {
            // A new formatter is created on each call because SimpleDateFormat keeps mutable parse
            // state. It stays lenient by default, so an out-of-range month rolls over instead of
            // failing; checkFormat is the stricter companion that validates month digits.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
            Date date0 = dateFormat.parse(fieldValue0);
            Date date1 = dateFormat.parse(fieldValue1);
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

        // An empty value is rejected before splitting, so the split below always gets a non-empty
        // string.
        if (StringUtils.isEmpty(fieldValue)) {
            throw new MsgException(msg);
        }

        // Splitting on one whitespace character means two adjacent spaces produce an empty middle
        // token and a length of 3, which the next check rejects.
        String[] array = fieldValue.split("\\s");

        if (array == null || array.length != 2) {
            throw new MsgException(msg);
        }

        String fieldValue0 = array[0], fieldValue1 = array[1];
        // Guards the case of a leading separator, where split yields an empty first token while
        // the array length is still 2.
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
        // Requires exactly 7 characters. It parses the year from indexes 0 to 3 and the month from
        // 5 to 6, and never inspects the separator at index 4, so only the digit fields decide
        // validity.
        if (dateStr == null || dateStr.length() != 7) {
            return false;
        }

        try {
            int year = Integer.parseInt(dateStr.substring(0, 4));
            // A year that parses to 0, such as "0000", is rejected, while any other number,
            // including a signed one, passes.
            if (year == 0) {
                return false;
            }

            int month = Integer.parseInt(dateStr.substring(5, 7));
            // The month must be 1 to 12, so "13" fails, and a non-numeric field fails through the
            // NumberFormatException catch below.
            if (month < 1 || month > 12) {
                return false;
            }

            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * An empty value returns at once, so email stays optional here. The whole string may not
     * exceed 300 GBK bytes, it may split on ';' into at most 10 addresses, and each part must pass
     * RegexUtil.isEmail. String.split drops trailing empty parts, so a trailing ';' adds no entry.
     */
    public static void checkBuyerEmail(String email) {
        if (StringUtils.isEmpty(email)) {
            return;
        }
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
        // Delegates entirely to InvoiceValidHelper.checkMultiMobile; that helper decides how
        // several numbers and an empty value are handled.
        InvoiceValidHelper.checkMultiMobile(mobile);
    }

    /**
     * 纳税人识别
     *
     * @param taxNo
     * @param name
     */
    private static void checkTaxNo(String taxNo, String name) {
        // The second argument to isNsrsbh is passed as true; the label in the message is chosen by
        // the caller, so the same check serves buyer and seller tax numbers.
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
        // Checks format only: 1 to 50 characters drawn from digits, ASCII letters, '_' and '-'. An
        // empty bill number skips the check, and a 51-character or Chinese bill number fails.
        String partten = "[0-9a-zA-Z_-]{1,50}";
        if (StringUtils.isNotEmpty(billNo) && !Pattern.matches(partten, billNo)) {
            throw new MsgException(ResManager.loadKDString("“单据编号”格式不正确(长度位数应小于等于50的数字或字母)。", "InvoiceCheckService_8", "imc-sim-common"));
        }
    }

    /**
     * Runs after baseInvoiceCheck in checkParams. The order is: device lock, seller capability by
     * special type, red limit, taxed-type rules, one loop over items that also sums amounts, then
     * header totals. The item loop can rewrite an item's specification in place when the
     * organization allows truncation, so the invoice may leave this method changed.
     */
    public static void checkInvoice(BaseInvoice invoice){
        // 检查设备是否在进行“空白作废”操作
        String taxedType = invoice.getTaxedtype();
        String invoiceType = invoice.getInvoicetype();
        // A non-empty cache entry keyed by the device number marks a blank-invalidation operation
        // in progress on that device; invoicing is refused until the entry is gone. A null device
        // number formats into the key as the text "null".
        String blankInvalidCache = CacheHelper.get(String.format("imc_invalid_dev_cache%s", invoice.getJqbh()));
        if (!StringUtils.isEmpty(blankInvalidCache)) {
            throw new MsgException(ResManager.loadKDString("当前设备正在进行“空白作废”操作，请稍候开票。","InvoiceCheckService_9", "imc-sim-common", new Object[]{}));
        }

        // Computed once and reused inside the item loop for the cigarette goods code rule, so the
        // lookup is not repeated for every row.
        boolean isTobaccoEnterprise = TaxUtils.isTobaccoEnterprise(invoice.getSalertaxno());
        // The condition reduces to: no applicant, or the seller is the applicant. Red-info
        // requests raised by the buyer skip the seller-capability checks, because the seller tax
        // number then belongs to the other party.
        if (StringUtils.isBlank(invoice.getApplicant())
                || (StringUtils.isNotBlank(invoice.getApplicant())
                && RedInfoConstant.ApplicantEnum.SALER.getCode().equals(invoice.getApplicant()))) {
            // 开具烟草类明细发票时，销售方为非烟草公司，不得开具
            // 全电发票不需要校验销售方为烟草公司
            if (!isTobaccoEnterprise && !InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && "11".equals(invoice.getSpecialtype())) {
                throw new MsgException(ResManager.loadKDString("“销售方”是“卷烟企业”，才能开具“卷烟类明细发票”。", "InvoiceCheckService_10", "imc-sim-common", new Object[]{}));
            }
            // 全电发票不需要校验销售方为成品油企业
            if (!TaxUtils.isOilEnterpriseByTaxNo(invoice.getSalertaxno()) && !InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && "08".equals(invoice.getSpecialtype())) {
                throw new MsgException(ResManager.loadKDString("“销售方”是“成品油企业”，才能开具“成品油类明细发票”。", "InvoiceCheckService_11", "imc-sim-common", new Object[]{}));
            }
        }

        // Type "11" is the cigarette detail invoice, per its messages: at most 8 item rows (more
        // rows would need a list invoice) and no deduction taxation.
        if ("11".equals(invoice.getSpecialtype())) {
            if (invoice.getInvoiceItemList().size() > 8) {
                throw new MsgException(ResManager.loadKDString( "“卷烟类明细发票”不允许开具清单发票,明细不能超过8条。","InvoiceCheckService_12", "imc-sim-common", new Object[]{}));
            }
            if (TaxedTypeEnum.deduction.getValue().equals(invoice.getTaxedtype())) {
                throw new MsgException(ResManager.loadKDString( "“卷烟类明细发票”不能开具“差额征税发票”。","InvoiceCheckService_13", "imc-sim-common", new Object[]{}));
            }
        }
        // Type "08" is the refined-oil detail invoice, per its messages: at most 8 item rows and
        // only normal taxation, so any other taxed type fails.
        if ("08".equals(invoice.getSpecialtype())) {
            if (invoice.getInvoiceItemList().size() > 8) {
                throw new MsgException(ResManager.loadKDString( "“成品油类明细发票”不允许开具清单发票,明细不能超过8条。","InvoiceCheckService_14", "imc-sim-common", new Object[]{}));
            }
            if (!TaxedTypeEnum.normal.getValue().equals(invoice.getTaxedtype())) {
                throw new MsgException(ResManager.loadKDString( "“成品油类明细发票”只能开具“普通征税发票”。","InvoiceCheckService_15", "imc-sim-common", new Object[]{}));
            }
        }

        if ("02".equals(invoice.getSpecialtype())) {
            // The purchase invoice ("02") may only use the three ordinary invoice types in this
            // set; special invoices of any kind fail.
            ImmutableSet<String> immutableSet = ImmutableSet.of(InvoiceType.PAPER_NOMAL_INVOICE.getTypeCode(),InvoiceType.ALL_E_NORMAL.getTypeCode(),InvoiceType.ELECTRICAL_NORMAL_INVOICE.getTypeCode());
            if (!immutableSet.contains(invoice.getInvoicetype())) {
                throw new MsgException(ResManager.loadKDString( "“收购发票”只能开具“增值税普通发票”、“增值税电子普通发票”或“电子发票（普通发票）”。","InvoiceCheckService_16", "imc-sim-common", new Object[]{}));
            }
        }

        // Runs before the item checks; for red invoices it loads the original blue invoice from
        // the database, so a limit breach is reported before any item error.
        checkRedLimit(invoice);

        // 减按征税时，明细税率必须为1.5%
        if (TaxedTypeEnum.all_e_reduced_tax.getValue().equals(invoice.getTaxedtype())) {
            // compareTo ignores scale, so 0.015 and 0.0150 both pass, while a 0.03 row fails under
            // reduced-rate taxation.
            for (BaseInvoiceItem baseInvoiceItem : invoice.getInvoiceItemList()) {
                if (new BigDecimal("0.015").compareTo(baseInvoiceItem.getTaxrate()) != 0) {
                    throw new MsgException("征税方式为减按征税时，税率必须是1.5%");
                }
            }
        }

        // Under the subtract taxed type the header deduction must compare equal to zero.
        if (TaxedTypeEnum.subtract.getValue().equals(invoice.getTaxedtype()) &&
                invoice.getDeduction().compareTo(BigDecimal.ZERO) != 0) {
            throw new MsgException(ResManager.loadKDString( "“减按征税发票”的“扣除额”必须为0。","InvoiceCheckService_17", "imc-sim-common", new Object[]{}));
        }
        // 校验扣除额必填
        if ("0".equals(invoice.getIssuetype()) && TaxedTypeEnum.deduction.getValue().equals(taxedType)
                && (invoice.getDeduction() == null || invoice.getDeduction().compareTo(BigDecimal.ZERO) == 0)) {
            // Applies only to blue issue type "0" with deduction taxation; a null and a zero
            // deduction both fail, so the later (amount − deduction) × rate step sees a real
            // deduction.
            throw new MsgException(ResManager.loadKDString( "差额征税扣除额不能为0","InvoiceCheckService_18", "imc-sim-common", new Object[]{}));
        }

        // Counters read after the loop to enforce that deduction taxation has at most one goods
        // row and one discount row.
        int goodLines = 0, discountLines = 0;
        //2、明细校验
        List<BaseInvoiceItem> invoiceItems = invoice.getInvoiceItemList();
        // Only null fails here; an empty list passes, the loop then adds nothing, and the zero
        // total check at the end decides the result.
        if (invoiceItems == null) {
            throw new MsgException(ResManager.loadKDString( "“发票明细”不能为空。","InvoiceCheckService_19", "imc-sim-common", new Object[]{}));
        }
        // Counts rows at exactly TAX_015; after the loop it must be 0 or equal to the row count.
        int onePointFiveTaxRateCount = 0;
        // Stays "" when there is no device number or no matching device record; it is read only by
        // the zero-tax check inside the loop.
        String equipmentType = "";
        if (StringUtils.isNotBlank(invoice.getJqbh())) {
            DynamicObject equipmentDynamicObjectByDevNo = EquipmentUtil.getEquipmentDynamicObjectByDevNo(invoice.getJqbh(), invoice.getSalertaxno());
            if (equipmentDynamicObjectByDevNo != null) {
                equipmentType = equipmentDynamicObjectByDevNo.getString("equipmenttype");
            }
        }
        // Each sum adds per-item values after rounding to 2 places half-up, so the totals match
        // what is printed per line rather than the unrounded sum.
        BigDecimal invoiceAmountSum = BigDecimal.ZERO, taxSum = BigDecimal.ZERO, totalAmountSum = BigDecimal.ZERO;
        boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getInvoicetype());
        // The organization id decides whether an over-long specification is truncated instead of
        // rejected.
        Long orgId = BigDecimalUtil.transDecimal(invoice.getOrgid()).longValue();
        boolean isCutSpecification = InvoiceUtils.isCutSpecification(orgId);
        for (int i = 0; i < invoiceItems.size(); i++) {
            // One-based row number used in every message, so row index 0 is reported as row 1.
            int seq = i + 1;
            BaseInvoiceItem item = invoiceItems.get(i);
            BigDecimal bhsAmount = item.getAmount();
            BigDecimal taxRate = item.getTaxrate();

            // Goods name is required before the substring test below, which relies on it being
            // non-empty.
            checkNull(item.getGoodsname(), String.format(ResManager.loadKDString( "第%s行商品名称不能为空","InvoiceCheckService_20", "imc-sim-common", new Object[]{}), seq));
            String simplegoodsname = item.getSimplegoodsname();
            // The short name must appear inside the full goods name; with goods name "*服务*咨询费" and
            // short name "服务" the row passes, while a short name not found in the goods name
            // fails.
            if (!item.getGoodsname().contains(simplegoodsname)) {
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行商品名称中简称信息有误，请检查","InvoiceCheckService_166", "imc-sim-common", new Object[]{}), seq));
            }
            String zzstsgl = item.getZzstsgl();
            String taxpremark = item.getTaxpremark();
            // A preferential flag of "1" means the preference is claimed, so the policy text
            // becomes mandatory.
            if("1".equals(taxpremark) && StringUtils.isBlank(zzstsgl)){
                throw new MsgException(String.format(ResManager.loadKDString( "第%s行税收优惠政策标识为享受时，优惠政策内容不能为空，请检查","InvoiceCheckService_168", "imc-sim-common", new Object[]{}), seq));
            }
            // Exempt and non-taxable policy texts require a rate that BigDecimalUtil.compareZero
            // treats as zero, so 0.13 with "免税" fails.
            if(("免税".equals(zzstsgl) || "不征税".equals(zzstsgl)) && !BigDecimalUtil.compareZero(taxRate)){
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行优惠政策内容和税率不匹配，请检查","InvoiceCheckService_167", "imc-sim-common", new Object[]{}), seq));
            }
            // Each simplified-collection policy text fixes the rate: "按3%简易征收" needs 0.03,
            // "按5%简易征收" needs 0.05, and the 5%-reduced-to-1.5% text needs 0.015.
            if("按3%简易征收".equals(zzstsgl) && !BigDecimalUtil.equals(new BigDecimal("0.03"), taxRate)){
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行优惠政策内容和税率不匹配，请检查","InvoiceCheckService_167", "imc-sim-common", new Object[]{}), seq));
            }
            if("按5%简易征收".equals(zzstsgl) && !BigDecimalUtil.equals(new BigDecimal("0.05"), taxRate)){
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行优惠政策内容和税率不匹配，请检查","InvoiceCheckService_167", "imc-sim-common", new Object[]{}), seq));
            }
            if("按5%简易征收减按1.5%计征".equals(zzstsgl) && !BigDecimalUtil.equals(new BigDecimal("0.015"), taxRate)){
                throw  new MsgException(String.format(ResManager.loadKDString( "第%s行优惠政策内容和税率不匹配，请检查","InvoiceCheckService_167", "imc-sim-common", new Object[]{}), seq));
            }
            // 全电发票校验规格型号、单位和商品名称长度
            if (isAllEle) {
                // String.valueOf turns a null specification into "null", which has 4 characters,
                // so a missing value never triggers this branch. Over 150 characters, the text is
                // either cut to 150 in place or rejected, depending on the organization setting.
                if (String.valueOf(item.getSpecification()).length() > 150) {
                    if (isCutSpecification) {
                        // 超长规格型号截取
                        item.setSpecification(InvoiceUtils.cutSpecificationChar(item.getSpecification(), 150));
                    } else {
                        checkLen(item.getSpecification(),
                                150,
                                String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(LEN_ERR_MSG_TEMPLATE(), "规格型号", 150)));
                    }
                }
                // All-electronic limits count characters: unit up to 22 and goods name up to 117,
                // so a 118-character name fails.
                checkLen(item.getUnit(),
                         22,
                        String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(LEN_ERR_MSG_TEMPLATE(), "单位", 22)));
                checkLen(item.getGoodsname(),
                         117,
                        String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "商品名称", 117)));
            } else {
                // Non-all-electronic invoices measure GBK bytes instead: specification 40, unit 22
                // and goods name 92, so 47 Chinese characters (94 bytes) exceed the name limit.
                if (GBKUtils.getGBKLength(item.getSpecification()) > 40) {
                    if (isCutSpecification) {
                        // 超长规格型号截取
                        GBKUtils.cutGBKString(item.getSpecification(), 40);
                    } else {
                        checkGbkLen(item.getSpecification(),
                                40,
                                String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(LEN_ERR_MSG_TEMPLATE(), "规格型号", 40)));
                    }
                }
                checkGbkLen(item.getUnit(),
                         22,
                        String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "单位", 22)));
                checkGbkLen(item.getGoodsname(),
                         92,
                        String.format(ResManager.loadKDString("“发票明细”第%1$s行,%2$s。","InvoiceCheckService_114", "imc-sim-common", new Object[]{}), seq, String.format(GBK_LEN_ERR_MSG_TEMPLATE(), "商品名称", 92)));
            }


            // Null and zero amounts both fail for every row type, so later comparisons of amount
            // signs never see zero.
            if (MathUtils.isNullOrZero(bhsAmount)) {
                throw new MsgException(String.format(ResManager.loadKDString( "发票明细第%s行,“金额”不能为0。","InvoiceCheckService_21", "imc-sim-common", new Object[]{}), seq));
            }
            // Row type "1" is a discount row: it cannot be first, its amount must be negative, and
            // its absolute amount and tax may not exceed those of the row directly before it.
            if ("1".equals(item.getRowtype())) {
                // 折扣
                if (i == 0) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，第一行应为“商品行”。","InvoiceCheckService_22", "imc-sim-common", new Object[]{}), seq));
                }

                // Zero was already rejected above, so this branch only lets negative discount
                // amounts through.
                if (bhsAmount.compareTo(BigDecimal.ZERO) > 0) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，“折扣金额”不能大于0。","InvoiceCheckService_23", "imc-sim-common", new Object[]{}), seq));
                }
                BaseInvoiceItem preItem = invoiceItems.get(i - 1);
                // Compares against the immediately preceding row: with a prior amount of 100.00, a
                // discount of -120.00 fails, while -100.00 passes.
                if (preItem.getAmount().compareTo(item.getAmount().abs()) < 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("折扣行金额绝对值不能大于被折扣行，商品名称%s，请调整后提交。",
                            "InvoiceCheckService_105", "imc-sim-common", new Object[]{}), item.getGoodsname()));
                }
                // Same bound for tax: a prior tax of 13.00 with a discount tax of -13.01 fails.
                if (preItem.getTax().compareTo(item.getTax().abs()) < 0) {
                    throw new KDBizException(String.format(ResManager.loadKDString("折扣行税额绝对值不能大于被折扣行，商品名称%s，请调整后提交。",
                            "InvoiceCheckService_106", "imc-sim-common", new Object[]{}), item.getGoodsname()));
                }
                discountLines++;
            } else {
                // Refined-oil goods rows ("08" or "E01") need a unit from the configured oil unit
                // list, which the message names as ton or liter, and a non-zero quantity.
                if ("08".equals(invoice.getSpecialtype()) || "E01".equals(invoice.getSpecialtype())) {
                    //成品油发票
                    String xmdw = item.getUnit();
                    BigDecimal xmsl = item.getNum();
                    if (StringUtils.isEmpty(xmdw) || !Arrays.asList(GoodsInfoConstant.getOilUnit()).contains(xmdw)) {
                        throw new MsgException(ResManager.loadKDString("请按要求填写\"单位\"。成品油只能使用“吨”或“升”为单位！", "InvoiceCheckService_24", "imc-sim-common", new Object[]{}));
                    }
                    // BigDecimal compareTo ignores scale, so a quantity of 0.000 is treated as
                    // zero and rejected.
                    if (null == xmsl || 0 == BigDecimal.valueOf(0L).compareTo(xmsl)) {
                        throw new MsgException(ResManager.loadKDString("请按要求填写\"数量\"。成品油明细的\"数量\"不能为空或者\"0\"", "InvoiceCheckService_25", "imc-sim-common", new Object[]{}));
                    }
                }
                // 商品行
                goodLines++;
            }

            // Null or zero unit prices are allowed; only a strictly negative price fails.
            if (!MathUtils.isNullOrZero(item.getUnitprice()) && item.getUnitprice().compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，“单价”不能为“负数”。","InvoiceCheckService_26", "imc-sim-common", new Object[]{}), seq));
            }

            // Every row of a purchase invoice must carry the localized "免税" policy text, and a
            // null policy also fails.
            if ("02".equals(invoice.getSpecialtype()) && !ResManager.loadKDString( "免税","InvoiceCheckService_27", "imc-sim-common", new Object[]{}).equals(item.getZzstsgl())) {
                throw new MsgException(String.format(ResManager.loadKDString( "收购类发票，“发票明细”第%s行，明细应为“免税”。","InvoiceCheckService_28", "imc-sim-common", new Object[]{}), seq));
            }

            if (taxRate != null) {
                // A zero rate is refused on special invoices because the check compares with
                // BigDecimal.ZERO by value, so 0.00 also counts.
                if (InvoiceUtils.isSpecialInvoice(invoiceType) && BigDecimal.ZERO.compareTo(taxRate) == 0) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，“0税率”不能开“专票”。","InvoiceCheckService_29", "imc-sim-common", new Object[]{}), seq));
                }
                // For blue invoices using deduction taxation, the TAX_015 rate is refused for
                // every row, including discount rows.
                if ("0".equals(invoice.getIssuetype()) && InvoiceConstant.TAX_015.compareTo(taxRate) == 0) {
                    if (TaxedTypeEnum.deduction.getValue().equals(taxedType)) {
                        throw new MsgException(MessageFormat.format(ResManager.loadKDString( "“发票明细”第{0}行，“差额征税税率”不能为1.5%。","InvoiceCheckService_30", "imc-sim-common", new Object[]{}), seq));
                    }
                }
            }
            // A missing goods code is accepted only on the detail-list tip row or when
            // InvoiceUtils treats the invoice as red by its total amount. When a code is present,
            // non-all-electronic cigarette invoices ("11"/"E18") need codes starting with
            // "1030402".
            if (StringUtils.isEmpty(item.getGoodscode()) && !BillConstant.TIP_ITEM_DETAIL.equals(item.getGoodsname())) {
                if (!InvoiceUtils.isRedInfo(invoice.getTotalamount(), invoice.getInvoicetype())) {
                    throw new MsgException(String.format(ResManager.loadKDString( "发票明细第%s行，未选择“商品分类编码”。+结果","InvoiceCheckService_31", "imc-sim-common", new Object[]{}), seq));
                }
            } else {
                // 非全电卷烟发票只能选择卷烟税收分类编码
                if (!InvoiceUtils.isAllEInvoice(invoiceType)
                        && ("11".equals(invoice.getSpecialtype()) || "E18".equals(invoice.getSpecialtype()))
                        && !item.getGoodscode().startsWith("1030402")) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，“卷烟发票”不能选择非“卷烟税收分类编码”。","InvoiceCheckService_32", "imc-sim-common", new Object[]{}), seq));
                }
                // The reverse rule: outside all-electronic invoices, only a tobacco enterprise
                // seller may use a code starting with "1030402", whatever the special type.
                if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && !isTobaccoEnterprise && item.getGoodscode().startsWith("1030402")) {
                    throw new MsgException(String.format(ResManager.loadKDString( "“发票明细”第%s行，非“卷烟企业”不能选择“卷烟税收分类编码”。","InvoiceCheckService_33", "imc-sim-common", new Object[]{}), seq));
                }
            }

            // 卷烟发票不能开具1.5%税率
            if (taxRate != null && ("11".equals(invoice.getSpecialtype()) || "E18".equals(invoice.getSpecialtype())) && TaxRate.ONE_POINT_FIVE_PERCENT.getNumValue().compareTo(taxRate) == 0) {
                // Cigarette invoices reject the 1.5% rate for all-electronic types too, since this
                // check does not look at the invoice type.
                throw new MsgException(MessageFormat.format(ResManager.loadKDString( "“发票明细”第{0}行，“卷烟发票”不能开具1.5%“税率”的“发票”。","InvoiceCheckService_34", "imc-sim-common", new Object[]{}), seq));
            }

            // Converts the checked Exception thrown by the string overload into MsgException, so
            // the entry points can catch it as text.
            checkVehicleItem(invoice, item, i);
            if (taxRate != null && InvoiceConstant.TAX_015.compareTo(taxRate) == 0) {
                 // 统计1.5%税率的明细行数
                 onePointFiveTaxRateCount += 1;
            }
            // A non-zero rate with zero tax is accepted unless the recomputed tax rounds to a
            // non-zero value on device type "2". Goods rows subtract the header deduction first:
            // amount 100, deduction 0 and rate 0.13 give 13.00 and fail, while amount 0.03 gives
            // 0.0039, which rounds to 0.00 and passes.
            if (taxRate != null && taxRate.compareTo(BigDecimal.ZERO) != 0 && item.getTax().compareTo(BigDecimal.ZERO) == 0){
                boolean isDiscount = "1".equals(item.getRowtype());
                BigDecimal calcuAmount = bhsAmount.subtract(isDiscount ? BigDecimal.ZERO : invoice.getDeduction()).multiply(taxRate).setScale(2, BigDecimal.ROUND_HALF_UP);
                if(calcuAmount.compareTo(BigDecimal.ZERO) != 0 && "2".equals(equipmentType)){
                    throw new MsgException(String.format(ResManager.loadKDString( "发票明细第%s行，“不含税金额”乘以“税率”不等于0，请调整数据后开票。","InvoiceCheckService_35", "imc-sim-common", new Object[]{}),seq));
                }
            }

            // Rounding happens per item before adding: 33.335 becomes 33.34, so two such rows sum
            // to 66.68.
            invoiceAmountSum = invoiceAmountSum.add(item.getAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
            taxSum = taxSum.add(item.getTax().setScale(2, BigDecimal.ROUND_HALF_UP));
            totalAmountSum = totalAmountSum.add(item.getTaxAmount().setScale(2, BigDecimal.ROUND_HALF_UP));
        }

        //3、金额合计校验
        if (!MathUtils.isNullOrZero(invoice.getInvoiceamount()) && invoiceAmountSum.compareTo(invoice.getInvoiceamount().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            // The header amount is compared only when it is non-null and non-zero, after rounding
            // it to 2 places.
            throw new MsgException( ResManager.loadKDString("明细“不含税金额累计”与“发票不含税金额”不一致。","InvoiceCheckService_36", "imc-sim-common", new Object[]{}));
        }

        // Tax totals follow the same rule; a null or zero header tax skips the comparison.
        if (!MathUtils.isNullOrZero(invoice.getTotaltax()) && taxSum.compareTo(invoice.getTotaltax().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException( ResManager.loadKDString("明细“税额累计”与“发票税额”不一致。","InvoiceCheckService_37", "imc-sim-common", new Object[]{}));
        }

        // Both the header and the summed total must be non-zero before they are compared, so a
        // zero sum never causes a mismatch here.
        if (!MathUtils.isNullOrZero(invoice.getTotalamount()) && !MathUtils.isNullOrZero(totalAmountSum)
                && totalAmountSum.compareTo(invoice.getTotalamount().setScale(2, BigDecimal.ROUND_HALF_UP)) != 0) {
            throw new MsgException( ResManager.loadKDString("明细“价税合计累计”与“发票价税合计”不一致。","InvoiceCheckService_38", "imc-sim-common", new Object[]{}));
        }


        // Either every row is at TAX_015 or none is; with 3 rows of which 2 are at 1.5%, the
        // invoice fails, and discount rows count toward the size.
        if (onePointFiveTaxRateCount > 0 && onePointFiveTaxRateCount != invoiceItems.size()) {
            throw new MsgException(ResManager.loadKDString( "税率为减按1.5%的发票上不能再有其他“税率”。","InvoiceCheckService_39", "imc-sim-common", new Object[]{}));
        }

        //差额征税只能一行商品 一行折扣
        if ("0".equals(invoice.getIssuetype()) && TaxedTypeEnum.deduction.getValue().equals(taxedType) && (goodLines > 1 || discountLines > 1)) {
            // Under blue deduction taxation, two goods rows or two discount rows both fail.
            throw new MsgException(ResManager.loadKDString( "“差额征税”最多只能1行“商品行”、1行“折扣行”。","InvoiceCheckService_40", "imc-sim-common", new Object[]{}));
        }

        // Runs last, so an empty item list that passed every earlier check still fails when the
        // total amount is zero.
        if (MathUtils.isZero(invoice.getTotalamount())) {
            throw new MsgException(ResManager.loadKDString( "“开票金额”不能为0。","InvoiceCheckService_41", "imc-sim-common", new Object[]{}));
        }
    }

    /**
     * A new InvoiceAllESpecialCheckService is created for each call. Only the branch matching the
     * special type runs, but checkGold and the reduced-tax restriction at the end apply to every
     * special type.
     */
    public static void checkEleSpecialType(BaseInvoice invoice) {
        String specialType = invoice.getSpecialtype();
        InvoiceAllESpecialCheckService invoiceAllESpecialCheckService = new InvoiceAllESpecialCheckService();
        List<BaseInvoiceItem> invoiceItemList = invoice.getInvoiceItemList();
        if ("E03".equals(specialType)) {
            // The E03 check is delegated first; goods rows are those with row type "0" or "2", and
            // more than one fails with the type's description in the message.
            invoiceAllESpecialCheckService.allEBuildCheck(invoice);
            if (invoiceItemList.stream().filter(item -> "0".equals(item.getRowtype()) ||
                    "2".equals(item.getRowtype())).count() > 1) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(),
                        invoice.getBillno(), String.format(ResManager.loadKDString("%s只允许有一行商品行。", "InvoiceCheckService_42",
                                "imc-sim-common", new Object[]{}), InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType))));

            }

        } else if ("E06".equals(specialType)) {

            // For E06, the number of estate rows must equal the number of item rows whose type is
            // not "1", so 2 estate rows with 3 goods rows fail; the comparison is skipped when
            // there are no estate rows.
            int estateSize = invoice.getEstateSaleItems().size();
            int size = 0;
            if (null != invoice.getInvoiceItemList()) {
                for (BaseInvoiceItem item : invoice.getInvoiceItemList()) {
                    if (!"1".equals(item.getRowtype())) {
                        size++;
                    }
                }
            }
            if (estateSize > 0 && estateSize != size) {
                throw new KDBizException(String.format(
                        ResManager.loadKDString("%1$s票种：商品明细行数不等于%1$s明细行数。", "InvoiceOriginalBillSavePlugin_67", "imc-sim-formplugin", new Object[0]),
                        InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode("E06")));
            }

            // Without estate rows the single-object estate check applies and allows at most one
            // goods row; with estate rows the list check replaces both.
            if (CollectionUtils.isEmpty(invoice.getEstateSaleItems())) {
                invoiceAllESpecialCheckService.allEEstateCheck(invoice);

                if (invoiceItemList.stream().filter(item -> "0".equals(item.getRowtype()) ||
                        "2".equals(item.getRowtype())).count() > 1) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(),
                            invoice.getBillno(), String.format(ResManager.loadKDString("%s只允许有一行商品行。", "InvoiceCheckService_42",
                                    "imc-sim-common", new Object[]{}), InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType))));

                }

            } else {
                invoiceAllESpecialCheckService.allEEstateListCheck(invoice);
            }

        } else if ("E05".equals(specialType)) {
            // E05 always uses the estate list check, without the row-count comparison made for
            // E06.
            invoiceAllESpecialCheckService.allEEstateListCheck(invoice);
        } else if ("E04".equals(specialType)) {
            invoiceAllESpecialCheckService.allEFreightCheck(invoice);

            //specialType=石油化学产品
        } else if ("E01".equals(specialType)) {
            invoiceAllESpecialCheckService.allEOilCheck(invoice);

            //specialType=烟草制品
        } else if ("E18".equals(specialType)) {
            invoiceAllESpecialCheckService.allETobaccoCheck(invoice);

        } else if ("12".equals(specialType)) {
            // 该类型无需额外校验
            //specialType=差旅费
        } else if ("E09".equals(specialType)) {
            invoiceAllESpecialCheckService.allETravlerCheck(invoice);

            //specialType=机动车
        } else if ("E14".equals(specialType)) {
            invoiceAllESpecialCheckService.allEVehicleCheck(invoice);

        } else if ("E07".equals(specialType)) {
            invoiceAllESpecialCheckService.allEVesselVehicheCheck(invoice);

            //specialType=过路费、过桥费
        } else if ("E08".equals(specialType)) {
            invoiceAllESpecialCheckService.allETollCheck(invoice);

        } else if ("E26".equals(specialType) ||
                "E27".equals(specialType)) {
            // E26 and E27 share the goods code whitelist and the enterprise qualification lookups;
            // only E26 additionally requires both parties to hold the jewelry qualification.
            checkGoldSilverJewelryGoodsCode(invoice, specialType);

        } else if ("E24".equals(specialType)) {
            String scrapSaleType = invoice.getScrapSaleType();
            // Scrap purchase invoices (E24) need this field, and it must be exactly "01" or "02".
            if (StringUtils.isBlank(scrapSaleType)) {
                throw new KDBizException(String.format(ResManager.loadKDString("单据编号%s报废产品收购发票的“是否销售自然人使用过的报废产品”必填。", "InvoiceCheckService_107",
                        "imc-sim-common", new Object[0]), invoice.getBillno()));
            }
            if (!"01".equals(scrapSaleType) && !"02".equals(scrapSaleType)) {
                throw new KDBizException(String.format(ResManager.loadKDString("单据编号%s报废产品收购发票的“是否销售自然人使用过的报废产品”只能为01或02。", "InvoiceCheckService_108",
                        "imc-sim-common", new Object[0]), invoice.getBillno()));
            }

        } else if ("E13".equals(specialType)) {
            checkTractorHarvester(invoice);

        } else if ("E10".equals(specialType)) {
            checkInpatientMedicalService(invoice);

        } else if ("E11".equals(specialType)) {
            checkOutpatientMedicalService(invoice);
        }

        // Called for every special type; checkGold does nothing unless
        // InvoiceSpecialType.isGoldSpecialType accepts the type.
        checkGold(invoice, specialType);
        // Taxed type "3" with any non-empty special type other than ESTATE_LEASE fails; an empty
        // special type passes.
        if ("3".equals(invoice.getTaxedtype()) && StringUtils.isNotEmpty(invoice.getSpecialtype()) &&
                !InvoiceSpecialType.InvoiceSpecialTypeEnum.ESTATE_LEASE.getCode().equals(invoice.getSpecialtype())) {
            throw new MsgException(ResManager.loadKDString("“特殊票种”只有“数电不动产经营租赁服务”支持“减按征税”。", "InvoiceCheckService_102",
                    "imc-sim-common", new Object[0]));
        }
    }

    public static void checkGold(BaseInvoice invoice, String specialType) {
        // E33 and E34 each require the all-electronic ordinary type, one fixed goods code and the
        // exempt policy. E35 checks only its goods code, and E36 and E37 apply all three rules
        // with the same code as E35.
        if (InvoiceSpecialType.isGoldSpecialType(specialType)) {
            if ("E33".equals(specialType)) {
                checkGoldAllENormalInvoice(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldGoodsCode(invoice, "1080311010700000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldPrivilegeExempt(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            } else if ("E34".equals(specialType)) {
                checkGoldAllENormalInvoice(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldGoodsCode(invoice, "1080311010800000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldPrivilegeExempt(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            } else if ("E35".equals(specialType)) {
                checkGoldGoodsCode(invoice, "1080311010300000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            } else if ("E36".equals(specialType)) {
                checkGoldAllENormalInvoice(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldGoodsCode(invoice, "1080311010300000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldPrivilegeExempt(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            } else if ("E37".equals(specialType)) {
                checkGoldAllENormalInvoice(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldGoodsCode(invoice, "1080311010300000000", InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
                checkGoldPrivilegeExempt(invoice, InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType));
            }

        }
    }

    /**
     * Compared by value in isGoldTaxRate, so 0.130 also matches.
     */
    private static final BigDecimal GOLD_TAX_RATE = new BigDecimal("0.13");

    /**
     * Anonymous HashSet subclass holding the three codes listed in the E26/E27 error message; if a
     * code is added here, that message text must change too.
     */
    private static final Set<String> GOLD_SILVER_JEWELRY_GOODS_CODES = new HashSet<String>() {{
        add("1060509010000000000");
        add("1060509020100000000");
        add("1060509020200000000");
    }};


    /**
     * A negative invoice amount first rewrites the issue type to red, so the sign rules that
     * follow treat it as a red invoice. Blue requires amount and tax ≥ 0 and red requires both ≤
     * 0; other issue types pass without sign checks.
     */
    private static void checkIssueType(BaseInvoice invoice) {
        BigDecimal invoiceAmount = invoice.getInvoiceamount();
        BigDecimal totalTax = invoice.getTotaltax();
        if (invoiceAmount.compareTo(BigDecimal.ZERO) < 0) {
            invoice.setIssuetype(IssueType.RED_INVOICE.getTypeCode());
        }

        if (IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getIssuetype())) {
            if (invoiceAmount.compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(ResManager.loadKDString("蓝票合计金额不能小于0", "InvoiceCheckService_43",
                        "imc-sim-common", new Object[0]));
            }

            if (totalTax.compareTo(BigDecimal.ZERO) < 0) {
                throw new MsgException(ResManager.loadKDString("蓝票合计税额不能小于0", "InvoiceCheckService_44",
                        "imc-sim-common", new Object[0]));
            }

        } else if (IssueType.RED_INVOICE.getTypeCode().equals(invoice.getIssuetype())) {
            if (invoiceAmount.compareTo(BigDecimal.ZERO) > 0) {
                throw new MsgException(ResManager.loadKDString("红票合计金额不能大于0", "InvoiceCheckService_45",
                        "imc-sim-common", new Object[0]));
            }

            if (totalTax.compareTo(BigDecimal.ZERO) > 0) {
                throw new MsgException(ResManager.loadKDString("红票合计税额不能大于0", "InvoiceCheckService_46",
                        "imc-sim-common", new Object[0]));
            }
        }
    }

    // 红票对原蓝票剩余可红冲金额、税额的限额校验
    public static void checkRedLimit(BaseInvoice invoice) {
        // Only issue type "1" is limited, and only when both the original code and the original
        // number are present. It loads the original from sim_vatinvoice by that pair; when no
        // record is found, no limit applies.
        String issueType = invoice.getIssuetype();
        if ("1".equals(issueType)) {
            if (StringUtils.isBlank(invoice.getOriginalinvoicecode()) || StringUtils.isBlank(invoice.getOriginalinvoiceno())) {
                return;
            }
            QFilter qFilter = new QFilter("invoicecode", "=", invoice.getOriginalinvoicecode());
            qFilter.and("invoiceno", "=", invoice.getOriginalinvoiceno());
            DynamicObject blueInvoiceDynamicObject = BusinessDataServiceHelper.loadSingle("sim_vatinvoice",
                    String.join(",", "remainredamount", "canredtaxamount", "totaltax", "systemsource", "buyertype", "invoicecode", "invoiceno","invoiceamount"), qFilter.toArray());

            if (blueInvoiceDynamicObject != null) {
                String buyerType = blueInvoiceDynamicObject.getString("buyertype");
                // Buyer types "9" and "10" on the original invoice skip every limit below.
                if("9".equals(buyerType) || "10".equals(buyerType)){
                    return;
                }
                // A non-blank message from the receivables helper means red issue or cancellation
                // is blocked for this order number.
                String errmsg = FiArFinArBillHelper.isCanRedOrCancelNew(blueInvoiceDynamicObject,invoice.getOrderno());
                if (StringUtils.isNotBlank(errmsg)) {
                    throw new MsgException(errmsg);
                }

                // 应收来源且尚无关联单据时，不允许部分红冲
                if(BotpHelper.isFromAr(blueInvoiceDynamicObject.getString("systemsource")) && !BotpHelper.isExistBillByInvoiceOrderNo(invoice)){
                    // For receivables-sourced originals with no linked bill, only a full red issue
                    // is allowed: an original of 1000 with a red amount of -400 fails because 400
                    // < 1000.
                    if(invoice.getInvoiceamount().abs().compareTo(blueInvoiceDynamicObject.getBigDecimal("invoiceamount")) <0){
                        throw new MsgException(String.format(ResManager.loadKDString("发票代码“%1$s”，发票号码“%2$s”应收下推的“单据”不能“部分红冲”。",
                                "InvoiceCheckService_48",
                                "imc-sim-common", new Object[]{}), invoice.getOriginalinvoicecode(), invoice.getOriginalinvoiceno()));
                    }
                }

                BigDecimal limitRed = blueInvoiceDynamicObject.getBigDecimal("remainredamount");
                // The remaining red amount must cover the absolute red amount: with 500 remaining,
                // a red amount of -600 fails and the message shows 500.00.
                if (limitRed.compareTo(invoice.getInvoiceamount().abs()) < 0) {

                    throw new MsgException(String.format(ResManager.loadKDString("超过可“红冲限额”，“剩余可红冲金额（不含税）”为：%s。", "InvoiceCheckService_98",
                            "imc-sim-common", new Object[]{}), limitRed.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
                }
                BigDecimal canRedTaxAmount = blueInvoiceDynamicObject.getBigDecimal("canredtaxamount");
                // Tax is compared by absolute value on both sides, so a stored negative remainder
                // is handled the same as a positive one.
                if (canRedTaxAmount.abs().compareTo(invoice.getTotaltax().abs()) < 0) {
                    throw new MsgException(String.format(ResManager.loadKDString("超过可“红冲限额”，“剩余可红冲税额”为：%s。", "InvoiceCheckService_99",
                            "imc-sim-common", new Object[]{}), canRedTaxAmount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
                }

            }
        }
    }

    /**
     * Header-level checks shared by invoices and red info; checkInvoice adds the item checks. The
     * order matters: bill number, device, purchase rules, reduced tax, buyer, seller, contact,
     * drawer, remarks, issue type sign and then the building rule. A negative amount leaves
     * issueType rewritten to red by checkIssueType.
     */
    public static void baseInvoiceCheck(BaseInvoice invoice, boolean isCheckDevice, boolean isRedInfoAdd) {
        checkBillNoUnique(invoice.getBillno());
        String saleTaxNo = invoice.getSalertaxno();
        // When red info is added by a non-seller applicant, the buyer tax number stands in as the
        // company for device, CA and purchase-enterprise checks, for example a buyer-initiated red
        // request.
        boolean invoiceApply = isRedInfoAdd && StringUtils.isNotEmpty(invoice.getApplicant())
                && !RedInfoConstant.ApplicantEnum.SALER.getCode().equals(invoice.getApplicant());
        if (invoiceApply) {
            saleTaxNo = invoice.getBuyertaxno();
        }

        boolean isEpaper = AllEleAuthHelper.isElePaper(invoice.getIselepaper());
        // Device and CA checks run only when requested, and only for non-all-electronic invoices
        // that are not electronic paper.
        if (isCheckDevice && !InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && !isEpaper) {
            // 非数电发票需要校验设备
            checkNull(invoice.getJqbh(), ResManager.loadKDString(
                    "“设备编号”不能为空，请选择设备。",
                    "InvoiceCheckService_51",
                    "imc-sim-common", new Object[0]));

            EquipmentUtil.checkEquipment(invoice, saleTaxNo);

            CACheckHelper.checkCaIsAvailable(invoice, saleTaxNo);
        }

        // 收购类发票校验
        if ("02".equals(invoice.getSpecialtype())) {
            // Only non-all-electronic purchase invoices need the seller to be registered as a
            // purchasing enterprise.
            if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())
                    && !TaxUtils.isPurchaseEnterpriseByTaxNo(saleTaxNo)) {
                throw new MsgException(ResManager.loadKDString(
                        "当前企业不是“收购类”企业，不能开具“收购类发票”。请前往“基础资料>企业管理”修改。",
                        "InvoiceCheckService_52",
                        "imc-sim-common", new Object[0]));
            }
            String invoicetype = invoice.getInvoicetype();
            // Accepts any type InvoiceUtils counts as ordinary, plus the all-electronic ordinary
            // type.
            if (!InvoiceUtils.isNormalInvoice(invoicetype) && !InvoiceType.ALL_E_NORMAL.getTypeCode()
                    .equals(invoicetype)) {
                throw new MsgException(ResManager.loadKDString(
                        "收购类发票，发票种类必须是普票（数电或者税控）",
                        "InvoiceCheckService_172",
                        "imc-sim-common", new Object[0]));
            }
            // 数电发票收购类蓝票，证件类型不能为空
            String issuetype = invoice.getIssuetype();
            boolean isBlue = IssueType.BLUE_INVOICE.getTypeCode().equals(issuetype);

            // For all-electronic or electronic-paper purchase invoices, the card type is required
            // on blue invoices only, while the seller identity number is required for both red and
            // blue.
            if ((InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || isEpaper)
                    && StringUtils.isEmpty(invoice.getCardType())
                    && isBlue) {
                throw new MsgException(ResManager.loadKDString(
                        "数电发票收购类，“证件类型”不能为空。",
                        "InvoiceCheckService_53",
                        "imc-sim-common", new Object[0]));
            }
            // 数电发票收购类，销方证件号码不能为空
            if ((InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || isEpaper)
                    && StringUtils.isEmpty(invoice.getBuyertaxno())) {
                throw new MsgException(ResManager.loadKDString(
                        "数电发票收购类，“销方证件号码(纳税人识别号)”不能为空。",
                        "InvoiceCheckService_54",
                        "imc-sim-common", new Object[0]));
            }

            // 数电农产品核验
            boolean isAllEInvoice = InvoiceUtils.isAllEInvoice(invoice.getInvoicetype());
            // For blue all-electronic or electronic-paper purchases, the nationality id must load
            // a bdm_nation_code record; a blank id and an unknown id give the same message.
            if ((isAllEInvoice || isEpaper) && isBlue) {
                String nation = invoice.getNation();
                if (StringUtils.isBlank(nation)) {
                    throw new MsgException(ResManager.loadKDString(
                            "数电票农产品收购发票，“国籍（地区）”不能为空。",
                            "InvoiceCheckService_118",
                            "imc-sim-common", new Object[0]));
                }
                DynamicObject[] nationArr = BusinessDataServiceHelper.load("bdm_nation_code",
                        PropertieUtil.getAllPropertiesSplitByComma("bdm_nation_code", true),
                        new QFilter("id", "=", Long.parseLong(nation)).toArray());
                if (nationArr.length == 0) {
                    throw new MsgException(ResManager.loadKDString(
                            "数电票农产品收购发票，“国籍（地区）”不能为空。",
                            "InvoiceCheckService_118",
                            "imc-sim-common", new Object[0]));
                }
                String buyerTaxNo = invoice.getBuyertaxno();
                String cardType = invoice.getCardType();
                // The card number is validated against its card type before a nationality is
                // derived from it.
                InvoiceValidHelper.validateCardNoInfo(cardType, buyerTaxNo);
                DynamicObject queryNation = InvoiceUtils.getNation(cardType, buyerTaxNo);
                // When the card yields a nationality, it must be the same record as the chosen
                // one; when it yields none, the choice is kept.
                if (null != queryNation && !Objects.equals(nationArr[0].getPkValue(), queryNation.getPkValue())) {
                    throw new KDBizException(String.format(ResManager.loadKDString(
                            "国籍（地区）信息与证件信息不匹配，匹配到的国籍（地区）代码为“%1$s”。",
                            "InvoiceCheckService_119",
                            "imc-sim-common", new Object[0]), queryNation.getString("number")));
                }
            }

        }

        if (TaxedTypeEnum.all_e_reduced_tax.getValue().equals(invoice.getTaxedtype())) {
            // Outside the LQPT channel, a reduced-tax invoice must state the reduction type.
            if (!EnterpriseHelper.isLqptChannel(saleTaxNo)
                    && StringUtils.isEmpty(invoice.getReductionTaxType())) {
                throw new MsgException("征税方式为减按征税时，减按征税类型不能为空");
            }
            // 明细的优惠政策须为减按计征
            List<BaseInvoiceItem> items = invoice.getInvoiceItemList();
            for (BaseInvoiceItem item : items) {
                // Every row's policy must be the T_10 name or the 3%-reduced-to-1.5% text; one row
                // with a different policy fails the invoice.
                if (!AllEPrivilegeTypeEnum.T_10.getName().equals(item.getZzstsgl())
                        && !"按3%简易征收减按1.5%计征".equals(item.getZzstsgl())) {
                    throw new MsgException(ResManager.loadKDString(
                            "减按征税，优惠政策应是按5%简易征收减按1.5%计征或按3%简易征收减按1.5%计征",
                            "InvoiceCheckService_272",
                            "imc-sim-common", new Object[0]));
                }
            }
        }

        // 购方信息校验
        buyerCheck(invoice, isRedInfoAdd);

        // 销方信息校验
        saleCheck(invoice, isRedInfoAdd);

        // 电子发票蓝票：须填写购买方邮箱或手机号， field: buyerphone、 buyeremail
        if (InvoiceUtils.isEtcInvoice(invoice.getInvoicetype()) && "0".equals(invoice.getIssuetype())) {
            // The phone-check mode comes from the organization's cached message setting and
            // applies only to blue electronic invoices.
            String checkPhone = MsgAuthSettingCacheHelper.getCacheCheckPhoneByOrgId(DynamicObjectUtil.getDynamicObjectLongValue(invoice.getOrgid()));

            // wxid 不为空或购方类型为12时，新版扫码开票设置下关闭手机校验
            if (StringUtils.isNotBlank(invoice.getWxid()) || "12".equals(invoice.getBuyertype())) {
                // Scan-invoice flows, marked by a wxid or buyer type "12", switch the check off
                // when the seller's scan setting has extendflag set; a missing setting keeps the
                // organization mode.
                DynamicObject qrKeyDO = BusinessDataServiceHelper.loadSingle("bdm_scaninvoice_setting",
                        new QFilter("eqinfotaxno", "=", invoice.getSalertaxno()).toArray());
                // 判断是否新的二维码设置，新规则扩展栏无存值则为老设置规则
                boolean isNewDySmkpSetting = null != qrKeyDO && qrKeyDO.getBoolean("extendflag");
                if (isNewDySmkpSetting) {
                    checkPhone = CheckPhoneEnum.CLOSE.getCode();
                }
            }

            // In the default mode, phone or email must be present and the phone is validated; the
            // email format is checked afterwards in every mode.
            if (CheckPhoneEnum.DEFAULT.getCode().equals(checkPhone)) {
                if (StringUtils.isEmpty(invoice.getBuyerphone()) && StringUtils.isEmpty(invoice.getBuyeremail()))
                    throw new MsgException(ResManager.loadKDString("请填写“购买方邮箱”或“手机号”。",
                            "InvoiceCheckService_55",
                            "imc-sim-common", new Object[0]));
                checkMobile(invoice.getBuyerphone());
            }

            /*
             * email 校验发送邮箱正则表达式
             */
            checkBuyerEmailMethod(invoice.getBuyeremail());
        }

        // 非数电发票且无申请方时，开票人不能为空
        if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) && StringUtils.isBlank(invoice.getApplicant())) {
            // The drawer is required only for non-all-electronic invoices without an applicant.
            checkNull(invoice.getDrawer(), ResManager.loadKDString(
                    "开票人不能为空",
                    "InvoiceCheckService_56",
                    "imc-sim-common", new Object[0]));
        }

        long orgId = 0L;
        try {
            // A missing or non-numeric organization id falls back to 0, so the truncation setting
            // is read for organization 0 instead of failing.
            orgId = Long.parseLong(invoice.getOrgid());
        } catch (Exception e) {
            orgId = 0L;
        }
        boolean isCutRemark = InvoiceUtils.isCutRemark(orgId);
        if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) { // 只有数电的 才将备注放开到450个字符

            // 备注 450字符
            if (String.valueOf(invoice.getRemark()).length() > 450) {
                // All-electronic remarks allow 450 characters. When the organization allows it,
                // the remark is cut in place to 450; otherwise the text is rejected. A null remark
                // becomes "null" (4 characters) and never triggers this.
                if (isCutRemark) {
                    invoice.setRemark(InvoiceUtils.cutRemarkChar(invoice.getRemark(), 450));
                } else {
                    checkLen(invoice.getRemark(), 450, String.format(LEN_ERR_MSG_TEMPLATE,
                            "备注", 450));
                }
            }
            // 收款人 复核人长度最大16
            checkLen(invoice.getPayee(), 16, String.format(LEN_ERR_MSG_TEMPLATE,
                    "收款人", 16));
            checkLen(invoice.getReviewer(), 16, String.format(LEN_ERR_MSG_TEMPLATE,
                    "复核人", 16));
        } else {
            // 备注 230字符
            if (GBKUtils.getGBKLength(invoice.getRemark()) > 230) {
                // Other invoices allow 230 GBK bytes, so 116 Chinese characters (232 bytes) are
                // cut or rejected depending on the setting.
                if (isCutRemark) {
                    invoice.setRemark(InvoiceUtils.cutRemarkChar(invoice.getRemark(), 230));
                } else {
                    checkGbkLen(invoice.getRemark(), 230, String.format(GBK_LEN_ERR_MSG_TEMPLATE,
                            "备注", 230));
                }
            }
            // 收款人 复核人长度最大16
            checkGbkLen(invoice.getPayee(), 16, String.format(GBK_LEN_ERR_MSG_TEMPLATE,
                    "收款人", 16));
            checkGbkLen(invoice.getReviewer(), 16, String.format(GBK_LEN_ERR_MSG_TEMPLATE,
                    "复核人", 16));
        }
        // 开票类型校验
        checkIssueType(invoice);
        // 建筑服务蓝票跨地市标志为是时，跨区域涉税事项报验管理编号不能为空
        if (!EnterpriseHelper.isLqptChannel(invoice.getSalertaxno())
        && "E03".equals(invoice.getSpecialtype()) && IssueType.BLUE_INVOICE.getTypeCode().equals(invoice.getIssuetype())
        && Handle.isNotEmpty(invoice.getCrosscitysign()) && "1".equals(invoice.getCrosscitysign())
                && Handle.isEmpty(invoice.getCrossCityTaxVerifyNo())) {
            // Applies outside the LQPT channel to blue building-service (E03) invoices marked
            // cross-city with sign "1": the cross-region verification number is then required.
            throw new MsgException(ResManager.loadKDString(
                    "电子税局建筑服务开票时跨地(市)标志为是，则跨区域涉税事项报验管理编号不能为空。",
                    "InvoiceCheckService_103",
                    "imc-sim-common", new Object[0]));
        }
    }

    /**
     * Used by baseInvoiceCheck for electronic invoices: the same 300-byte and 10-entry limits as
     * checkBuyerEmail, but each entry is matched against the local pattern below instead of
     * RegexUtil.
     */
    private static void checkBuyerEmailMethod(String buyeremail) {
        if (StringUtils.isEmpty(buyeremail)) {
            return;
        }

        if (StringUtils.isNotEmpty(buyeremail)
                    && GBKUtils.getGBKLength(buyeremail) > 300) {
            // The template is reloaded locally, so the message uses the current language rather
            // than the class-load constant.
            final String GBK_LEN_ERR_MSG_TEMPLATE = ResManager.loadKDString( "%1$s长度不能超过%2$s（一个汉字2个字符长度）",
                    "InvoiceCheckService_0",
                    "imc-sim-common", new Object[0]);
            throw new MsgException(String.format(GBK_LEN_ERR_MSG_TEMPLATE, "购买方邮箱", 300));
        }

        String[] emailList = buyeremail.split(";");
        if (emailList.length > 10) {
            throw new MsgException(ResManager.loadKDString("“购买方邮箱”应小于等于10个。",
                    "InvoiceCheckService_5",
                    "imc-sim-common", new Object[0]));
        }
        // The domain must be two or three labels: the first may hold letters, digits and '-', and
        // each later label must be two or more letters. A four-label domain, or a digit in the
        // second label, fails.
        String emailRegex = "^([a-zA-Z0-9._%+-]+)@([a-zA-Z0-9-]+\\.[a-zA-Z]{2,})(\\.[a-zA-Z]{2,})?$";

        // 邮箱判断
        for (String subEmail : emailList) {
            if (!Pattern.matches(emailRegex, subEmail)) {
                throw new MsgException(ResManager.loadKDString("购买方邮箱格式不正确",
                        "InvoiceCheckService_6",
                        "imc-sim-common", new Object[0]));
            }
        }
    }

    private static void saleCheck(BaseInvoice invoice, boolean isRedInfoAdd) {
        // On purchase invoices ("02") the roles swap, so the seller fields are reported under the
        // buyer label.
        String name = ResManager.loadKDString("销售方", "InvoiceCheckService_57", "imc-sim-common", new Object[0]);
        if ("02".equals(invoice.getSpecialtype()))
            name = ResManager.loadKDString("购买方", "InvoiceCheckService_58", "imc-sim-common", new Object[0]);
        checkNull(invoice.getSalername(), String.format(ResManager.loadKDString("%s名称不能为空。", "InvoiceCheckService_59", "imc-sim-common", new Object[0]), new Object[] { name }));
        if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()))
            checkGbkLen(invoice.getSalername(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE(), new Object[] { String.format(ResManager.loadKDString("%s名称", "InvoiceCheckService_60", "imc-sim-common", new Object[0]), new Object[] { name }), Integer.valueOf(100) }));
        checkNull(invoice.getSalertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空。", "InvoiceCheckService_61", "imc-sim-common", new Object[0]), new Object[] { name }));
        // Address and bank are required unless red info is being added, or the invoice is
        // all-electronic and the seller uses the LQPT channel.
        if (!isRedInfoAdd && (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()) || !EnterpriseHelper.isLqptChannel(invoice.getSalertaxno()))) {
            checkNull(invoice.getSaleraddr(), String.format(ResManager.loadKDString("%s地址、电话不能为空。", "InvoiceCheckService_62", "imc-sim-common", new Object[0]), new Object[] { name }));
            checkNull(invoice.getSalerbank(), String.format(ResManager.loadKDString("%s名开户行及账号不能为空。", "InvoiceCheckService_63", "imc-sim-common", new Object[0]), new Object[] { name }));
        }
        if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            // All-electronic limits count characters, 120 for address/phone and 150 for bank; the
            // other branch counts GBK bytes with 100 for each.
            checkLen(invoice.getSaleraddr(), Integer.valueOf(120), String.format(LEN_ERR_MSG_TEMPLATE, new Object[] { name + "地址、电话", Integer.valueOf(120) }));
            checkLen(invoice.getSalerbank(), Integer.valueOf(150), String.format(LEN_ERR_MSG_TEMPLATE, new Object[] { name + "开户行及账号", Integer.valueOf(150) }));
        } else if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            checkGbkLen(invoice.getSaleraddr(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE(), new Object[] { String.format(ResManager.loadKDString("%s地址、电话", "InvoiceCheckService_64", "imc-sim-common", new Object[0]), new Object[] { name }), Integer.valueOf(100) }));
            checkGbkLen(invoice.getSalerbank(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE(), new Object[] { String.format(ResManager.loadKDString("%s名开户行及账号", "InvoiceCheckService_65", "imc-sim-common", new Object[0]), new Object[] { name }), Integer.valueOf(100) }));
        }
    }

    private static void buyerCheck(BaseInvoice invoice, boolean isRedInfoAdd) {
        String name = ResManager.loadKDString("购买方", "InvoiceCheckService_58", "imc-sim-common", new Object[0]);
        // Mirrors saleCheck: on purchase invoices the buyer fields are labelled as seller.
        if ("02".equals(invoice.getSpecialtype()))
            name = ResManager.loadKDString("销售方", "InvoiceCheckService_57", "imc-sim-common", new Object[0]);
        checkNull(invoice.getBuyername(), String.format(ResManager.loadKDString("%s名称不能为空。", "InvoiceCheckService_59", "imc-sim-common", new Object[0]), new Object[] { name }));
        if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype()))
            checkGbkLen(invoice.getBuyername(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE(), new Object[] { "购买方名称", Integer.valueOf(100) }));
        // Tax number format is checked only when the number is present, the amount is positive and
        // the invoice is not a purchase, so red invoices skip it.
        if (StringUtils.isNotEmpty(invoice.getBuyertaxno()) && invoice.getInvoiceamount().compareTo(BigDecimal.ZERO) > 0 && !"02".equals(invoice.getSpecialtype()))
            checkTaxNo(invoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号", "InvoiceCheckService_66", "imc-sim-common", new Object[0]), new Object[] { name }));
        // Special invoices require the buyer tax number and, except when adding red info, the
        // address and bank too.
        if (InvoiceUtils.isSpecialInvoice(invoice.getInvoicetype())) {
            checkNull(invoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空。", "InvoiceCheckService_61", "imc-sim-common", new Object[0]), new Object[] { name }));
            if (!isRedInfoAdd) {
                checkNull(invoice.getBuyeraddr(), String.format(ResManager.loadKDString("%s地址、电话不能为空。", "InvoiceCheckService_62", "imc-sim-common", new Object[0]), new Object[] { name }));
                checkNull(invoice.getBuyerbank(), String.format(ResManager.loadKDString("%s开户行及账号不能为空。", "InvoiceCheckService_69", "imc-sim-common", new Object[0]), new Object[] { name }));
            }
        }
        // All-electronic special invoices require the tax number, but not the address or bank.
        if (InvoiceUtils.isAllESpecialInvoice(invoice.getInvoicetype()))
            checkNull(invoice.getBuyertaxno(), String.format(ResManager.loadKDString("%s纳税人识别号不能为空。", "InvoiceCheckService_61", "imc-sim-common", new Object[0]), new Object[] { name }));
        if (InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            checkLen(invoice.getBuyeraddr(), Integer.valueOf(120), String.format(LEN_ERR_MSG_TEMPLATE, new Object[] { name + "地址、电话", Integer.valueOf(120) }));
            checkLen(invoice.getBuyerbank(), Integer.valueOf(150), String.format(LEN_ERR_MSG_TEMPLATE, new Object[] { name + "开户行及账号", Integer.valueOf(150) }));
        } else if (!InvoiceUtils.isAllEInvoice(invoice.getInvoicetype())) {
            checkGbkLen(invoice.getBuyeraddr(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE, new Object[] { name + "地址、电话", Integer.valueOf(100) }));
            checkGbkLen(invoice.getBuyerbank(), Integer.valueOf(100), String.format(GBK_LEN_ERR_MSG_TEMPLATE, new Object[] { name + "开户行及账号", Integer.valueOf(100) }));
        }
    }

    /**
     * Runs the header checks with device checks on and the red-info relaxations on; it returns ""
     * on success and sends no callback.
     */
    public static String checkRedInfo(DynamicObject dynamicObject) {
        String errMsg = "";
        try {
            BaseInvoice baseInvoice = (BaseInvoice)DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, dynamicObject);
            baseInvoiceCheck(baseInvoice, true, true);
        } catch (MsgException e) {
            errMsg = e.getErrorMsg();
        }
        return errMsg;
    }

    public static String checkBaseParams(DynamicObject dynamicObject, boolean isCheckDevice) {
        String errMsg = "";
        try {
            // Buyer property "1" is refused on the all-electronic special type before any
            // conversion, using the API error message.
            if (InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(dynamicObject.getString("invoicetype")) && "1".equals(dynamicObject.getString("buyerproperty")))
                throw new MsgException(ApiErrCodeEnum.INVOICE_OPEN_BUYERPROPERTY_CHECK.getMsg());
            // Item rates are compared as strings with the zero-percent rate value, so a rate must
            // match that exact text to be caught here.
            if (InvoiceUtils.isSpecialInvoice(dynamicObject.getString("invoicetype")) || InvoiceType.ALL_E_SPECIAL
                    .getTypeCode().equals(dynamicObject.getString("invoicetype"))) {
                DynamicObjectCollection items = dynamicObject.getDynamicObjectCollection("items");
                for (int i = 0; i < items.size(); i++) {
                    String taxRate = ((DynamicObject)items.get(i)).getString("taxrate");
                    if (TaxRate.ZERO_PERCENT.getRateValue().equals(taxRate))
                        throw new MsgException(String.format(ResManager.loadKDString("增值税专用发票不能开具0税率的发票", "InvoiceCheckService_171", "imc-sim-common", new Object[0])));
                }
            }
            // Only the header checks run here; item checks are left to checkParams.
            BaseInvoice baseInvoice = (BaseInvoice)DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, dynamicObject);
            baseInvoiceCheck(baseInvoice, isCheckDevice, false);
        } catch (MsgException e) {
            errMsg = e.getErrorMsg();
            // On a MsgException, the message is sent through the open-API callback for the
            // invoice-open interface before it is returned.
            CallbackHelperUtil.sendErrorCallbackMessage(errMsg, dynamicObject, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        }
        return errMsg;
    }

    public static String checkParams(DynamicObject dynamicObject, boolean isCheckDevice) {
        // Keeps the older two-argument call sending callbacks by default.
        return checkParams(dynamicObject, isCheckDevice, true);
    }

    public static String checkParams(DynamicObject dynamicObject, boolean isCheckDevice, boolean sendCallBack) {
        String errMsg = "";
        try {
            // Header checks run before item checks, so a header error is reported even if items
            // also fail.
            BaseInvoice baseInvoice = invoiceDynamicObject2Invoice(dynamicObject);
            baseInvoiceCheck(baseInvoice, isCheckDevice, false);
            checkInvoice(baseInvoice);
        } catch (MsgException e) {
            errMsg = e.getErrorMsg();
            if (sendCallBack)
                CallbackHelperUtil.sendErrorCallbackMessage(errMsg, dynamicObject, OpenApiCallbackInterfaceCodeEnum.INVOICE_OPEN.getCode());
        }
        return errMsg;
    }

    public static BaseInvoice invoiceDynamicObject2Invoice(DynamicObject invoiceObj) {
        // The bean copy fills matching fields. The organization id is then taken from "orgid" for
        // sim_vatinvoice and from "org" for the two red-document entities, and any other entity
        // keeps the copied value.
        BaseInvoice baseInvoice = (BaseInvoice)DynamicObjectUtil.dynamicObject2Bean(BaseInvoice.class, invoiceObj);
        String billName = invoiceObj.getDataEntityType().getName();
        if ("sim_vatinvoice".equals(billName)) {
            baseInvoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceObj.get("orgid"))));
        } else if ("sim_red_info".equals(billName)) {
            baseInvoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceObj.get("org"))));
        } else if ("sim_red_confirm_bill".equals(billName)) {
            baseInvoice.setOrgid(String.valueOf(DynamicObjectUtil.getDynamicObjectLongValue(invoiceObj.get("org"))));
        }
        DynamicObjectCollection items = invoiceObj.getDynamicObjectCollection("items");
        // Items are replaced only when the entry collection is non-empty; an empty collection
        // leaves whatever the bean copy set.
        if (!items.isEmpty()) {
            List<BaseInvoiceItem> itemList = new ArrayList<>(items.size());
            items.forEach(item -> itemList.add(BeanUtil.dynamicObject2SimpleBean(item, BaseInvoiceItem.class)));
            baseInvoice.setInvoiceItemList(itemList);
        }
        fillBaseInvoiceMedicalVo(invoiceObj, invoiceObj.getString("specialtype"), baseInvoice);
        return baseInvoice;
    }

    public static void fillBaseInvoiceMedicalVo(DynamicObject dynamicObject, String specialType, BaseInvoice baseInvoice) {
        // E10 dates are written as yyyy-MM-dd strings, so checkInpatientMedicalService receives
        // text it can parse. Charge rows parse medicaltaxflag to an Integer, with blank becoming
        // null.
        if ("E10".equals(specialType)) {
            BillInpatientMedicalVO inpatient = (BillInpatientMedicalVO)DynamicObjectUtil.dynamicObject2Bean(BillInpatientMedicalVO.class, dynamicObject);
            inpatient.setHospitalizationStartDate(DateUtils.format(dynamicObject.getDate("hospitalizationstartdate"), "yyyy-MM-dd"));
            inpatient.setHospitalizationEndDate(DateUtils.format(dynamicObject.getDate("hospitalizationenddate"), "yyyy-MM-dd"));
            DynamicObjectCollection charges = dynamicObject.getDynamicObjectCollection("inpatientcharges");
            if (charges != null && !charges.isEmpty()) {
                List<BillInpatientChargeVO> chargeList = new ArrayList<>(charges.size());
                for (DynamicObject charge : charges) {
                    BillInpatientChargeVO chargeVO = (BillInpatientChargeVO)DynamicObjectUtil.dynamicObject2Bean(BillInpatientChargeVO.class, charge);
                    String taxFlagStr = charge.getString("medicaltaxflag");
                    chargeVO.setTaxFlag(kd.bos.dataentity.utils.StringUtils.isNotBlank(taxFlagStr) ? Integer.valueOf(Integer.parseInt(taxFlagStr)) : null);
                    chargeList.add(chargeVO);
                }
                inpatient.setInpatientCharges(chargeList);
            }
            baseInvoice.setInpatientMedicalService(inpatient);
        } else if ("E11".equals(specialType)) {
            BillOutpatientMedicalVO outpatient = (BillOutpatientMedicalVO)DynamicObjectUtil.dynamicObject2Bean(BillOutpatientMedicalVO.class, dynamicObject);
            // E11 keeps the time of day, formatted as yyyy-MM-dd HH:mm:ss, the format the
            // outpatient check parses strictly.
            outpatient.setOutpatientVisitTime(DateUtils.format(dynamicObject.getDate("outpatientvisittime"), "yyyy-MM-dd HH:mm:ss"));
            baseInvoice.setOutpatientMedicalService(outpatient);
        }
    }

    public static Boolean checkInvoiceExists(String invoiceCode, String invoiceNo) {
        // Existence test on sim_vatinvoice using the shared code-and-number filter.
        return Boolean.valueOf(QueryServiceHelper.exists("sim_vatinvoice", InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceCode, invoiceNo).toArray()));
    }

    public static void checkVehicleItem(String specialType, String invoiceType, String property, int i, String num, String price, String unit) throws Exception {
        // Missing special type, invoice type or row type skips the check, as do discount rows of
        // type "1".
        if (StringUtils.isEmpty(specialType) || StringUtils.isEmpty(invoiceType) || StringUtils.isEmpty(property))
            return;
        if ("1".equals(property))
            return;
        // Applies to special invoices of special type "18": the unit must equal the localized "辆"
        // text.
        if (InvoiceUtils.isSpecialInvoice(invoiceType) && "18".equals(specialType)) {
            if (StringUtils.isEmpty(unit) || !ResManager.loadKDString("辆", "InvoiceCheckService_70", "imc-sim-common", new Object[0]).equals(unit))
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%1$s行明细单位为%2$s辆%3$s(缺少结果)", "InvoiceCheckService_71", "imc-sim-common", new Object[0]), new Object[] { Integer.valueOf(i + 1), "\"", "\"" }));
            if (StringUtils.isEmpty(num))
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细“数量”不能为空。", "InvoiceCheckService_72", "imc-sim-common", new Object[0]), new Object[] { Integer.valueOf(i + 1) }));
            // The quantity must be a whole number, optionally with zeros after the point: "2" and
            // "2.000" pass, "2.5" fails, and the text "null" fails here.
            if (!Pattern.matches("^-?\\d+$", num) && !Pattern.matches("^-?\\d+(\\.[0]+)?$", num))
                throw new Exception(String.format(ResManager.loadKDString("当前是“机动车增值税发票”，第%d行明细数量应是整数。", "InvoiceCheckService_73", "imc-sim-common", new Object[0]), new Object[] { Integer.valueOf(i + 1) }));
            // "0E-8" is how BigDecimal prints zero with scale 8, so a zero price from the caller's
            // String.valueOf is treated as missing.
            if (StringUtils.isEmpty(price) || "0E-8".equals(price))
                throw new Exception(String.format(ResManager.loadKDString("当前是机动车增值税发票，第%d行明细“单价”不能为空。", "InvoiceCheckService_74", "imc-sim-common", new Object[0]), new Object[] { Integer.valueOf(i + 1) }));
        }
    }

    /**
     * 根据单据实体校验车辆明细行，校验异常统一转为 MsgException
     */
    public static void checkVehicleItem(BaseInvoice invoice, BaseInvoiceItem item, int index) {
        String invoiceType = invoice.getInvoicetype();
        String specialtype = invoice.getSpecialtype();
        String property = item.getRowtype();
        // String.valueOf turns null quantity and price into "null", which fails the quantity
        // pattern and passes the price emptiness test.
        String num = String.valueOf(item.getNum());
        String price = String.valueOf(item.getUnitprice());
        String unit = item.getUnit();

        try {
            checkVehicleItem(specialtype, invoiceType, property, index, num, price, unit);
        } catch (Exception e) {
            throw new MsgException(e.getMessage());
        }
    }


    /**
     * Runs for every all-electronic deduction taxed type. Deduction rows are checked only for
     * all_e_deduction blue invoices; issueInvoiceCheck adds the presence and sum rules needed at
     * issue time.
     */
    public static void checkEleDeduction(BaseInvoice baseInvoice, boolean issueInvoiceCheck) {
        if (!TaxedTypeEnum.alleTaxedTypeDeduction(baseInvoice.getTaxedtype())) {
            return;
        }
        List<BaseInvoiceItem> items = baseInvoice.getInvoiceItemList();
        // Outside receivables issue, more than one row of type "0" fails.
        if (!baseInvoice.getArIssue() && items.stream().filter(baseInvoiceItem -> "0".equals(baseInvoiceItem.getRowtype())).count() > 1) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("“差额征税”只能有一行“商品行”。", "InvoiceCheckService_75", "imc-sim-common")));
        }
        if (!TaxedTypeEnum.all_e_deduction.getValue().equals(baseInvoice.getTaxedtype())) {
            return;
        }
        //红票不校验
        if (baseInvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) < 0) {
            return;
        }
        List<BillDeductionItemVo> deductionItems = baseInvoice.getDeductionItems();
        // At issue time a deduction invoice needs detail rows; otherwise an empty list ends the
        // check.
        if (issueInvoiceCheck && CollectionUtils.isEmpty(deductionItems)) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("征税方式为差额征税-差额开票，“差额明细”不能为空。", "InvoiceCheckService_76", "imc-sim-common")));
        }
        if (CollectionUtils.isEmpty(deductionItems)) {
            return;
        }
        BigDecimal sumDeduction = BigDecimal.ZERO;

        // Keyed by invoice identity, this map accumulates deductions across rows that cite the
        // same source invoice.
        HashMap<String, JSONObject> deducInvoiceMap = new HashMap<>();
        for (int i = 0; i < deductionItems.size(); i++) {
            BillDeductionItemVo deductionItem = deductionItems.get(i);
            int seq = i + 1;
            if (issueInvoiceCheck) {
                if (MathUtils.isNullOrZero(deductionItem.getEvidenceAmount())) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“凭证合计金额”不能为空。", "InvoiceCheckService_77", "imc-sim-common"), seq)));
                }
                if (MathUtils.isNullOrZero(deductionItem.getDeduction())) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“本次扣除金额”不能为空。", "InvoiceCheckService_78", "imc-sim-common"), seq)));
                }
                // The deduction may not exceed evidence minus the amount already deducted:
                // evidence 1000, already deducted 300 and deduction 800 fail because 800 > 700.
                if (deductionItem.getDeduction().compareTo(deductionItem.getEvidenceAmount().subtract(deductionItem.getDeductionedAmount())) > 0) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("“差额明细”第%s行，“本次扣除金额”应小于等于“凭证合计金额-已扣除金额”。", "InvoiceCheckService_79", "imc-sim-common"), seq)));
                }
            }
            String evidenceType = deductionItem.getEvidenceType();
            if (issueInvoiceCheck) {
                checkNull(evidenceType, String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“凭证类型”不能为空。", "InvoiceCheckService_80", "imc-sim-common"), seq)));
            }
            if (StringUtils.isNotBlank(evidenceType)) {
                // Valid evidence types are the combo values of deductions.evidencetype on
                // sim_original_bill.
                List<String> comboValues = ComboEditUtil.getComboValues("sim_original_bill", String.format("%s.%s", "deductions", "evidencetype"));
                if (!comboValues.contains(evidenceType)) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，凭证类型不正确。", "InvoiceCheckService_81", "imc-sim-common"), seq)));
                }
            }
            // Character limits: evidence number, electronic number and code 20 each, invoice
            // number 10, date 10 and remark 100.
            checkStrLength(deductionItem.getEvidenceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("凭证号码", "InvoiceCheckService_101", "imc-sim-common")), 20);
            checkStrLength(deductionItem.getEtaxInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("数电票号码", "InvoiceCheckService_82", "imc-sim-common")), 20);
            checkStrLength(deductionItem.getInvoiceCode(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("发票代码/凭证代码", "InvoiceCheckService_83", "imc-sim-common")), 20);
            checkStrLength(deductionItem.getInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("发票号码", "InvoiceCheckService_84", "imc-sim-common")), 10);
            // Setting any two of the three identifiers passes; setting all three fails.
            if (StringUtils.isNotBlank(deductionItem.getEtaxInvoiceNo()) && StringUtils.isNotBlank(deductionItem.getInvoiceCode()) && StringUtils.isNotBlank(deductionItem.getInvoiceNo())) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("“差额明细”第%s行，“数电号码”、“发票代码/凭证代码”、“发票号码”不能同时有值。", "InvoiceCheckService_85", "imc-sim-common"), seq)));
            }
            checkStrLength(deductionItem.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("开票日期", "InvoiceCheckService_86", "imc-sim-common")), 10);
            checkStrLength(deductionItem.getRemark(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("备注", "InvoiceCheckService_87", "imc-sim-common")), 100);
            // Types 01, 13 and 14 are identified by the electronic invoice number, which at issue
            // time is required together with the date.
            if ("01".equals(evidenceType) || "13".equals(evidenceType) || "14".equals(evidenceType)) {
                if (issueInvoiceCheck) {
                    checkNull(deductionItem.getEtaxInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“数电票号码”不能为空。", "InvoiceCheckService_88", "imc-sim-common"), seq)));
                    checkNull(deductionItem.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“开票日期”不能为空。", "InvoiceCheckService_90", "imc-sim-common"), seq)));
                }
                // GBK length, so Chinese characters count twice against the 20 limit.
                if (GBKUtils.getGBKLength(deductionItem.getEtaxInvoiceNo()) > 20) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“数电票号码”字符长度限制为20。", "InvoiceCheckService_89", "imc-sim-common"), seq)));
                }
                String key = deductionItem.getEtaxInvoiceNo();
                JSONObject json = getJsonObject(deducInvoiceMap, deductionItem, key);
                String tip = String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("发票号码“%s”，“扣除金额”超过“发票金额”。", "InvoiceCheckService_91", "imc-sim-common"), deductionItem.getEtaxInvoiceNo()));
                throwTips(deductionItem, json, tip);
            } else if ("02".equals(evidenceType) || "03".equals(evidenceType) || "04".equals(evidenceType)) {
                if (issueInvoiceCheck) {
                    if (StringUtils.isBlank(deductionItem.getEtaxInvoiceNo())) {
                        checkNull(deductionItem.getInvoiceCode(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“发票代码/凭证代码”不能为空。", "InvoiceCheckService_92", "imc-sim-common"), seq)));
                        checkNull(deductionItem.getInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“发票号码”不能为空。", "InvoiceCheckService_93", "imc-sim-common"), seq)));
                    }
                    checkNull(deductionItem.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“开票日期”不能为空。", "InvoiceCheckService_90", "imc-sim-common"), seq)));
                }

                String key;
                if (StringUtils.isBlank(deductionItem.getEtaxInvoiceNo())) {
                    key = deductionItem.getInvoiceCode() + deductionItem.getInvoiceNo();
                } else {
                    key = deductionItem.getEtaxInvoiceNo();
                }
                JSONObject json = getJsonObject(deducInvoiceMap, deductionItem, key);
                String tip = String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("发票代码/凭证代码“%1$s”、发票号码“%2$s”,扣除金额超过发票金额。", "InvoiceCheckService_94", "imc-sim-common"), deductionItem.getInvoiceCode(), deductionItem.getInvoiceNo()));
                throwTips(deductionItem, json, tip);
            } else if ("16".equals(evidenceType) || "07".equals(evidenceType) || "05".equals(evidenceType) || "06".equals(evidenceType)) {
                if (issueInvoiceCheck) {
                    if ("16".equals(evidenceType)) {
                        checkNull(deductionItem.getInvoiceCode(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“发票代码/凭证代码”不能为空。", "InvoiceCheckService_92", "imc-sim-common"), seq)));
                    }
                    checkNull(deductionItem.getEvidenceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“凭证号码”不能为空。", "InvoiceCheckService_104", "imc-sim-common"), seq)));
                }
            } else if ("09".equals(evidenceType)) {
                if (issueInvoiceCheck) {
                    checkNull(deductionItem.getRemark(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“备注”不能为空。", "InvoiceCheckService_95", "imc-sim-common"), seq)));
                }
            } else if ("12".equals(evidenceType)) {
                if (issueInvoiceCheck) {
                    checkNull(deductionItem.getEvidenceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“凭证号码”不能为空。", "InvoiceCheckService_104", "imc-sim-common"), seq)));
                    checkNull(deductionItem.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“开票日期”不能为空。", "InvoiceCheckService_90", "imc-sim-common"), seq)));
                }
            }
            // Every row adds to the sum whether or not issueInvoiceCheck is set.
            sumDeduction = sumDeduction.add(deductionItem.getDeduction());
        }
        if (issueInvoiceCheck && sumDeduction.compareTo(baseInvoice.getDeduction()) != 0) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("差额明细“合计扣除额”与“总计扣除额”不相等。", "InvoiceCheckService_96", "imc-sim-common")));
        }
        // Always enforced for these blue invoices: a total deduction of 1200 on an amount of 1000
        // fails.
        if (baseInvoice.getDeduction().compareTo(baseInvoice.getInvoiceamount()) > 0) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("“总计扣除额”应小于等于发票“不含税金额”。", "InvoiceCheckService_97", "imc-sim-common")));
        }
    }

    /**
     * Fails when a source invoice's accumulated deduction exceeds its original evidence amount,
     * compared by absolute value. Rows whose original amount is zero skip the check.
     */
    private static void throwTips(BillDeductionItemVo billDeductionItemVo, JSONObject deductionInfo, String tips) {
        if (null != deductionInfo && !BigDecimalUtil.compareZero(billDeductionItemVo.getOriEvidenceAmount())) {
            BigDecimal deductionamount = deductionInfo.getBigDecimal("deductionamount");
            BigDecimal orievidenceamount = deductionInfo.getBigDecimal("orievidenceamount");
            if (deductionamount.abs().compareTo(orievidenceamount.abs()) > 0) {
                throw new MsgException(tips);
            }
        }
    }

    /**
     * The first row for a key stores its original amount and deduction, and later rows add their
     * deduction. With an original of 1000, deductions of 600 and 500 reach 1100 on the second row,
     * which throwTips rejects.
     */
    private static JSONObject getJsonObject(HashMap<String, JSONObject> deducInvoiceMap, BillDeductionItemVo billDeductionItemVo, String invoiceNumAndCode) {
        JSONObject deductionInfo = deducInvoiceMap.get(invoiceNumAndCode);
        if (null == deductionInfo && !BigDecimalUtil.compareZero(billDeductionItemVo.getOriEvidenceAmount())) {
            deductionInfo = new JSONObject();
            deductionInfo.put("orievidenceamount", billDeductionItemVo.getOriEvidenceAmount());
            deductionInfo.put("deductionamount", billDeductionItemVo.getDeduction());
            deducInvoiceMap.put(invoiceNumAndCode, deductionInfo);
        } else if (null != deductionInfo && !BigDecimalUtil.compareZero(billDeductionItemVo.getOriEvidenceAmount())) {
            deductionInfo = deducInvoiceMap.get(invoiceNumAndCode);
            BigDecimal deductionamount = deductionInfo.getBigDecimal("deductionamount");
            deductionamount = deductionamount.add(billDeductionItemVo.getDeduction());
            deductionInfo.put("deductionamount", deductionamount);
        }
        return deductionInfo;
    }

    /**
     * 校验附加要素
     */
    public static String checkExtraItems(DynamicObject invoiceDynamicObject) {
        // Returns the first error message, or "" when there are no rows or all pass.
        DynamicObjectCollection extraItems = invoiceDynamicObject.getDynamicObjectCollection("extra");
        if (null == extraItems || extraItems.size() == 0) {
            return "";
        }
        HashSet<String> nameSet = new HashSet<>();
        for (int i = 0; i < extraItems.size(); i++) {
            DynamicObject dy = (DynamicObject) extraItems.get(i);
            String extrainfoname = dy.getString("extrainfoname");
            String extrainfotype = dy.getString("extrainfotype");
            String extrainfovalue = dy.getString("extrainfovalue");
            Date extrainfotime = dy.getDate("extrainfotime");
            // Type "2" may leave the value blank if the time is set; any other type needs name,
            // type and value. Either branch returns when the name is blank, so the length check
            // below never sees a blank name.
            if (StringUtils.isBlank(extrainfoname) || StringUtils.isBlank(extrainfotype) || StringUtils.isBlank(extrainfovalue)) {
                if (!"2".equals(extrainfotype)) {
                    return String.format(ResManager.loadKDString("单据%1$s第%2$s行“附加要素名称”、“附加要素类型”、“附加要素值”不能为空。", "BillValidaterHelper_158", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
                } else if (StringUtils.isBlank(extrainfoname) || StringUtils.isBlank(extrainfotype) || null == extrainfotime) {
                    return String.format(ResManager.loadKDString("单据%1$s第%2$s行“附加要素名称”、“附加要素类型”、“附加要素值”不能为空。", "BillValidaterHelper_158", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
                }
            }
            // A null value for type "2" becomes "null" in String.valueOf, so only real text over
            // 200 characters fails.
            if (extrainfoname.length() > 200 || String.valueOf(extrainfovalue).length() > 200) {
                return String.format(ResManager.loadKDString("单据%1$s的第%2$s行“附加要素名称”、“附加要素值”字符长度应小于等于200。", "BillValidaterHelper_159", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
            }
            // Type "1" values must be numeric according to BigDecimalUtil.isNumber.
            if ("1".equals(extrainfotype)) {
                if (!BigDecimalUtil.isNumber(extrainfovalue)) {
                    return String.format(ResManager.loadKDString("单据%1$s的第%2$s行附加要素值格式有误。", "BillValidaterHelper_160", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
                }
            }
            // Names must be unique within the invoice; the row number reported is the second
            // occurrence.
            if (nameSet.contains(extrainfoname)) {
                return String.format(ResManager.loadKDString("单据%1$s的第%2$s行已存在相同名称的附加要素，请勿重复添加。", "BillValidaterHelper_161", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
            }
            nameSet.add(extrainfoname);
        }
        return "";
    }

    public static void checkBaseRule(DynamicObject invoice) {
        // The special type must be blank, "00" or a type isLeqiCombineSpecialType accepts.
        if (StringUtils.isNotBlank(invoice.getString("specialtype")) && !"00".equals(invoice.getString("specialtype")) && !InvoiceSpecialType.isLeqiCombineSpecialType(invoice.getString("specialtype"))) {
            throw new KDBizException(ResManager.loadKDString("“乐企联用”暂不支持该特殊票种开具。", "InvoiceCheckService_1151", "imc-sim-common", new Object[0]));
        }
        // Electronic paper ("1") is refused unless the invoice type is all-electronic; entities
        // without the field skip the rule.
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "iselepaper") && "1".equals(invoice.getString("iselepaper")) && !InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
            throw new KDBizException(ResManager.loadKDString("乐企联用暂不支持数电纸票。", "InvoiceCheckService_116", "imc-sim-common", new Object[0]));
        }
    }

    private static void checkGoldAllENormalInvoice(BaseInvoice invoice, String specialType) {
        // Requires the all-electronic ordinary type; the label passed in is the type description,
        // not its code.
        if (!InvoiceType.ALL_E_NORMAL.getTypeCode().equals(invoice.getInvoicetype())) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，发票种类必须为数电发票（普通发票）", "InvoiceCheckService_120", "imc-sim-common", new Object[0]), specialType)));
        }
    }

    private static void checkGoldAllESpecialInvoice(BaseInvoice invoice, String specialType) {
        // Requires the all-electronic special type; same message shape as the ordinary check.
        if (!InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(invoice.getInvoicetype())) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，发票种类必须为数电发票（增值税专用发票）", "InvoiceCheckService_121", "imc-sim-common", new Object[0]), specialType)));
        }
    }

    private static List<BaseInvoiceItem> getGoldCheckItems(BaseInvoice invoice) {
        // Returns only goods rows (type "0" or "2"), so discount rows are exempt from the gold
        // rules; a null or empty list yields an empty list.
        if (CollectionUtils.isEmpty(invoice.getInvoiceItemList())) {
            return Collections.emptyList();
        }
        List<BaseInvoiceItem> invoiceItems = new ArrayList<BaseInvoiceItem>();
        for (BaseInvoiceItem invoiceItem : invoice.getInvoiceItemList()) {
            if (!"0".equals(invoiceItem.getRowtype()) && !"2".equals(invoiceItem.getRowtype())) {
                continue;
            }
            invoiceItems.add(invoiceItem);
        }
        return invoiceItems;
    }

    private static void checkGoldGoodsCode(BaseInvoice invoice, String goodsCode, String specialType) {
        for (BaseInvoiceItem invoiceItem : getGoldCheckItems(invoice)) {
            // StringUtils.equals accepts null, so a row without a code fails instead of throwing.
            if (!StringUtils.equals(goodsCode, invoiceItem.getGoodscode())) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，商品分类编码必须为%2$s", "InvoiceCheckService_122", "imc-sim-common", new Object[0]), specialType, goodsCode)));
            }
        }
    }

    private static void checkGoldSilverJewelryGoodsCode(BaseInvoice invoice, String specialType) {
        String specialTypeName = InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType);
        // Each goods row must carry one of the three whitelisted codes; the qualification lookups
        // then run after the codes pass.
        for (BaseInvoiceItem invoiceItem : getGoldCheckItems(invoice)) {
            if (!GOLD_SILVER_JEWELRY_GOODS_CODES.contains(invoiceItem.getGoodscode())) {
                throw new MsgException(
                    String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，只允许使用税收编码为1060509010000000000、1060509020100000000、1060509020200000000的商品", "InvoiceCheckService_125", "imc-sim-common", new Object[0]), specialTypeName)));
            }
        }
        checkGoldSilverJewelryEnterpriseQualification(invoice, specialType);
    }

    private static void checkGoldPrivilegeExempt(BaseInvoice invoice, String specialType) {
        // Each goods row must carry the exempt policy; a blank policy fails.
        for (BaseInvoiceItem invoiceItem : getGoldCheckItems(invoice)) {
            String zzstsgl = invoiceItem.getZzstsgl();
            if (!isGoldPrivilegeExempt(zzstsgl)) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，优惠政策标识必须为免税", "InvoiceCheckService_123", "imc-sim-common", new Object[0]), specialType)));
            }
        }
    }

    /**
     * Only the exact T_03 name counts as exempt.
     */
    private static boolean isGoldPrivilegeExempt(String zzstsgl) {
        if (StringUtils.isBlank(zzstsgl)) {
            return false;
        }
        return AllEPrivilegeTypeEnum.T_03.getName().equals(zzstsgl);
    }

    private static void checkGoldTaxRate(BaseInvoice invoice, String specialType) {
        // Each goods row must have a rate isGoldTaxRate accepts, otherwise the 13% message is
        // raised.
        for (BaseInvoiceItem invoiceItem : getGoldCheckItems(invoice)) {
            BigDecimal taxRate = invoiceItem.getTaxrate();
            if (!isGoldTaxRate(taxRate)) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，税率必须为13%%", "InvoiceCheckService_124", "imc-sim-common", new Object[0]), specialType)));
            }
        }
    }

    // the rate may be given either as a fraction (0.13) or as a percentage (13)
    private static boolean isGoldTaxRate(BigDecimal taxRate) {
        // A null rate fails.
        if (taxRate == null) {
            return false;
        }
        if (GOLD_TAX_RATE.compareTo(taxRate) == 0) {
            return true;
        }
        return new BigDecimal("13").compareTo(taxRate) == 0;
    }

    /**
     * Returns an error message, or null when every rule passes. All-electronic and
     * electronic-paper invoices get character limits of 100 for name, 20 for tax number, 150 for
     * bank and 120 for address. Buyer property "1" is then refused on special types.
     */
    public static String checkAdditionalParams(DynamicObject invoice) {
        String invoiceType = invoice.getString("invoicetype");
        boolean isAllEInvoice = InvoiceUtils.isAllEInvoice(invoiceType) || "1".equals(invoice.getString("iselepaper"));
        if (isAllEInvoice) {
            String buyerName = invoice.getString("buyername");
            if (StringUtils.isNotBlank(buyerName) && buyerName.length() > 100) {
                return ApiErrCodeEnum.INVOICE_OPEN_BUYERNAME_CHECK.getMsg();
            }
            String buyerTaxNo = invoice.getString("buyertaxno");
            if (StringUtils.isNotBlank(buyerTaxNo) && buyerTaxNo.length() > 20) {
                return ApiErrCodeEnum.INVOICE_OPEN_BUYERID_CHECK.getMsg();
            }
            String buyerAccountInfo = invoice.getString("buyerbank");
            if (StringUtils.isNotBlank(buyerAccountInfo) && buyerAccountInfo.length() > 150) {
                return ApiErrCodeEnum.INVOICE_OPEN_BUYERACCOUNTINFO_CHECK.getMsg();
            }
            String buyerTelAdd = invoice.getString("buyeraddr");
            if (StringUtils.isNotBlank(buyerTelAdd) && buyerTelAdd.length() > 120) {
                return ApiErrCodeEnum.INVOICE_OPEN_BUYERTELADD_CHECK.getMsg();
            }
        }

        String buyerProperty = invoice.getString("buyerproperty");
        if ((!InvoiceUtils.isSpecialInvoice(invoiceType) && !InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(invoiceType)) || !"1".equals(buyerProperty)) {
            return null;
        }
        return ApiErrCodeEnum.INVOICE_OPEN_BUYERPROPERTY_CHECK.getMsg();
    }


    /**
     * Same rules as checkAdditionalParams, read from the form model and returned as an ApiResult
     * carrying the error code, or null when they pass.
     */
    private ApiResult dealCheckBuyerSellerInfoBySingleIssue(AbstractFormPlugin formPlugin) {
        String invoiceType = (String) formPlugin.getView().getModel().getValue("invoicetype");
        boolean isAllEInvoice = InvoiceUtils.isAllEInvoice(invoiceType);
        if (isAllEInvoice) {
            String buyerName = (String) (formPlugin.getView().getModel().getValue("buyername"));
            if (StringUtils.isNotBlank(buyerName) && buyerName.length() > 100) {
                return ResponseVo.fail(ApiErrCodeEnum.INVOICE_OPEN_BUYERNAME_CHECK
                        .getCode(), ApiErrCodeEnum.INVOICE_OPEN_BUYERNAME_CHECK.getMsg());
            }
            String buyerTaxNo = (String) (formPlugin.getView().getModel().getValue("buyertaxno"));
            if (StringUtils.isNotBlank(buyerTaxNo) && buyerTaxNo.length() > 20) {
                return ResponseVo.fail(ApiErrCodeEnum.INVOICE_OPEN_BUYERID_CHECK
                        .getCode(), ApiErrCodeEnum.INVOICE_OPEN_BUYERID_CHECK.getMsg());
            }
            String buyerAccountInfo = (String) (formPlugin.getView().getModel().getValue("buyerbank"));
            if (StringUtils.isNotBlank(buyerAccountInfo) && buyerAccountInfo.length() > 150) {
                return ResponseVo.fail(ApiErrCodeEnum.INVOICE_OPEN_BUYERACCOUNTINFO_CHECK.getCode(), ApiErrCodeEnum.INVOICE_OPEN_BUYERACCOUNTINFO_CHECK.getMsg());
            }
            String buyerTelAdd = (String) (formPlugin.getView().getModel().getValue("buyeraddr"));
            if (StringUtils.isNotBlank(buyerTelAdd) && buyerTelAdd.length() > 120) {
                return ResponseVo.fail(ApiErrCodeEnum.INVOICE_OPEN_BUYERTELADD_CHECK.getCode(), ApiErrCodeEnum.INVOICE_OPEN_BUYERTELADD_CHECK.getMsg());
            }

        }
        String buyerProperty = (String) formPlugin.getView().getModel().getValue("buyerproperty");
        if ((!InvoiceUtils.isSpecialInvoice(invoiceType) && !InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(invoiceType)) || !"1".equals(buyerProperty)) {
            return null;
        }
        return ResponseVo.fail(ApiErrCodeEnum.INVOICE_OPEN_BUYERPROPERTY_CHECK.getCode(), ApiErrCodeEnum.INVOICE_OPEN_BUYERPROPERTY_CHECK.getMsg());
    }

    /**
     * 校验金银首饰经营企业资质
     * 规则：
     * 1. E26(金银首饰批发)：销售方和买方都要具备金银首饰经营资质
     * 2. 销售方必须是试点企业；如果买方是企业，买方也必须是试点企业
     *
     * @param invoice 发票对象
     * @param specialType 特殊业务标识
     */
    private static void checkGoldSilverJewelryEnterpriseQualification(BaseInvoice invoice, String specialType) {
        // 获取销售方和买方税号
        String saleTaxNo = invoice.getSalertaxno();
        String buyerTaxNo = invoice.getBuyertaxno();
        // Buyer property 0 marks an enterprise buyer; only then is the buyer queried for
        // qualification and pilot status.
        int buyerproperty = invoice.getBuyerproperty();

        // 校验销售方是否开通联企平台
        if (!EnterpriseHelper.isLqptChannel(saleTaxNo)) {
            // Sellers outside the LQPT channel skip every qualification check.
            return;
        }

        // 查询销售方是否具备金银首饰经营资质
        boolean salerHasQualification = queryGoldSilverJewelryQualification(saleTaxNo, saleTaxNo);
        // 查询销售方是否为试点企业
        boolean salerIsPilotArea = queryPilotAreaEnterprise(saleTaxNo, saleTaxNo);

        // 查询买方是否具备金银首饰经营资质
        boolean buyerHasQualification = false;
        // 买方是否为企业：企业取0
        boolean buyerIsEnterprise = 0 == buyerproperty;
        // The seller's tax number is the channel for both queries; a non-enterprise or
        // tax-number-less buyer stays without qualification.
        if (buyerIsEnterprise && StringUtils.isNotBlank(buyerTaxNo)) {
            buyerHasQualification = queryGoldSilverJewelryQualification(saleTaxNo, buyerTaxNo);
        }
        // E26：销售方和买方都要具备金银首饰经营资质
        if ("E26".equals(specialType)) {
            // Because a non-enterprise buyer keeps buyerHasQualification false, E26 always fails
            // for such buyers.
            if (!salerHasQualification || !buyerHasQualification) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(),
                        ResManager.loadKDString("开票失败，销售方或购买方不具备金银首饰经营资质，不支持开具金银首饰批发特殊票种，请选择其他票种开具发票。",
                                "InvoiceCheckService_126", "imc-sim-common", new Object[0])));
            }
        }
        // 校验销售方是否为试点企业
        if (!salerIsPilotArea) {
            // The seller pilot check runs for both E26 and E27.
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(),
                    ResManager.loadKDString("开票失败，销方不是试点企业，不支持开具金银首饰特殊票种，请选择其他票种开具发票。",
                            "InvoiceCheckService_127", "imc-sim-common", new Object[0])));
        }

        // 校验买方是否为试点企业
        if (buyerIsEnterprise && StringUtils.isNotBlank(buyerTaxNo)) {
            // Pilot status is queried for the buyer only when the buyer is an enterprise with a
            // tax number.
            boolean buyerIsPilotArea = queryPilotAreaEnterprise(saleTaxNo, buyerTaxNo);
            if (!buyerIsPilotArea) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(),
                        ResManager.loadKDString("开票失败，购买方不是试点企业，不支持开具金银首饰特殊票种，请选择其他票种开具发票。",
                                "InvoiceCheckService_128", "imc-sim-common", new Object[0])));
            }
        }
    }

    /**
     * 查询金银首饰经营企业资质（带缓存）
     * 通过税号判断企业是否具备金银首饰经营资质
     *
     * @param lqTaxNo 联企平台税号
     * @param taxNo 企业税号
     * @return true表示具备资质，false表示不具备或查询失败
     */
    private static boolean queryGoldSilverJewelryQualification(String lqTaxNo, String taxNo) {
        // Blank inputs return false without a query or a cache write.
        if (StringUtils.isBlank(lqTaxNo) || StringUtils.isBlank(taxNo)) {
            return false;
        }

        // 从缓存获取
        String cacheKey = "gold_silver_jewelry_" + taxNo;
        String cacheValue = CacheHelper.get(cacheKey);
        if (StringUtils.isNotBlank(cacheValue)) {
            return "Y".equals(cacheValue);
        }

        try {
            // 创建请求
            GoldSilverJewelryEnterpriseRequest request = new GoldSilverJewelryEnterpriseRequest();
            request.setNsrsbh(taxNo);

            // 发送请求
            LqptService service = new LqptService();
            LqptResponse response = service.send(lqTaxNo, request);
            // 解析响应
            if (response == null || !response.success() || response.getData() == null) {
                return false;
            }

            // 获取返回结果
            GoldSilverJewelryEnterpriseResponse data = (GoldSilverJewelryEnterpriseResponse) response.getData();
            // A non-"00" return code is treated as no qualification and is not cached, so the next
            // call queries again.
            if (!"00".equals(data.getReturncode())){
                return false;
            }
            boolean hasQualification = "Y".equals(data.getSfjyssjyqy());

            // 缓存结果（缓存1天）
            CacheHelper.put(cacheKey, hasQualification ? "Y" : "N", 24 * 60 * 60);

            return hasQualification;

        } catch (Exception e) {
            log.error(String.format("查询金银首饰经营企业资格失败，税号：%s", taxNo), e);
            // 查询失败视为不具备资质
            return false;
        }
    }

    /**
     * 查询是否为试点地区企业（带缓存）
     * 通过税号判断企业是否为试点地区企业
     *
     * @param lqTaxNo 联企平台税号
     * @param taxNo 企业税号
     * @return true表示是试点地区企业，false表示不是或查询失败
     */
    private static boolean queryPilotAreaEnterprise(String lqTaxNo, String taxNo) {
        // Same guards and caching as the qualification lookup, under a separate key prefix.
        if (StringUtils.isBlank(lqTaxNo) || StringUtils.isBlank(taxNo)) {
            return false;
        }

        // 从缓存获取
        String cacheKey = "pilot_area_enterprise_" + taxNo;
        String cacheValue = CacheHelper.get(cacheKey);
        if (StringUtils.isNotBlank(cacheValue)) {
            return "Y".equals(cacheValue);
        }

        try {
            // 创建请求
            PilotAreaEnterpriseRequest request = new PilotAreaEnterpriseRequest();
            request.setNsrsbh(taxNo);
            // 发送请求
            LqptService service = new LqptService();
            LqptResponse response = service.send(lqTaxNo, request);

            // 解析响应
            if (response == null || !response.success() || response.getData() == null) {
                return false;
            }

            // 获取返回结果
            PilotAreaEnterpriseResponse data = (PilotAreaEnterpriseResponse) response.getData();
            if (!"00".equals(data.getReturncode())) {
                return false;
            }
            // "Y" in the pilot flag means a pilot-area enterprise; any other value is cached as
            // "N".
            boolean isPilotArea = "Y".equals(data.getSfwsddqqy());

            // 缓存结果（缓存1天）
            CacheHelper.put(cacheKey, isPilotArea ? "Y" : "N", 24 * 60 * 60);

            return isPilotArea;

        } catch (Exception e) {
            log.error(String.format("查询购方是否为试点地区企业失败，税号：%s", taxNo), e);
            // 查询失败视为不是试点企业
            return false;
        }
    }

    /**
     * 拖拉机和联合收割机校验
     * 1. 有发动机号码或底盘号属于拖拉机，每张发票发票明细只能有一行
     * 2. 是否用于办理拖拉机和联合收割机登记：Y/N
     * 3. 底盘号/机架号长度不能超40
     * 4. 发动机号码长度不能超40
     *
     */
    private static void checkTractorHarvester(BaseInvoice invoice) {
        // 负票不校验
        if(invoice.getInvoiceamount().compareTo(BigDecimal.ZERO) < 0){
            // Negative invoices skip the tractor rules.
            return;
        }
        String billNo = invoice.getBillno();
        String forRegister = invoice.getForRegister();
        String engineNo = invoice.getEngineNo();
        String chassisNo = invoice.getChassisNo();
        // 有发动机号码或底盘号属于拖拉机
        boolean hasEngineOrChassis = StringUtils.isNotBlank(engineNo) || StringUtils.isNotBlank(chassisNo);
        List<BaseInvoiceItem> items = invoice.getInvoiceItemList();
        // Counts rows not of type "1", with a null list counted as 0.
        int itemCount = items == null ? 0 : (int)items.stream().filter(item -> !"1".equals(item.getRowtype())).count();

        // 校验发动机号码、底盘号/机架号长度
        if(StringUtils.isNotBlank(engineNo) && engineNo.length() > 40){
            // Both identifiers are limited to 40 characters.
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("“发动机号码”长度不能超过40。", "InvoiceCheckService_273", "imc-sim-common", new Object[0])));
        }
        if(StringUtils.isNotBlank(chassisNo) && chassisNo.length() > 40){
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("“底盘号/机架号”长度不能超过40。", "InvoiceCheckService_274", "imc-sim-common", new Object[0])));
        }
        // 是否用于办理拖拉机和联合收割机登记
        if (StringUtils.isBlank(forRegister)){
            throw new KDBizException(String.format(ResManager.loadKDString("单据编号%s“是否用于办理拖拉机和联合收割机登记”不能为空。", "InvoiceCheckService_279", "imc-sim-common", new Object[0]), billNo));
        }
        // The registration flag must be exactly "Y" or "N".
        if (!("Y".equals(forRegister) || "N".equals(forRegister))) {
            throw new KDBizException(String.format(ResManager.loadKDString("单据编号%s“是否用于办理拖拉机和联合收割机登记”只能为Y或N。", "InvoiceCheckService_280", "imc-sim-common", new Object[0]), billNo));
        }
        // "Y" needs at least one identifier and at most one item row; "N" forbids both
        // identifiers, so "N" with an engine number fails.
        if ("Y".equals(forRegister)) {
            if (!hasEngineOrChassis) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                        ResManager.loadKDString("用于登记时，“发动机号码”和“底盘号/机架号”至少填写一个。", "InvoiceCheckService_275", "imc-sim-common", new Object[0])));
            }
            if (itemCount > 1){
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                        ResManager.loadKDString("用于登记时，发票明细只能有一行。", "InvoiceCheckService_276", "imc-sim-common", new Object[0])));
            }
        }else{
            if (hasEngineOrChassis){
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                        ResManager.loadKDString("不用于登记时，“发动机号码”和“底盘号/机架号”必须为空。", "InvoiceCheckService_277", "imc-sim-common", new Object[0])));
            }
        }
        // A further guard that ties identifiers to a single item row.
        if (hasEngineOrChassis && itemCount > 1){
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("“发动机号码”或“底盘号/机架号”非空时，发票明细只能有一行。", "InvoiceCheckService_278", "imc-sim-common", new Object[0])));
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    // 医疗服务（住院）校验
    //------------------------------------------------------------------------------------------------------------------
    /**
     * 校验发票：医疗服务（住院）
     */
    private static void checkInpatientMedicalService(BaseInvoice invoice) {

        // 红字发票不做校验
        if (invoice.getInvoiceamount().compareTo(BigDecimal.ZERO)<0) {
            // Negative invoices skip the inpatient rules.
            return;
        }

        String billNo = invoice.getBillno();

        BillInpatientMedicalVO inpatientMedicalVO = invoice.getInpatientMedicalService();

        // The inpatient data is filled by fillBaseInvoiceMedicalVo; when it is missing the check
        // fails.
        if (inpatientMedicalVO == null) {
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医疗服务（住院）特定信息不能为空。","InvoiceCheckService_200",
                            "imc-sim-common", new Object[]{})));
        }

        // 医疗业务流水号
        checkNull(inpatientMedicalVO.getMedicalBizSerialNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("医疗业务流水号不能为空。","InvoiceCheckService_201",
                        "imc-sim-common", new Object[]{})));
        // The serial number may have at most 50 characters.
        checkStrLength(inpatientMedicalVO.getMedicalBizSerialNo(),
                ResManager.loadKDString("医疗业务流水号","InvoiceCheckService_230",
                        "imc-sim-common", new Object[]{}), 50);

        // 患者姓名
        checkNull(inpatientMedicalVO.getPatientName(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者姓名不能为空。","InvoiceCheckService_202",
                        "imc-sim-common", new Object[]{})));
        // 患者证件类型代码
        checkNull(inpatientMedicalVO.getPatientIdTypeCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者证件类型代码不能为空。","InvoiceCheckService_203",
                        "imc-sim-common", new Object[]{})));
        // 患者证件号码
        checkNull(inpatientMedicalVO.getPatientIdNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者证件号码不能为空。","InvoiceCheckService_204",
                        "imc-sim-common", new Object[]{})));
        checkStrLength(inpatientMedicalVO.getPatientIdNo(),
                ResManager.loadKDString("患者证件号码","InvoiceCheckService_231",
                        "imc-sim-common", new Object[]{}), 20);

        // 患者性别代码
        checkNull(inpatientMedicalVO.getPatientGenderCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者性别代码不能为空。","InvoiceCheckService_205",
                        "imc-sim-common", new Object[]{})));
        // The gender code must be "1" or "2"; blank was already rejected above.
        if (StringUtils.isNotBlank(inpatientMedicalVO.getPatientGenderCode())
                && !"1".equals(inpatientMedicalVO.getPatientGenderCode())
                && !"2".equals(inpatientMedicalVO.getPatientGenderCode())){
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo, ResManager.loadKDString("患者性别代码只能为1（男）或2（女）。","InvoiceCheckService_260","imc-sim-common",new Object[]{})));
        }
        // 病历号
        checkNull(inpatientMedicalVO.getMedicalRecordNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("病历号不能为空。","InvoiceCheckService_206",
                        "imc-sim-common", new Object[]{})));
        // 住院号
        checkNull(inpatientMedicalVO.getHospitalizationNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("住院号不能为空。","InvoiceCheckService_207",
                        "imc-sim-common", new Object[]{})));
        // 住院科别
        checkNull(inpatientMedicalVO.getHospitalDepartment(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("住院科别不能为空。","InvoiceCheckService_208",
                        "imc-sim-common", new Object[]{})));
        // 住院开始日期
        checkNull(inpatientMedicalVO.getHospitalizationStartDate(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("住院开始日期不能为空。","InvoiceCheckService_209",
                        "imc-sim-common", new Object[]{})));
        //住院开始日期
        try {
            // The formatter stays lenient and parse(String) ignores trailing text, so out-of-range
            // days roll over and text after the date is accepted.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.parse(inpatientMedicalVO.getHospitalizationStartDate());
        } catch (ParseException e) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("住院开始日期格式不正确，应为“yyyy-MM-dd”格式。","InvoiceCheckService_263",
                            "imc-sim-common", new Object[]{})));
        }
        // 住院结束日期
        checkNull(inpatientMedicalVO.getHospitalizationEndDate(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("住院结束日期不能为空。","InvoiceCheckService_210",
                        "imc-sim-common", new Object[]{})));
        //住院结束日期
        try {
            // Same lenient parse for the end date; no ordering between start and end is enforced.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            simpleDateFormat.parse(inpatientMedicalVO.getHospitalizationEndDate());
        } catch (ParseException e) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("住院结束日期格式不正确，应为“yyyy-MM-dd”格式。","InvoiceCheckService_264",
                            "imc-sim-common", new Object[]{})));
        }
        // 医疗保险类型代码
        checkNull(inpatientMedicalVO.getMedicalInsuranceTypeCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("医疗保险类型代码不能为空。","InvoiceCheckService_211",
                        "imc-sim-common", new Object[]{})));

        checkStrLength(inpatientMedicalVO.getMedicalRecordNo(),
                ResManager.loadKDString("病历号", "InvoiceCheckService_361", "imc-sim-common", new Object[]{}),
                20);
        checkStrLength(inpatientMedicalVO.getHospitalizationNo(),
                ResManager.loadKDString("住院号", "InvoiceCheckService_362", "imc-sim-common", new Object[]{}),
                20);
        checkStrLength(inpatientMedicalVO.getHospitalDepartment(),
                ResManager.loadKDString("住院科别", "InvoiceCheckService_363", "imc-sim-common", new Object[]{}),
                20);
        checkStrLength(inpatientMedicalVO.getPatientName(),
                ResManager.loadKDString("患者姓名", "InvoiceCheckService_364", "imc-sim-common", new Object[]{}),
                20);
        checkStrLength(inpatientMedicalVO.getOtherMedicalInstitutionType(),
                ResManager.loadKDString("其他医疗机构类型", "InvoiceCheckService_365", "imc-sim-common", new Object[]{}),
                20);
        // Insurance codes must be "01" to "05"; "04" then requires the other insurance type.
        if (StringUtils.isNotBlank(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"01".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"02".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"03".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"04".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())
                && !"05".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())){
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo, ResManager.loadKDString("医疗保险类型代码只能为01、02、03、04、05。","InvoiceCheckService_261","imc-sim-common",new Object[]{})));
        }
        // 医保类型为其他时，其他医保类型必填
        if ("04".equals(inpatientMedicalVO.getMedicalInsuranceTypeCode())){
            checkNull(inpatientMedicalVO.getOtherMedicalInsuranceType(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医保类型为其他时，其他医保类型不能为空。","InvoiceCheckService_212",
                            "imc-sim-common", new Object[]{})));
        }
        // 其他医保类型
        checkStrLength(inpatientMedicalVO.getOtherMedicalInsuranceType(),
                ResManager.loadKDString("其他医保类型","InvoiceCheckService_232",
                        "imc-sim-common", new Object[]{}), 20);
        // 医保编号
        checkStrLength(inpatientMedicalVO.getMedicalInsuranceNo(),
                ResManager.loadKDString("医保编号","InvoiceCheckService_233",
                        "imc-sim-common", new Object[]{}), 20);
        // 医保统筹基金支付金额
        checkStrLength((inpatientMedicalVO.getInsurancePoolFundAmount()==null)?null:inpatientMedicalVO.getInsurancePoolFundAmount().toPlainString(),
                ResManager.loadKDString("医保统筹基金支付金额","InvoiceCheckService_234",
                        "imc-sim-common", new Object[]{}), 20);
        // 个人账户支付金额
        checkStrLength((inpatientMedicalVO.getPersonalAccountAmount()==null)?null:inpatientMedicalVO.getPersonalAccountAmount().toPlainString(),
                ResManager.loadKDString("个人账户支付金额","InvoiceCheckService_235",
                        "imc-sim-common", new Object[]{}), 20);
        // 个人现金支付金额
        checkStrLength((inpatientMedicalVO.getPersonalCashAmount()==null)?null:inpatientMedicalVO.getPersonalCashAmount().toPlainString(),
                ResManager.loadKDString("个人现金支付金额","InvoiceCheckService_236",
                        "imc-sim-common", new Object[]{}), 20);
        // 个人自付金额
        checkStrLength((inpatientMedicalVO.getPersonalSelfPayAmount()==null)?null:inpatientMedicalVO.getPersonalSelfPayAmount().toPlainString(),
                ResManager.loadKDString("个人自付金额","InvoiceCheckService_237",
                        "imc-sim-common", new Object[]{}), 20);
        // 个人自费金额
        checkStrLength((inpatientMedicalVO.getPersonalOutOfPocketAmount()==null)?null:inpatientMedicalVO.getPersonalOutOfPocketAmount().toPlainString(),
                ResManager.loadKDString("个人自费金额","InvoiceCheckService_238",
                        "imc-sim-common", new Object[]{}), 20);
        // 预缴金额
        checkStrLength((inpatientMedicalVO.getPrepaidAmount()==null)?null:inpatientMedicalVO.getPrepaidAmount().toPlainString(),
                ResManager.loadKDString("预缴金额","InvoiceCheckService_239",
                        "imc-sim-common", new Object[]{}), 20);
        // 补缴金额
        checkStrLength((inpatientMedicalVO.getSupplementaryAmount()==null)?null:inpatientMedicalVO.getSupplementaryAmount().toPlainString(),
                ResManager.loadKDString("补缴金额","InvoiceCheckService_240",
                        "imc-sim-common", new Object[]{}), 20);
        // 退费金额
        checkStrLength((inpatientMedicalVO.getRefundAmount()==null)?null:inpatientMedicalVO.getRefundAmount().toPlainString(),
                ResManager.loadKDString("退费金额","InvoiceCheckService_241",
                        "imc-sim-common", new Object[]{}), 20);

        // 住院费用明细
        List<BillInpatientChargeVO> inpatientChargeList = inpatientMedicalVO.getInpatientCharges();
        // Charges are required; each detail number must point at an existing item row.
        List<BaseInvoiceItem> itemList = invoice.getInvoiceItemList();
        if (inpatientChargeList == null || inpatientChargeList.isEmpty()){
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo, ResManager.loadKDString("住院费用明细不能为空。","InvoiceCheckService_213","imc-sim-common",new Object[]{})));
        }
        for (int i=0; i<inpatientChargeList.size(); i++) {
            BillInpatientChargeVO chargeVO = inpatientChargeList.get(i);
            // 明细序号
            checkNull(chargeVO.getDetailSeq(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行明细序号不能为空。","InvoiceCheckService_214",
                            "imc-sim-common", new Object[]{}), i+1)));
            checkStrLength(chargeVO.getDetailSeq(),
                    ResManager.loadKDString("明细序号","InvoiceCheckService_242",
                            "imc-sim-common", new Object[]{}), 10);
            // 明细序号须为数字，且指向已有的发票明细行
            if (StringUtils.isNotBlank(chargeVO.getDetailSeq())){
                try{
                    int seq = Integer.parseInt(chargeVO.getDetailSeq());
                    // The number must be between 1 and the item count: with 3 items, "4" fails.
                    if (seq < 1 || seq > itemList.size()){
                        throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo, String.format(ResManager.loadKDString("住院费用明细第%1$s行明细序号必须在1到%2$s之间。","InvoiceCheckService_348",
                                "imc-sim-common", new Object[]{}), i+1, itemList.size())));
                    }
                }catch (MsgException e){
                    // Re-throws the range error so the generic catch below does not replace it
                    // with the not-a-number message.
                    throw e;
                }catch (Exception e){
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo, String.format(ResManager.loadKDString("住院费用明细第%s行明细序号必须为数字。","InvoiceCheckService_349",
                            "imc-sim-common", new Object[]{}), i+1)));
                }
            }
            // 费用明细
            checkNull(chargeVO.getExpenseDetail(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行费用明细不能为空。","InvoiceCheckService_215",
                            "imc-sim-common", new Object[]{}), i+1)));
            checkStrLength(chargeVO.getExpenseDetail(),
                    ResManager.loadKDString("费用明细","InvoiceCheckService_243",
                            "imc-sim-common", new Object[]{}), 10);
            // 单位
            checkStrLength(chargeVO.getUnit(),
                    ResManager.loadKDString("单位","InvoiceCheckService_244",
                            "imc-sim-common", new Object[]{}), 30);
            // 金额
            checkAmountNull(chargeVO.getAmount(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行金额不能为空。","InvoiceCheckService_216",
                            "imc-sim-common", new Object[]{}), i+1)));
            // Amount text from toPlainString may have at most 16 characters, so 17 characters such
            // as "12345678901234.56" fail.
            checkStrLength((chargeVO.getAmount()==null)?null:chargeVO.getAmount().toPlainString(),
                    ResManager.loadKDString("金额","InvoiceCheckService_245",
                            "imc-sim-common", new Object[]{}), 16);
            // 含税标志
            if (chargeVO.getTaxFlag() == null){
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo, String.format(ResManager.loadKDString("住院费用明细第%s行含税标志不能为空。","InvoiceCheckService_217",
                        "imc-sim-common", new Object[]{}), i+1)));
            }else if (chargeVO.getTaxFlag()!=0 && chargeVO.getTaxFlag()!=1){
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo, String.format(ResManager.loadKDString("住院费用明细第%s行含税标志只能为0（不含税）或1（含税）。","InvoiceCheckService_262",
                        "imc-sim-common", new Object[]{}), i+1)));
            }
            // 税率
            checkNull(chargeVO.getTaxRate(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行税率不能为空。","InvoiceCheckService_218",
                            "imc-sim-common", new Object[]{}), i+1)));
            checkStrLength(chargeVO.getTaxRate(),
                    ResManager.loadKDString("税率","InvoiceCheckService_246",
                            "imc-sim-common", new Object[]{}), 16);
            // 税额
            checkAmountNull(chargeVO.getTaxAmount(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    String.format(ResManager.loadKDString("住院费用明细第%s行税额不能为空。","InvoiceCheckService_219",
                            "imc-sim-common", new Object[]{}), i+1)));
            checkStrLength((chargeVO.getTaxAmount()==null)?null:chargeVO.getTaxAmount().toPlainString(),
                    ResManager.loadKDString("税额","InvoiceCheckService_247",
                            "imc-sim-common", new Object[]{}), 16);

            // 医疗服务贯标码
            checkStrLength(chargeVO.getMedicalServiceStandardCode(),
                    ResManager.loadKDString("医疗服务贯标码","InvoiceCheckService_248",
                            "imc-sim-common", new Object[]{}), 30);
            // 备注
            checkStrLength(chargeVO.getRemark(),
                    ResManager.loadKDString("备注","InvoiceCheckService_249",
                            "imc-sim-common", new Object[]{}), 100);
        }
    }

    private static void checkOutpatientMedicalService(BaseInvoice baseInvoice) {
        // Negative invoices skip the outpatient rules.
        if (baseInvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) < 0) {
            // 负数发票不做以下校验
            return;
        }
        String billNo = baseInvoice.getBillno();
        // 获取医疗服务（门诊）特定信息
        BillOutpatientMedicalVO salesTrusteeshipInfoVO = baseInvoice.getOutpatientMedicalService();
        // The outpatient data comes from fillBaseInvoiceMedicalVo; when it is missing the check
        // fails.
        if (salesTrusteeshipInfoVO == null) {
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医疗服务（门诊）特定信息不能为空。", "InvoiceCheckService_220", "imc-sim-common", new Object[]{})));
        }
        // 【医疗业务流水号】不能为空
        checkNull(salesTrusteeshipInfoVO.getMedicalBizSerialNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("医疗业务流水号不能为空。", "InvoiceCheckService_221", "imc-sim-common", new Object[]{})));
        // 校验【医疗业务流水号】长度不能超过50位。
        checkStrLength(salesTrusteeshipInfoVO.getMedicalBizSerialNo(), ResManager.loadKDString("医疗业务流水号", "InvoiceCheckService_250", "imc-sim-common", new Object[]{}), 50);
        // 【患者姓名】不能为空
        checkNull(salesTrusteeshipInfoVO.getPatientName(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者姓名不能为空。", "InvoiceCheckService_222", "imc-sim-common", new Object[]{})));
        // 校验【患者姓名】长度不能超过20位。
        checkStrLength(salesTrusteeshipInfoVO.getPatientName(), ResManager.loadKDString("患者姓名", "InvoiceCheckService_251", "imc-sim-common", new Object[]{}), 20);
        // 【患者证件类型代码】不能为空
        checkNull(salesTrusteeshipInfoVO.getPatientIdTypeCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者证件类型代码不能为空。", "InvoiceCheckService_223", "imc-sim-common", new Object[]{})));
        // 【患者证件号码】不能为空
        checkNull(salesTrusteeshipInfoVO.getPatientIdNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者证件号码不能为空。", "InvoiceCheckService_224", "imc-sim-common", new Object[]{})));
        // 校验【患者证件号码】长度不能超过20位。
        checkStrLength(salesTrusteeshipInfoVO.getPatientIdNo(), ResManager.loadKDString("患者证件号码", "InvoiceCheckService_252", "imc-sim-common", new Object[]{}), 20);
        // 【患者性别代码】不能为空
        checkNull(salesTrusteeshipInfoVO.getPatientGenderCode(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者性别代码不能为空。", "InvoiceCheckService_225", "imc-sim-common", new Object[]{})));
        // 患者性别代码只能为1（男）或2（女）
        if (StringUtils.isNotBlank(salesTrusteeshipInfoVO.getPatientGenderCode()) &&
                !"1".equals(salesTrusteeshipInfoVO.getPatientGenderCode()) && !"2".equals(salesTrusteeshipInfoVO.getPatientGenderCode())) {
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("患者性别代码只能为1（男）或2（女）。", "InvoiceCheckService_260", "imc-sim-common", new Object[]{})));
        }
        // 【门诊号】不能为空
        checkNull(salesTrusteeshipInfoVO.getOutpatientNo(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("门诊号不能为空。", "InvoiceCheckService_226", "imc-sim-common", new Object[]{})));
        // 校验【门诊号】长度不能超过20位。
        checkStrLength(salesTrusteeshipInfoVO.getOutpatientNo(), ResManager.loadKDString("门诊号", "InvoiceCheckService_253", "imc-sim-common", new Object[]{}), 20);
        // 【门诊就诊时间】不能为空
        checkNull(salesTrusteeshipInfoVO.getOutpatientVisitTime(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("门诊就诊时间不能为空。", "InvoiceCheckService_227", "imc-sim-common", new Object[]{})));
        // 门诊就诊时间应该是yyyy-MM-dd HH:mm:ss的格式
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Strict parsing, so hour 25 or month 13 fails here, unlike the inpatient dates;
            // trailing text is still ignored by parse(String).
            simpleDateFormat.setLenient(false);
            simpleDateFormat.parse(salesTrusteeshipInfoVO.getOutpatientVisitTime());
        } catch (ParseException e) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("门诊就诊时间格式不正确，应为“yyyy-MM-dd HH:mm:ss”格式。", "InvoiceCheckService_265", "imc-sim-common", new Object[]{})));
        }
        // 【患者姓名】最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPatientName(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("患者姓名", "InvoiceCheckService_364", "imc-sim-common", new Object[]{})), 20);
        // 【其他医疗机构类型】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getOtherMedicalInstitutionType(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                ResManager.loadKDString("其他医疗机构类型", "InvoiceCheckService_365", "imc-sim-common", new Object[]{})), 20);
        // 【其他医保类型】
        if ("04".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode())) {
            // Insurance type "04" requires the other type, checked before the code whitelist
            // below.
            checkNull(salesTrusteeshipInfoVO.getOtherMedicalInsuranceType(), String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医保类型为其他时，其他医保类型不能为空。", "InvoiceCheckService_228", "imc-sim-common", new Object[]{})));
        }
        // Insurance codes must be "01" to "05"; a blank code passes.
        if (StringUtils.isNotBlank(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"01".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"02".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"03".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"04".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode()) &&
                !"05".equals(salesTrusteeshipInfoVO.getMedicalInsuranceTypeCode())) {
            throw new KDBizException(String.format(BILL_ERROR_TEMPLATE(), billNo,
                    ResManager.loadKDString("医疗保险类型代码只能为01、02、03、04、05。", "InvoiceCheckService_261", "imc-sim-common", new Object[]{})));
        }
        // 【医保编号】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getMedicalInsuranceNo(), ResManager.loadKDString("医保编号", "InvoiceCheckService_254", "imc-sim-common", new Object[]{}), 20);
        // 【医保统筹基金支付金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getInsurancePoolFundAmount() != null ? salesTrusteeshipInfoVO.getInsurancePoolFundAmount().toPlainString() : null, ResManager.loadKDString("医保统筹基金支付金额", "InvoiceCheckService_255", "imc-sim-common", new Object[]{}), 20);
        // 【个人账户支付金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPersonalAccountAmount() != null ? salesTrusteeshipInfoVO.getPersonalAccountAmount().toPlainString() : null, ResManager.loadKDString("个人账户支付金额", "InvoiceCheckService_256", "imc-sim-common", new Object[]{}), 20);
        // 【个人现金支付金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPersonalCashAmount() != null ? salesTrusteeshipInfoVO.getPersonalCashAmount().toPlainString() : null, ResManager.loadKDString("个人现金支付金额", "InvoiceCheckService_257", "imc-sim-common", new Object[]{}), 20);
        // 【个人自付金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPersonalSelfPayAmount() != null ? salesTrusteeshipInfoVO.getPersonalSelfPayAmount().toPlainString() : null, ResManager.loadKDString("个人自付金额", "InvoiceCheckService_258", "imc-sim-common", new Object[]{}), 20);
        // 【个人自费金额】可为空，但最长20位
        checkStrLength(salesTrusteeshipInfoVO.getPersonalOutOfPocketAmount() != null ? salesTrusteeshipInfoVO.getPersonalOutOfPocketAmount().toPlainString() : null, ResManager.loadKDString("个人自费金额", "InvoiceCheckService_259", "imc-sim-common", new Object[]{}), 20);
    }
}
