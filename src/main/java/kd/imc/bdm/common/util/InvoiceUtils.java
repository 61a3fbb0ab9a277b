/*
 * Classifies invoices by type code and applies small invoice rules. The type tests compare a code
 * against the codes of InvoiceType constants. They use either lists built once when the class
 * loads or lists built per call through is. The other methods cut texts to length, drop empty
 * rows, pick the nation of a buyer's card and read the forms count from an invoice code. Some
 * rules also read settings through ImcConfigUtil and SystemParameterHelper, so their answer can
 * change without a code change.
 */
package kd.imc.bdm.common.util;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.InvoiceFormsEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.SystemParameterHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Kinds of invoices by their type code, and small rules on invoices: cutting over-long texts,
 * red-invoice kinds, the nation a buyer's card points to.
 */
public class InvoiceUtils {

    /**
     * These lists are built once at class load. contains tests them with equals, so a null or
     * unknown type code is simply not a member.
     */
    private static final List<String> ALL_E = codes(InvoiceType.ALL_E_SPECIAL, InvoiceType.ALL_E_NORMAL,
            InvoiceType.ALL_E_VEHICLE_NORMAL, InvoiceType.ALL_E_VEHICLE_NORMAL_ELE,
            InvoiceType.ALL_E_PAPER_USED_CAR, InvoiceType.ALL_E_PAPER_USED_CAR_ELE);
    /**
     * The tax-control electronic kinds and four all-electronic kinds are listed here.
     * ALL_E_VEHICLE_NORMAL and ALL_E_PAPER_USED_CAR are left out, so isEtcInvoice is false for
     * them.
     */
    private static final List<String> ELECTRONIC = codes(InvoiceType.ELECTRICAL_NORMAL_INVOICE,
            InvoiceType.ELECTRICAL_SPECIAL_INVOICE, InvoiceType.ALL_E_SPECIAL, InvoiceType.ALL_E_NORMAL,
            InvoiceType.ALL_E_VEHICLE_NORMAL_ELE, InvoiceType.ALL_E_PAPER_USED_CAR_ELE);
    /**
     * No all-electronic kind is in this list, so isPaperInvoice is false for every one of them.
     */
    private static final List<String> PAPER = codes(InvoiceType.PAPER_SPECIAL_INVOICE, InvoiceType.PAPER_NOMAL_INVOICE,
            InvoiceType.PAPER_VOLUME_INVOICE, InvoiceType.PAPER_VEHICLE_INVOICE, InvoiceType.PAPER_USED_CAR_INVOICE);

    /** Card types: resident identity card, permit of Hong Kong and Macao residents, permit of Taiwan residents. */
    private static final String ID_CARD = "201";
    private static final String HK_MACAO_PERMIT = "210";
    private static final String TAIWAN_PERMIT = "213";

    /** Red reason 销售折让. */
    private static final String RED_REASON_DISCOUNT = "04";

    /**
     * Maps the constants to their type codes in the order given. With no arguments it returns an
     * empty list.
     */
    private static List<String> codes(InvoiceType... types) {
        return Arrays.stream(types).map(InvoiceType::getTypeCode).collect(Collectors.toList());
    }

    /**
     * A type code matches if it equals the code of any given constant. The list is built anew on
     * each call.
     */
    private static boolean is(String invoiceType, InvoiceType... types) {
        return codes(types).contains(invoiceType);
    }

    /** A fully digital (all-electronic) invoice of any kind. */
    public static boolean isAllEInvoice(String invoiceType) {
        return ALL_E.contains(invoiceType);
    }

    /**
     * True only for the all-electronic special kind; isSpecialInvoice gives false for that kind.
     */
    public static boolean isAllESpecialInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.ALL_E_SPECIAL);
    }

    /** A tax-control special invoice, paper or electronic; not the all-electronic one, which callers test apart. */
    public static boolean isSpecialInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.PAPER_SPECIAL_INVOICE, InvoiceType.ELECTRICAL_SPECIAL_INVOICE);
    }

    /** A tax-control normal invoice: paper, roll or electronic; not the all-electronic one, which callers test apart. */
    public static boolean isNormalInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.PAPER_NOMAL_INVOICE, InvoiceType.PAPER_VOLUME_INVOICE,
                InvoiceType.ELECTRICAL_NORMAL_INVOICE);
    }

    /** An invoice issued as an electronic file (delivered to the buyer by mail or phone). */
    public static boolean isEtcInvoice(String invoiceType) {
        return ELECTRONIC.contains(invoiceType);
    }

    /** A tax-control paper invoice. */
    public static boolean isPaperInvoice(String invoiceType) {
        return PAPER.contains(invoiceType);
    }

    /**
     * Covers the paper vehicle invoice and both all-electronic vehicle kinds.
     */
    public static boolean isVehicleInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.PAPER_VEHICLE_INVOICE, InvoiceType.ALL_E_VEHICLE_NORMAL,
                InvoiceType.ALL_E_VEHICLE_NORMAL_ELE);
    }

    public static boolean isUsedCarInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.PAPER_USED_CAR_INVOICE, InvoiceType.ALL_E_PAPER_USED_CAR,
                InvoiceType.ALL_E_PAPER_USED_CAR_ELE);
    }

    /**
     * Reads the type from the invoice's "invoicetype" field and applies the same test.
     */
    public static boolean isUsedCarInvoice(DynamicObject invoice) {
        return isUsedCarInvoice(invoice.getString("invoicetype"));
    }

    public static boolean isAllEVehicleInv(String invoiceType) {
        return is(invoiceType, InvoiceType.ALL_E_VEHICLE_NORMAL, InvoiceType.ALL_E_VEHICLE_NORMAL_ELE);
    }

    /**
     * Only ALL_E_VEHICLE_NORMAL matches. ALL_E_VEHICLE_NORMAL_ELE gives false here but true in
     * isAllEVehicleInv.
     */
    public static boolean isAllEPaperVehicleInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.ALL_E_VEHICLE_NORMAL);
    }

    public static boolean isAllEPapperUsedCarInvoice(String invoiceType) {
        return is(invoiceType, InvoiceType.ALL_E_PAPER_USED_CAR);
    }

    public static boolean isAllEVehicleOrAllEUsedCar(String invoiceType) {
        // True for the four all-electronic vehicle and used-car kinds. The paper vehicle and
        // used-car kinds give false.
        return isAllEVehicleInv(invoiceType) || is(invoiceType, InvoiceType.ALL_E_PAPER_USED_CAR,
                InvoiceType.ALL_E_PAPER_USED_CAR_ELE);
    }

    /** A red fully digital invoice, which is issued against a red confirmation. */
    public static boolean isRedConfirmInvoice(String issueType, String invoiceType) {
        // Both conditions must hold, so a blue all-electronic invoice, or a red tax-control
        // invoice, gives false.
        return IssueType.RED_INVOICE.getTypeCode().equals(issueType) && isAllEInvoice(invoiceType);
    }

    /** A red tax-control special invoice, which is issued against red information (its rows come from there). */
    public static boolean isRedInfo(BigDecimal totalAmount, String invoiceType) {
        // Red is read from the sign of the total. For example, -100.00 with a paper special type
        // gives true. A zero or null total gives false. An all-electronic special invoice gives
        // false whatever its total.
        return totalAmount != null && totalAmount.signum() < 0 && isSpecialInvoice(invoiceType);
    }

    public static boolean isRedInfo(DynamicObject invoice) {
        return isRedInfo(invoice.getBigDecimal("totalamount"), invoice.getString("invoicetype"));
    }

    public static boolean isRedReasonDiscount(String redReason) {
        // Exact match only; null gives false.
        return RED_REASON_DISCOUNT.equals(redReason);
    }

    /** A roll invoice for which the setting "volume_invoice_create_pdf" of "sim_issue_config" makes a PDF file. */
    public static boolean isVolumeInvCreatePdf(DynamicObject invoice) {
        // The type is tested first, so the setting is read only for roll invoices. An unset
        // setting falls back to the default kept in CacheKeyEnum.
        return InvoiceType.PAPER_VOLUME_INVOICE.getTypeCode().equals(invoice.getString("invoicetype"))
                && "1".equals(ImcConfigUtil.getValue(CacheKeyEnum.VOLUME_INVOICE_CREATE_PDF));
    }

    /** Whether the organisation's parameter has over-long remarks cut instead of refused. */
    public static boolean isCutRemark(Long orgId) {
        // Only the exact value "1" turns cutting on. An unset value or any other value leaves it
        // off.
        return "1".equals(SystemParameterHelper.getSimParameter(orgId, "iscutremark"));
    }

    /** Whether the organisation's parameter has over-long specifications cut instead of refused. */
    public static boolean isCutSpecification(Long orgId) {
        // Same rule as isCutRemark: only "1" turns it on.
        return "1".equals(SystemParameterHelper.getSimParameter(orgId, "iscutspecification"));
    }

    /** The remark cut to at most maxLength characters. */
    public static String cutRemarkChar(String remark, int maxLength) {
        return cutChar(remark, maxLength);
    }

    /** The specification cut to at most maxLength characters. */
    public static String cutSpecificationChar(String specification, int maxLength) {
        return cutChar(specification, maxLength);
    }

    private static String cutChar(String text, int maxLength) {
        // Counts Java chars, not bytes. Null stays null, a text of maxLength chars or fewer is
        // returned as it is, and "abcdef" with 4 gives "abcd".
        return text == null || text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /** Cuts the remark of a tax-control invoice to the 230 GBK bytes the tax-control devices take. */
    public static void cutTaxControlRemark(DynamicObject invoice) {
        // All-electronic invoices keep their remark untouched. Every other kind is cut, including
        // unknown type codes.
        if (!isAllEInvoice(invoice.getString("invoicetype"))) {
            // The cut is by GBK byte count, where a Chinese character usually takes two bytes, so
            // about 115 such characters fit.
            invoice.set("remark", GBKUtils.cutGBKString(invoice.getString("remark"), 230));
        }
    }

    /** Drops the rows that carry nothing: no goods name, no amount and no tax. */
    public static void filterOneInvoiceIllegalItems(DynamicObject invoice) {
        DynamicObjectCollection items = invoice.getDynamicObjectCollection("items");
        // A row is dropped only when all three conditions hold. A row with a name but zero amounts
        // is kept, and so is a row with an amount but no name. The invoice's own collection is
        // changed in place.
        items.removeIf(item -> StringUtils.isBlank(item.getString("goodsname"))
                && item.getBigDecimal("amount").signum() == 0 && item.getBigDecimal("tax").signum() == 0);
    }

    /** The filter of an invoice by code and number (a blank code matches the invoices without one). */
    public static QFilter getInvoiceFilter(String invoiceCode, String invoiceNo) {
        // The condition is the same as InvoiceQueryUtil.getInvoiceByCodeAndNo; if only one of them
        // changes, the two lookups find different invoices.
        return new QFilter("invoiceno", "=", invoiceNo).and("invoicecode", "=", StringUtils.trimToEmpty(invoiceCode));
    }

    /**
     * The nation (bdm_nation_code) a buyer's card points to: a resident identity card to China, a
     * permit of Hong Kong and Macao residents to Hong Kong (number starting H) or Macao (M), a
     * permit of Taiwan residents to Taiwan; null when the card does not tell.
     */
    public static DynamicObject getNation(String cardType, String cardNo) {
        // The number stays null for any other card type. It also stays null for a Hong Kong and
        // Macao permit whose number is empty or starts with neither letter.
        String number = null;
        if (ID_CARD.equals(cardType)) {
            number = "156";
        } else if (HK_MACAO_PERMIT.equals(cardType) && StringUtils.isNotEmpty(cardNo)) {
            // startsWith is case-sensitive, so a number starting with lower-case "h" gives null.
            number = cardNo.startsWith("H") ? "344" : cardNo.startsWith("M") ? "446" : null;
        } else if (TAIWAN_PERMIT.equals(cardType)) {
            number = "158";
        }
        // No query runs when the card tells nothing. Otherwise loadSingle looks up the nation
        // record by number and loads only id, number and name.
        return number == null ? null
                : BusinessDataServiceHelper.loadSingle("bdm_nation_code", "id,number,name", new QFilter("number", "=", number).toArray());
    }

    /**
     * The number of forms (联次) of a paper invoice, read from its code: the 8th digit of a
     * 10-digit code, the last two digits ("04" two forms, "05" five) of a 12-digit code.
     */
    public static InvoiceFormsEnum getInvoiceFormsType(String invoiceCode) {
        String forms = "";
        // For a 10-digit code, index 7 is the 8th digit, e.g. "1234567890" gives "8". Null or any
        // length other than 10 or 12 leaves forms as "".
        if (invoiceCode != null && invoiceCode.length() == 10) {
            forms = invoiceCode.substring(7, 8);
        } else if (invoiceCode != null && invoiceCode.length() == 12) {
            // For example, a 12-digit code ending in "04" gives "2". Any ending other than "04" or
            // "05" gives "".
            forms = invoiceCode.endsWith("04") ? "2" : invoiceCode.endsWith("05") ? "5" : "";
        }
        for (InvoiceFormsEnum type : InvoiceFormsEnum.values()) {
            // Each constant's desc is compared with the digit in declaration order, and the first
            // match is returned.
            if (type.getDesc().equals(forms)) {
                return type;
            }
        }
        return InvoiceFormsEnum.UNKNOWN;
    }
}
