package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.util.CollectionUtils;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.InvoiceType;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.enums.AllEPrivilegeTypeEnum;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.vo.openapi.ResponseVo;

import org.apache.commons.lang3.StringUtils;

/**
 * Validation helpers for invoice issuing. String-returning checks yield a message for the first
 * failure, while void checks throw on the first failing row.
 */
public class InvoiceCheckService {

    private static final BigDecimal GOLD_TAX_RATE = new BigDecimal("0.13");
    private static final Set<String> GOLD_SILVER_JEWELRY_GOODS_CODES = new HashSet<String>() {{
        add("1060509010000000000");
        add("1060509020100000000");
        add("1060509020200000000");
    }};

    /**
     * Call after getJsonObject for the same row so the running total already includes this row.
     * E.g. with an original evidence amount of 100, deductions of 60 and then 50 total 110, so the
     * second row throws.
     */
    private static void throwTips(BillDeductionItemVo billDeductionItemVo, JSONObject deductionInfo, String tips) {
        if (null != deductionInfo && !BigDecimalUtil.compareZero(billDeductionItemVo.getOriEvidenceAmount())) {
            BigDecimal deductionamount = deductionInfo.getBigDecimal("deductionamount");
            BigDecimal orievidenceamount = deductionInfo.getBigDecimal("orievidenceamount");
            // abs() compares magnitudes, so negative amounts are held to the same limit as
            // positive ones.
            if (deductionamount.abs().compareTo(orievidenceamount.abs()) > 0) {
                throw new MsgException(tips);
            }
        }
    }

    /**
     * Keeps one running deduction total per invoice key across rows. Rows whose original evidence
     * amount passes compareZero add nothing and get back whatever is already mapped, which may be
     * null.
     */
    private static JSONObject getJsonObject(HashMap<String, JSONObject> deducInvoiceMap, BillDeductionItemVo billDeductionItemVo, String invoiceNumAndCode) {
        JSONObject deductionInfo = deducInvoiceMap.get(invoiceNumAndCode);
        if (null == deductionInfo && !BigDecimalUtil.compareZero(billDeductionItemVo.getOriEvidenceAmount())) {
            deductionInfo = new JSONObject();
            deductionInfo.put("orievidenceamount", billDeductionItemVo.getOriEvidenceAmount());
            deductionInfo.put("deductionamount", billDeductionItemVo.getDeduction());
            deducInvoiceMap.put(invoiceNumAndCode, deductionInfo);
        } else if (null != deductionInfo && !BigDecimalUtil.compareZero(billDeductionItemVo.getOriEvidenceAmount())) {
            // The first row for a key records its evidence amount, and later rows only add their
            // deduction to the total.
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
        // An invoice with no additional elements passes with an empty string rather than null.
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
            if (StringUtils.isBlank(extrainfoname) || StringUtils.isBlank(extrainfotype) || StringUtils.isBlank(extrainfovalue)) {
                // Type "2" rows may leave the value blank as long as a time is given.
                if (!"2".equals(extrainfotype)) {
                    return String.format(ResManager.loadKDString("单据%1$s第%2$s行“附加要素名称”、“附加要素类型”、“附加要素值”不能为空。", "BillValidaterHelper_158", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
                } else if (StringUtils.isBlank(extrainfoname) || StringUtils.isBlank(extrainfotype) || null == extrainfotime) {
                    return String.format(ResManager.loadKDString("单据%1$s第%2$s行“附加要素名称”、“附加要素类型”、“附加要素值”不能为空。", "BillValidaterHelper_158", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
                }
            }
            // String.valueOf turns a null value on a time-typed row into "null", which stays under
            // the limit instead of throwing.
            if (extrainfoname.length() > 200 || String.valueOf(extrainfovalue).length() > 200) {
                return String.format(ResManager.loadKDString("单据%1$s的第%2$s行“附加要素名称”、“附加要素值”字符长度应小于等于200。", "BillValidaterHelper_159", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
            }
            // Type "1" values must be numeric.
            if ("1".equals(extrainfotype)) {
                if (!BigDecimalUtil.isNumber(extrainfovalue)) {
                    return String.format(ResManager.loadKDString("单据%1$s的第%2$s行附加要素值格式有误。", "BillValidaterHelper_160", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
                }
            }
            // Names are compared exactly, so names differing only in case or spacing are both
            // accepted.
            if (nameSet.contains(extrainfoname)) {
                return String.format(ResManager.loadKDString("单据%1$s的第%2$s行已存在相同名称的附加要素，请勿重复添加。", "BillValidaterHelper_161", "imc-sim-service", new Object[0]), invoiceDynamicObject.getString("billno"), i + 1);
            }
            nameSet.add(extrainfoname);
        }
        return "";
    }

    public static void checkBaseRule(DynamicObject invoice) {
        // A blank or "00" special type means none and is always allowed.
        if (StringUtils.isNotBlank(invoice.getString("specialtype")) && !"00".equals(invoice.getString("specialtype")) && !InvoiceSpecialType.isLeqiCombineSpecialType(invoice.getString("specialtype"))) {
            throw new KDBizException(ResManager.loadKDString("“乐企联用”暂不支持该特殊票种开具。", "InvoiceCheckService_1151", "imc-sim-common", new Object[0]));
        }
        // The field check keeps entities without "iselepaper" from failing on the lookup.
        if (DynamicObjectUtil.checkDynamicObjectHasField(invoice, "iselepaper") && "1".equals(invoice.getString("iselepaper")) && !InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
            throw new KDBizException(ResManager.loadKDString("乐企联用暂不支持数电纸票。", "InvoiceCheckService_116", "imc-sim-common", new Object[0]));
        }
    }

    private static void checkGoldAllENormalInvoice(BaseInvoice invoice, String specialType) {
        if (!InvoiceType.ALL_E_NORMAL.getTypeCode().equals(invoice.getInvoicetype())) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，发票种类必须为数电发票（普通发票）", "InvoiceCheckService_120", "imc-sim-common", new Object[0]), specialType)));
        }
    }

    private static void checkGoldAllESpecialInvoice(BaseInvoice invoice, String specialType) {
        if (!InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(invoice.getInvoicetype())) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，发票种类必须为数电发票（增值税专用发票）", "InvoiceCheckService_121", "imc-sim-common", new Object[0]), specialType)));
        }
    }

    /**
     * Only row types "0" and "2" are checked, and other rows are skipped. With no rows, every gold
     * check passes.
     */
    private static List<BaseInvoiceItem> getGoldCheckItems(BaseInvoice invoice) {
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
            // StringUtils.equals is null-safe, so a row without a goods code fails unless
            // goodsCode is null too.
            if (!StringUtils.equals(goodsCode, invoiceItem.getGoodscode())) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，商品分类编码必须为%2$s", "InvoiceCheckService_122", "imc-sim-common", new Object[0]), specialType, goodsCode)));
            }
        }
    }

    private static void checkGoldSilverJewelryGoodsCode(BaseInvoice invoice, String specialType) {
        // This message shows the type's description, while the other gold checks show the raw
        // code.
        String specialTypeName = InvoiceSpecialType.InvoiceSpecialTypeEnum.getDescriptionByCode(specialType);
        for (BaseInvoiceItem invoiceItem : getGoldCheckItems(invoice)) {
            if (!GOLD_SILVER_JEWELRY_GOODS_CODES.contains(invoiceItem.getGoodscode())) {
                throw new MsgException(
                    String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，只允许使用税收编码为1060509010000000000、1060509020100000000、1060509020200000000的商品", "InvoiceCheckService_125", "imc-sim-common", new Object[0]), specialTypeName)));
            }
        }
        // Reached only when every checked row has one of the allowed codes.
        checkGoldSilverJewelryEnterpriseQualification(invoice, specialType);
    }

    private static void checkGoldPrivilegeExempt(BaseInvoice invoice, String specialType) {
        for (BaseInvoiceItem invoiceItem : getGoldCheckItems(invoice)) {
            String zzstsgl = invoiceItem.getZzstsgl();
            if (!isGoldPrivilegeExempt(zzstsgl)) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，优惠政策标识必须为免税", "InvoiceCheckService_123", "imc-sim-common", new Object[0]), specialType)));
            }
        }
    }

    private static boolean isGoldPrivilegeExempt(String zzstsgl) {
        // A blank flag counts as not exempt, so the row fails.
        if (StringUtils.isBlank(zzstsgl)) {
            return false;
        }
        return AllEPrivilegeTypeEnum.T_03.getName().equals(zzstsgl);
    }

    private static void checkGoldTaxRate(BaseInvoice invoice, String specialType) {
        for (BaseInvoiceItem invoiceItem : getGoldCheckItems(invoice)) {
            BigDecimal taxRate = invoiceItem.getTaxrate();
            if (!isGoldTaxRate(taxRate)) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), invoice.getBillno(), String.format(ResManager.loadKDString("特殊票种为“%1$s”时，税率必须为13%%", "InvoiceCheckService_124", "imc-sim-common", new Object[0]), specialType)));
            }
        }
    }

    // the rate may be given either as a fraction (0.13) or as a percentage (13)
    private static boolean isGoldTaxRate(BigDecimal taxRate) {
        if (taxRate == null) {
            return false;
        }
        // compareTo ignores scale, so 0.130 and 13.00 also match, which equals() would reject.
        if (GOLD_TAX_RATE.compareTo(taxRate) == 0) {
            return true;
        }
        return new BigDecimal("13").compareTo(taxRate) == 0;
    }

    /**
     * Returns null when everything passes, unlike checkExtraItems, which returns an empty string.
     */
    public static String checkAdditionalParams(DynamicObject invoice) {
        String invoiceType = invoice.getString("invoicetype");
        // The e-paper flag alone also enables the length limits, even when the type is not an
        // all-electronic invoice.
        boolean isAllEInvoice = InvoiceUtils.isAllEInvoice(invoiceType) || "1".equals(invoice.getString("iselepaper"));
        if (isAllEInvoice) {
            String buyerName = invoice.getString("buyername");
            // Each limit applies only to non-blank values, and the first field over its limit
            // decides the message.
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
        // Buyer property "1" is rejected only for special invoice types, whether paper or
        // all-electronic. All other combinations pass.
        if ((!InvoiceUtils.isSpecialInvoice(invoiceType) && !InvoiceType.ALL_E_SPECIAL.getTypeCode().equals(invoiceType)) || !"1".equals(buyerProperty)) {
            return null;
        }
        return ApiErrCodeEnum.INVOICE_OPEN_BUYERPROPERTY_CHECK.getMsg();
    }


    /**
     * Applies the same rules as checkAdditionalParams to the form model, but ignores the e-paper
     * flag and returns an error code with the message. Null means pass.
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


}
