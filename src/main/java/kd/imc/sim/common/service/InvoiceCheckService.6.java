package kd.imc.sim.common.service;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.util.CollectionUtils;
import kd.imc.bdm.common.dto.BillDeductionItemVo;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.bdm.common.model.BaseInvoice;
import kd.imc.bdm.common.model.BaseInvoiceItem;
import kd.imc.bdm.common.util.ComboEditUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.sim.common.model.invoice.TaxedTypeEnum;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCheckService {

    /**
     * 根据单据实体校验车辆明细行，校验异常统一转为 MsgException
     */
    public static void checkVehicleItem(BaseInvoice invoice, BaseInvoiceItem item, int index) {
        String invoiceType = invoice.getInvoicetype();
        String specialtype = invoice.getSpecialtype();
        String property = item.getRowtype();
        String num = String.valueOf(item.getNum());
        String price = String.valueOf(item.getUnitprice());
        String unit = item.getUnit();

        try {
            checkVehicleItem(specialtype, invoiceType, property, index, num, price, unit);
        } catch (Exception e) {
            // Any exception from the field-level overload is rethrown as a MsgException carrying
            // only its message, so callers see one exception type but lose the original cause.
            throw new MsgException(e.getMessage());
        }
    }


    public static void checkEleDeduction(BaseInvoice baseInvoice, boolean issueInvoiceCheck) {
        if (!TaxedTypeEnum.alleTaxedTypeDeduction(baseInvoice.getTaxedtype())) {
            return;
        }
        List<BaseInvoiceItem> items = baseInvoice.getInvoiceItemList();
        // Unless getArIssue is true, a deduction-type invoice may contain at most one row with row
        // type "0".
        if (!baseInvoice.getArIssue() && items.stream().filter(baseInvoiceItem -> "0".equals(baseInvoiceItem.getRowtype())).count() > 1) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("“差额征税”只能有一行“商品行”。", "InvoiceCheckService_75", "imc-sim-common")));
        }
        // Everything below applies only to the all_e_deduction taxed type. Other deduction types
        // stop after the row-count rule.
        if (!TaxedTypeEnum.all_e_deduction.getValue().equals(baseInvoice.getTaxedtype())) {
            return;
        }
        //红票不校验
        if (baseInvoice.getInvoiceamount().compareTo(BigDecimal.ZERO) < 0) {
            return;
        }
        List<BillDeductionItemVo> deductionItems = baseInvoice.getDeductionItems();
        // An empty deduction list is an error only when issueInvoiceCheck is set. Otherwise the
        // method returns just below with nothing checked.
        if (issueInvoiceCheck && CollectionUtils.isEmpty(deductionItems)) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("征税方式为差额征税-差额开票，“差额明细”不能为空。", "InvoiceCheckService_76", "imc-sim-common")));
        }
        if (CollectionUtils.isEmpty(deductionItems)) {
            return;
        }
        BigDecimal sumDeduction = BigDecimal.ZERO;

        // Created once per call, before the loop, so whatever getJsonObject stores under a key
        // stays visible to later rows that produce the same key.
        HashMap<String, JSONObject> deducInvoiceMap = new HashMap<>();
        for (int i = 0; i < deductionItems.size(); i++) {
            BillDeductionItemVo deductionItem = deductionItems.get(i);
            // The row number in messages is 1-based, matching what the user sees.
            int seq = i + 1;
            if (issueInvoiceCheck) {
                if (MathUtils.isNullOrZero(deductionItem.getEvidenceAmount())) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“凭证合计金额”不能为空。", "InvoiceCheckService_77", "imc-sim-common"), seq)));
                }
                if (MathUtils.isNullOrZero(deductionItem.getDeduction())) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“本次扣除金额”不能为空。", "InvoiceCheckService_78", "imc-sim-common"), seq)));
                }
                // The current deduction may not exceed what is left on the evidence. For example,
                // evidence 100 with 30 already deducted allows at most 70 this time.
                if (deductionItem.getDeduction().compareTo(deductionItem.getEvidenceAmount().subtract(deductionItem.getDeductionedAmount())) > 0) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("“差额明细”第%s行，“本次扣除金额”应小于等于“凭证合计金额-已扣除金额”。", "InvoiceCheckService_79", "imc-sim-common"), seq)));
                }
            }
            String evidenceType = deductionItem.getEvidenceType();
            if (issueInvoiceCheck) {
                checkNull(evidenceType, String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“凭证类型”不能为空。", "InvoiceCheckService_80", "imc-sim-common"), seq)));
            }
            if (StringUtils.isNotBlank(evidenceType)) {
                // The allowed evidence types are read from the evidencetype combo of the
                // deductions entry on sim_original_bill, once for every row that has a type.
                List<String> comboValues = ComboEditUtil.getComboValues("sim_original_bill", String.format("%s.%s", "deductions", "evidencetype"));
                if (!comboValues.contains(evidenceType)) {
                    throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，凭证类型不正确。", "InvoiceCheckService_81", "imc-sim-common"), seq)));
                }
            }
            // These length limits apply on every call, not only when issueInvoiceCheck is set.
            checkStrLength(deductionItem.getEvidenceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("凭证号码", "InvoiceCheckService_101", "imc-sim-common")), 20);
            checkStrLength(deductionItem.getEtaxInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("数电票号码", "InvoiceCheckService_82", "imc-sim-common")), 20);
            checkStrLength(deductionItem.getInvoiceCode(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("发票代码/凭证代码", "InvoiceCheckService_83", "imc-sim-common")), 20);
            checkStrLength(deductionItem.getInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("发票号码", "InvoiceCheckService_84", "imc-sim-common")), 10);
            // Any two of the three identifiers may be filled, but all three together are rejected.
            if (StringUtils.isNotBlank(deductionItem.getEtaxInvoiceNo()) && StringUtils.isNotBlank(deductionItem.getInvoiceCode()) && StringUtils.isNotBlank(deductionItem.getInvoiceNo())) {
                throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("“差额明细”第%s行，“数电号码”、“发票代码/凭证代码”、“发票号码”不能同时有值。", "InvoiceCheckService_85", "imc-sim-common"), seq)));
            }
            checkStrLength(deductionItem.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("开票日期", "InvoiceCheckService_86", "imc-sim-common")), 10);
            checkStrLength(deductionItem.getRemark(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("备注", "InvoiceCheckService_87", "imc-sim-common")), 100);
            if ("01".equals(evidenceType) || "13".equals(evidenceType) || "14".equals(evidenceType)) {
                if (issueInvoiceCheck) {
                    checkNull(deductionItem.getEtaxInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“数电票号码”不能为空。", "InvoiceCheckService_88", "imc-sim-common"), seq)));
                    checkNull(deductionItem.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“开票日期”不能为空。", "InvoiceCheckService_90", "imc-sim-common"), seq)));
                }
                // The length is counted in GBK bytes, so a double-byte character counts as 2
                // toward the limit of 20.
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
                        // Code and number are required only when no digital invoice number is
                        // given.
                        checkNull(deductionItem.getInvoiceCode(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“发票代码/凭证代码”不能为空。", "InvoiceCheckService_92", "imc-sim-common"), seq)));
                        checkNull(deductionItem.getInvoiceNo(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“发票号码”不能为空。", "InvoiceCheckService_93", "imc-sim-common"), seq)));
                    }
                    checkNull(deductionItem.getInvoiceDate(), String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("差额明细第%s行，“开票日期”不能为空。", "InvoiceCheckService_90", "imc-sim-common"), seq)));
                }

                String key;
                if (StringUtils.isBlank(deductionItem.getEtaxInvoiceNo())) {
                    // Without a digital invoice number, the key is the code followed by the number
                    // with no separator. For example, code "1100" and number "0001" give
                    // "11000001".
                    key = deductionItem.getInvoiceCode() + deductionItem.getInvoiceNo();
                } else {
                    key = deductionItem.getEtaxInvoiceNo();
                }
                JSONObject json = getJsonObject(deducInvoiceMap, deductionItem, key);
                String tip = String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), String.format(ResManager.loadKDString("发票代码/凭证代码“%1$s”、发票号码“%2$s”,扣除金额超过发票金额。", "InvoiceCheckService_94", "imc-sim-common"), deductionItem.getInvoiceCode(), deductionItem.getInvoiceNo()));
                throwTips(deductionItem, json, tip);
            } else if ("16".equals(evidenceType) || "07".equals(evidenceType) || "05".equals(evidenceType) || "06".equals(evidenceType)) {
                if (issueInvoiceCheck) {
                    // Type "16" additionally requires the invoice or evidence code. The other
                    // types in this branch need only the evidence number.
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
            // Every row's deduction adds to the sum, whatever its evidence type. The first failing
            // row throws, so later rows are never checked.
            sumDeduction = sumDeduction.add(deductionItem.getDeduction());
        }
        // compareTo ignores scale, so a row sum of 1.0 matches a header deduction of 1.00. Any
        // difference in value fails, and only when issueInvoiceCheck is set.
        if (issueInvoiceCheck && sumDeduction.compareTo(baseInvoice.getDeduction()) != 0) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("差额明细“合计扣除额”与“总计扣除额”不相等。", "InvoiceCheckService_96", "imc-sim-common")));
        }
        // This runs whether or not issueInvoiceCheck is set, so the header deduction can never
        // exceed the invoice amount once the per-row checks pass.
        if (baseInvoice.getDeduction().compareTo(baseInvoice.getInvoiceamount()) > 0) {
            throw new MsgException(String.format(BILL_ERROR_TEMPLATE(), baseInvoice.getBillno(), ResManager.loadKDString("“总计扣除额”应小于等于发票“不含税金额”。", "InvoiceCheckService_97", "imc-sim-common")));
        }
    }
}
