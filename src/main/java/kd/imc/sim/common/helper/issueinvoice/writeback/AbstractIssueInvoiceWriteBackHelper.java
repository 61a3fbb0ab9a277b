/*
 * Writes issued invoices, voids and red pushes back onto original bills (sim_original_bill), then
 * records the outcome on the invoice. Callers resolve the affected bill ids with
 * collectBillIdsForWriteBack and load the bills with loadOriginalBill, which restores archived
 * bills when ids are missing. They then pass the bills to updateBillState. That method sets info
 * codes, invoice numbers, validity, confirm and comprehensive status and foreign issued amounts,
 * then saves directly or through the "writebacksave" operation. It writes back upstream and sets
 * issuewritebackstatus, which also deletes the sim_writeback_log row made by
 * addInvoiceWriteBackLog. All members are static.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.constant.OperationConstant;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BillArchiveHelper;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcBusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcQueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 开票申请回写公共代码 辅助类
 */
public abstract class AbstractIssueInvoiceWriteBackHelper {

    /**
     * 开票申请单回写所需字段（单据头及明细）
     */
    protected static final String writeback_fields = String.join(",",
            // 单据头字段
            "orgid", "billsource", "validstate", "confirmstate", "invoicetype", "closestatus",
            "billproperties", "billno", "hsbz", "systemsource", "billstatus",
            "billsourcetype", "fromcurr",
            "infocode", "invoicecode", "invoiceno", "issuetime", "invoicestatus",
            "invoicedamount", "invoicedtax", "invoicedtotalamount",
            "totaltax", "totalamount", "invoiceamount", "confirmamount", "maintaxdeviation",
            "foreignissuedamount", "foreignissuedtax", "foreignissuedtotalamount",
            "mainissuedamount", "mainissuedtax",
            "surplusamount", "surplustax",
            // 单据明细字段
            "sim_original_bill_item.seq", "remainvalidamount", "remainvalidtax", "remainvalidnum",
            "goodsname", "sim_original_bill_item.unitchangeinfo",
            "taxamount", "amount", "tax", "num",
            "issuedamount", "issuedtax", "issuedtotaltaxamount", "issuednum", "oriissuednum",
            "orinum", "modelnumrate", "rowtype", "taxdeviation", "amountdeviation", "numdeviation", "gift", "zeropushflag",
            "fromissuedamount", "fromissuedtax", "fromissuedtaxamount", "fromamount", "fromtax",
            "fromtaxamount", "fromtaxdeviation",
            // 合并抬头到原始单据所需字段
            "combinelocalamount", "combineamount", "combinenum", "iselepaper",
            // 综合状态
            "comprehensivestatus"
    );

    private static final Log LOG = LogFactory.getLog(AbstractIssueInvoiceWriteBackHelper.class);

    /**
     * 是否不回写配置
     *
     * @param isCancel      是否核销
     * @param isRedPush     是否是红冲推送
     * @param invoice 发票行
     * @param bill  原始单据
     * @return 是/否
     */
    static boolean isNoWriteBack(boolean isCancel, boolean isRedPush, DynamicObject invoice, DynamicObject bill) {
        // In the cancel path, an invoice whose systemsource is in the cancel no-writeback list
        // blocks write back; otherwise control falls through, so a call with both flags set still
        // gets the red-push check, and a call with neither flag returns false.
        if (isCancel) {
            // 核销回写，以发票来源去判断
            if (getNoWriteBackSourceList(true).contains(invoice.getString("systemsource"))) {
                return true;
            }
        }
        // In the red-push path the SIM system parameter is checked first, and only when it does
        // not block is the bill's systemsource matched against the red-push no-writeback list.
        if (isRedPush) {
            // 税控系统参数中配置的单据来源红冲不回写
            boolean isNoBack = checkRedNoBackConfigSimSystemParameter(bill);
            if(!isNoBack)
                // 红冲回写，单据来源判断
                return getNoWriteBackSourceList(false).contains(bill.getString("systemsource"));
            else
                return true;
        }
        return false;
    }

    /**
     * 判断设置部分，配置红冲是否回写
     * @param bill 原始单据
     * @return true为不回写
     */
    private static boolean checkRedNoBackConfigSimSystemParameter(DynamicObject bill) {
        boolean isNoWriteBack = false;
        // Reads the organisation's "reddontback" parameter, a comma-separated list of billsource
        // values; a blank value means red pushes always write back as far as this check goes.
        String configBillSources = SystemParameterHelper.getSimParameter(DynamicObjectUtil.getDynamicObjectLongValue(bill.get("orgid")), "reddontback");
        if (StringUtils.isBlank(configBillSources)) {
            return false;
        }
        String billSource = bill.getString("billsource");

        // Each configured value must equal billsource exactly, for example "1,2" matches
        // billsource "2" but not "12".
        String[] split = configBillSources.split(",");
        for (String filed : split) {
            if (billSource.equals(filed)) {
                isNoWriteBack = true;
                break;
            }
        }

        // 配置了不回写且单据来源为2或3时，再按系统来源判断
        if (isNoWriteBack && ("2".equals(billSource) || "3".equals(billSource))) {
            // For billsource "2" or "3" a non-blank "reddontbacksystem" narrows the result to
            // bills whose systemsource is listed; for example reddontback "2", reddontbacksystem
            // "S1" and a bill with billsource "2", systemsource "S2" gives false, while a blank
            // parameter keeps the earlier true.
            String redNoBackSystem = SystemParameterHelper.getSimParameter(DynamicObjectUtil.getDynamicObjectLongValue(bill.get("orgid")), "reddontbacksystem");
            if (StringUtils.isNotBlank(redNoBackSystem)) {
                isNoWriteBack = false;
                String[] s = redNoBackSystem.split(",");
                for (String s1 : s) {
                    if (bill.getString("systemsource").equals(s1)) {
                        isNoWriteBack = true;
                        break;
                    }
                }
            }
        }

        return isNoWriteBack;
    }

    /**
     * 获取不回写蓝票的来源类型
     *
     * @param isCancel 是否是核销，false表示红冲
     * @return 来源
     */
    private static List<String> getNoWriteBackSourceList(boolean isCancel) {
        // Builds a new list on each call with the two fixed system sources first, then the
        // comma-split cache value for the cancel or red-push key; split values are not trimmed, so
        // "A, B" yields " B".
        String value = ImcConfigUtil.getValue(isCancel ? CacheKeyEnum.SIM_WRITEBACK_CONFIG_CANCEL : CacheKeyEnum.SIM_WRITEBACK_CONFIG_REDPUSH);
        List<String> sourceList = new ArrayList<>(10);
        sourceList.add("YNZY_TOBACCO");
        sourceList.add("KINGDEE_FI");
        if (StringUtils.isNotBlank(value)) {
            sourceList.addAll(Arrays.asList(value.split(",")));
        }
        return sourceList;
    }

    /**
     * 判断是否是非正数的专票、数电票或电子化纸质票
     *
     * @param invoice 发票数据行
     * @return true为是，否则false
     */
    static boolean isNegativeSpecialInvoice(DynamicObject invoice) {
        // An invoice amount of exactly zero is treated as non-positive and goes on to the type
        // check.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0) {
            return false;
        }
        String invoiceType = invoice.getString("invoicetype");
        return InvoiceUtils.isSpecialInvoice(invoiceType)|| InvoiceUtils.isAllEInvoice(invoiceType)|| AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
    }

    /**
     * Loads the single bill with billsourcetype "C" that carries this invoice's code and number,
     * with only four header fields filled.
     */
    static DynamicObject getInvalidBill(DynamicObject invoice) {
        QFilter qFilter = new QFilter("invoicecode", "=", invoice.getString("invoicecode"))
                .and("invoiceno", "=", invoice.getString("invoiceno"))
                // 单据来源类型为 C
                .and("billsourcetype", "=", "C");
        return BusinessDataServiceHelper.loadSingle("sim_original_bill", String.join(",",
                "validstate", "confirmstate", "billstatus", "billsourcetype"
        ), qFilter.toArray());
    }

    /**
     * 原始单据加载
     *
     * @param pkList   PKid
     * @param selectFields 查询字段
     * @return 原始单据
     */
    static DynamicObject[] loadOriginalBill(Object[] pkList, String selectFields) {
        // Each key goes through BigDecimalUtil.transDecimal and longValue, so string or numeric
        // keys become Long ids before the list overload is called.
        List<Long> list = new ArrayList<>(pkList.length);
        for (Object obj : pkList) {
            list.add(BigDecimalUtil.transDecimal(obj).longValue());
        }
        return loadOriginalBill(list, selectFields);
    }

    /**
     * 原始单据加载
     *
     * @param pkList   PKid
     * @param selectFields 查询字段
     * @return 原始单据
     */
    public static DynamicObject[] loadOriginalBill(List<Long> pkList, String selectFields) {
        DynamicObject[] collect = loadBill(pkList, selectFields);

        // Compares against the distinct id count, so duplicate ids in pkList do not by themselves
        // trigger an archive lookup.
        Set<Long> set = new HashSet<>(pkList);
        if (collect == null || collect.length < set.size()) {

            // 根据原始单据实体获取对应的归档实体
            String tEntityKey = BillArchiveHelper.getArchiveEnetity("sim_original_bill");
            // Archive recovery is attempted only when an archive entity is configured for
            // sim_original_bill; otherwise the partial result is returned as loaded.
            if (StringUtils.isNotEmpty(tEntityKey)) {
                // The copy keeps the ids that were not loaded; remove(Object) drops one occurrence
                // per loaded bill, for example [1,2,3] with bill 1 loaded leaves [2,3].
                List<Long> copyList = new ArrayList<>(pkList);
                if (collect != null) {
                    for (DynamicObject obj : collect) {
                        copyList.remove(obj.getLong("id"));
                    }
                }

                if (!copyList.isEmpty()) {
                    // BillArchiveHelper.revoke is given only the missing ids, and a positive count
                    // leads to loading those ids again rather than the whole list.
                    int count = BillArchiveHelper.revoke("sim_original_bill", tEntityKey, copyList);
                    if (count > 0) {
                        // 只加载取回的归档单据，避免与已加载的单据重复
                        DynamicObject[] collect2 = loadBill(copyList, selectFields);
                        if (collect2.length > 0) {
                            if (collect == null || collect.length == 0) {
                                return collect2;
                            }
                            // The merged array keeps the first-loaded bills first and the restored
                            // bills after them; with [1,2,3] where 1 was loaded and 2,3 restored,
                            // the result is [1,2,3].
                            DynamicObject[] mergedArray = new DynamicObject[collect.length + collect2.length];
                            System.arraycopy(collect, 0, mergedArray, 0, collect.length);
                            System.arraycopy(collect2, 0, mergedArray, collect.length, collect2.length);
                            return mergedArray;
                        }
                    }
                }
            }
        }
        // Reached when nothing was missing or nothing came back, so the result can be shorter than
        // pkList.
        return collect;
    }

    /**
     * 原始单据加载
     *
     * @param pkList   PKid
     * @param selectFields 查询字段
     * @return 原始单据
     */
    private static DynamicObject[] loadBill(List<Long> pkList, String selectFields) {
        DynamicObject[] collect;
        // An empty select list loads every sim_original_bill property; both branches load by "id"
        // in batches of ImcBusinessDataServiceHelper.getSingleSize().
        if (StringUtils.isEmpty(selectFields)) {
            collect = ImcBusinessDataServiceHelper.batchLoad("sim_original_bill", PropertieUtil.getAllPropertiesSplitByComma("sim_original_bill", true),
                    ImcBusinessDataServiceHelper.getSingleSize(), "id", pkList);
        } else {
            collect = ImcBusinessDataServiceHelper.batchLoad("sim_original_bill", selectFields,
                    ImcBusinessDataServiceHelper.getSingleSize(), "id", pkList);
        }
        return collect;
    }

    /**
     * 更新原始单据的已开票金额和税额 仅更新头表
     *
     * @param bill       原始单据
     * @param amount 开票金额
     * @param tax 开票税额
     */
    static void writeBillIssued(DynamicObject bill, BigDecimal amount, BigDecimal tax) {
        // Only header totals move, in memory: with mainissuedamount 100, surplusamount 200 and
        // amount 50 the bill ends with 150 and 150; a negative amount reverses both directions.
        bill.set("mainissuedamount", bill.getBigDecimal("mainissuedamount").add(amount));
        bill.set("mainissuedtax", bill.getBigDecimal("mainissuedtax").add(tax));

        bill.set("surplusamount", bill.getBigDecimal("surplusamount").subtract(amount));
        bill.set("surplustax", bill.getBigDecimal("surplustax").subtract(tax));
    }

    /**
     * 回写更新原始单据状态：登记关联发票信息
     *
     * @param bills             原始单据
     * @param invoice     发票信息
     * @param isValid           是否核销
     * @param redPush           是否是红冲推送
     * @param arIssuedRelationMap AR开票关联关系
     */
    static void updateBillState(DynamicObject[] bills, DynamicObject invoice, boolean isValid, boolean redPush,
                                Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {
        // Per-bill steps run in a fixed order: info code, invoice code (plain issue only),
        // validity and confirm state, then foreign amounts, so the state is decided from header
        // surplus values before any save.
        for (DynamicObject bill : bills) {

            // 登记红字信息编码
            writeInfoCode2OriginalBill(bill, invoice);
            if (!isValid && !redPush) {
                // 开票时将发票代码号码登记到原始单据
                issueInvoiceWriteInvoiceCode(bill, invoice);
            }

            // 更新原始单据有效性 确认状态
            updateValidAndConfirmState(bill, invoice, isValid, redPush);

            // 外币回写
            foreignCurrencyWriteBack(bill, arIssuedRelationMap);
        }
        // Closed bills have their combine data recalculated after all per-bill changes, so the
        // recalculation sees the updated values.
        updateCombineDataIfBillClosed(bills);

        // 更新发票代码号码对应开票申请单的发票状态
        writeInvoiceCodeAndNo2OriginalBill(invoice, isValid, redPush);

        // 来源为AR或配置不使用保存操作时，直接保存单据
        if (BotpHelper.isFromAr(bills[0].getString("systemsource"))
                || "no".equals(ImcConfigUtil.getValue("sim_writeback_config", "use_save_operate"))) {
            // The direct path is taken when the first bill's systemsource comes from AR or the
            // use_save_operate config is "no"; bills[0] is read, so bills must be non-empty. The
            // AR relation log and the bills are saved, an upstream failure is only logged, and the
            // invoice is still marked "1".
            saveRelation(arIssuedRelationMap, invoice, isValid);
            ImcSaveServiceHelper.save(bills);
            try {
                SourceBillWriteBackHelper.writeBack(bills, invoice);
            } catch (Exception e) {
                LOG.error(String.format("发票代码：[%s],发票号码：[%s]回写上游源单异常，继续更新发票回写状态",
                        invoice.getString("invoicecode"), invoice.getString("invoiceno")), e);
            }
            updateIssueWriteBackStatus(invoice, "1", "");
            return;
        }
        // 调用保存操作
        try {
            // The operation path runs "writebacksave"; on success it writes upstream and marks
            // "1", and on failure updateOriginalBill saves the bills directly with the operation's
            // error text as the reason.
            OperationResult operationResult = OperationServiceHelper.executeOperate("writebacksave", "sim_original_bill",
                    bills, null);
            if (operationResult.isSuccess()) {
                try {
                    //回写上游
                    SourceBillWriteBackHelper.writeBack(bills, invoice);
                } catch (Exception e) {
                    LOG.error(String.format("发票代码：[%s],发票号码：[%s]回写上游源单异常，继续更新发票回写状态",
                            invoice.getString("invoicecode"), invoice.getString("invoiceno")), e);
                }
                updateIssueWriteBackStatus(invoice, "1", "");
            } else {
                updateOriginalBill(bills, invoice, OperationConstant.getErrorMsg(operationResult));
            }
        } catch (Exception e) {
            // A thrown exception takes the same fallback as a failed operation, with a fixed
            // message instead of the operation's errors.
            LOG.error(String.format("发票代码：[%s],发票号码：[%s]反写调用苍穹保存操作异常",
                    invoice.getString("invoicecode"), invoice.getString("invoiceno")), e);
            updateOriginalBill(bills, invoice, "调用苍穹保存操作异常");
        }
    }

    /**
     * 保存AR开票关联关系的回调日志
     */
    private static void saveRelation(Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap, DynamicObject invoice, boolean isValid) {
        // No callback log is written when there are no AR relations.
        if(null==arIssuedRelationMap||arIssuedRelationMap.size()==0){
            return;
        }
        Collection<ArBillRelationExtensionDTO> relations = arIssuedRelationMap.values();
        // The merge key from BotpHelper goes into the log's invoiceno field, and all relation DTOs
        // are serialized with fastjson into param_tag under business "2".
        String mergeKey = BotpHelper.getMergeKey(invoice, isValid);
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("invsm_botp_callback_log");
        log.set("createtime", new Date());
        log.set("business", "2");
        log.set("param_tag", JSONObject.toJSONString(relations));
        log.set("invoiceno", mergeKey);
        ImcSaveServiceHelper.save(log);
    }

    /**
     * 开票申请登记发票代码号码
     *
     * @param bill       原始单据
     * @param invoice   发票信息
     */
    private static void issueInvoiceWriteInvoiceCode(DynamicObject bill, DynamicObject invoice) {
        // Overwrites any earlier values, so the most recent invoice's code, number, time, status
        // and amounts win; note the mapping totalamount to invoicedtotalamount, totaltax to
        // invoicedtax and invoiceamount to invoicedamount.
        bill.set("invoicecode", invoice.get("invoicecode"));
        bill.set("invoiceno", invoice.get("invoiceno"));
        bill.set("issuetime", invoice.get("issuetime"));
        bill.set("invoicestatus", invoice.get("invoicestatus"));
        bill.set("invoicedtotalamount", invoice.get("totalamount"));
        bill.set("invoicedtax", invoice.get("totaltax"));
        bill.set("invoicedamount", invoice.get("invoiceamount"));
    }

    /**
     * 登记红字信息编码
     *
     * @param bill             原始单据
     * @param invoice     发票信息
     */
    static void writeInfoCode2OriginalBill(DynamicObject bill, DynamicObject invoice) {
        // Only bills that BillHelper.isRedInfo accepts collect codes: blank then "A1" gives "A1",
        // then "A2" gives "A1,A2", and a code already contained in the stored text is not appended
        // again.
        if (BillHelper.isRedInfo(bill)) {
            String oriInfoCode = bill.getString("infocode");
            String currentInfoCode = invoice.getString("infocode");
            if (StringUtils.isBlank(oriInfoCode)) {
                oriInfoCode = currentInfoCode;
            } else if (!oriInfoCode.contains(currentInfoCode)) {
                oriInfoCode = oriInfoCode + "," + currentInfoCode;
            }
            bill.set("infocode", oriInfoCode);
        }
    }

    /**
     * 根据发票代码号码回写开票申请单的发票状态
     *
     * @param invoice     发票信息
     * @param isValid           是否核销
     * @param redPush           是否是红冲推送
     */
    static void writeInvoiceCodeAndNo2OriginalBill(DynamicObject invoice, boolean isValid, boolean redPush) {
        // Failures are logged and swallowed, so a problem here does not stop updateBillState from
        // saving the bills.
        try {
            // On a plain issue only negative invoices reach the original blue invoice's bills,
            // setting them to "3".
            if (!isValid && !redPush) {
                // 开票时更新原蓝票对应开票申请单的发票状态
                setOriginalInvoiceStatus(invoice, false);
                return;
            }
            QFilter qFilter;
            // Void path: bills holding this invoice's own code and number become "6", then the
            // original blue invoice's bills are reset to "0"; red-push path: bills holding the
            // original blue code and number become "3".
            if (isValid) {
                qFilter = new QFilter("invoicecode", "=", invoice.getString("invoicecode"))
                        .and("invoiceno", "=", invoice.getString("invoiceno"));
            } else {
                // 红冲时按原蓝票代码号码查询
                qFilter = new QFilter("invoicecode", "=", invoice.getString("originalinvoicecode"))
                        .and("invoiceno", "=", invoice.getString("originalinvoiceno"));
            }
            DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill",
                    "invoicestatus", qFilter.toArray());
            for (DynamicObject originalBill : originalBills) {
                if (isValid) {
                    originalBill.set("invoicestatus", "6");
                } else {
                    originalBill.set("invoicestatus", "3");
                }
            }
            ImcSaveServiceHelper.save(originalBills);
            if (isValid) {
                // 更新原蓝票对应开票申请单的发票状态
                setOriginalInvoiceStatus(invoice, true);
            }
        } catch (Exception e) {
            LOG.error("发票代码号码回写开票申请单失败", e);
        }
    }

    /**
     * 负数发票时回写原蓝票对应开票申请单的发票状态
     *
     * @param invoice 发票行
     * @param isValid 是否核销
     */
    static void setOriginalInvoiceStatus(DynamicObject invoice, boolean isValid) {
        // Positive invoices return at once; a zero amount continues like a negative one.
        if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) > 0) {
            // 正数发票 直接退出
            return;
        }
        String originalInvoiceCode = invoice.getString("originalinvoicecode");
        String originalInvoiceNo = invoice.getString("originalinvoiceno");
        // Skipped only when both the original code and number are blank; if just one is blank the
        // query still runs.
        if (StringUtils.isBlank(originalInvoiceCode) && StringUtils.isBlank(originalInvoiceNo)) {
            return;
        }
        QFilter qFilter = new QFilter("invoicecode", "=", originalInvoiceCode)
                .and("invoiceno", "=", originalInvoiceNo);
        DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill",
                "invoicestatus", qFilter.toArray());
        for (DynamicObject originalBill : originalBills) {
            // "0" when voiding, "3" for a negative issue.
            originalBill.set("invoicestatus", isValid?"0":"3");
        }
        ImcSaveServiceHelper.save(originalBills);
    }

    /**
     * 更新有效性状态和确认状态
     *
     * @param bill       原始单据
     * @param invoice     发票信息
     * @param isValid           是否核销
     * @param redPush           是否是红冲推送
     */
    private static void updateValidAndConfirmState(DynamicObject bill, DynamicObject invoice, boolean isValid, boolean redPush) {
        // 回写配置中有当前单据来源，则不更新头的有效性状态/确认状态
        if (isNoWriteBack(isValid, redPush, invoice, bill)) return;
        // Fully issued is decided from header surplus values: surplusamount 0 counts as full; 100
        // with surplustax -100 also counts as full, since the sum is 0; 100 with 13 counts as not
        // full.
        BigDecimal surplusAmount = bill.getBigDecimal("surplusamount");
        if ((surplusAmount.compareTo(BigDecimal.ZERO) != 0
                && surplusAmount.add(bill.getBigDecimal("surplustax")).compareTo(BigDecimal.ZERO) != 0)) {
            // 未全部开票
            changeBillStatusBySurplusAmountNotZero(bill, invoice, isValid, redPush);
        } else {
            changeBillStatusBySurplusAmountZero(bill);
        }

        // 只有在核销、红冲的情况下才需要确认状态
        if (isValid || redPush) {
            // Confirm state changes only on void or red push: zero confirmamount gives "0";
            // otherwise a tax-inclusive bill (hsbz "1") is compared on totalamount, others on
            // invoiceamount, so hsbz "1", totalamount 113 and confirmamount 50 gives "1", and 113
            // gives "2".
            BigDecimal confirmAmount = bill.getBigDecimal("confirmamount");
            if (confirmAmount.compareTo(BigDecimal.ZERO) == 0) {
                // 未确认
                bill.set("confirmstate", "0");
            } else {
                // 确认金额与单据金额一致为全部确认
                boolean isTax = "1".equals(bill.getString("hsbz"));
                if ((isTax && bill.getBigDecimal("totalamount").compareTo(confirmAmount) == 0)
                        || (!isTax && bill.getBigDecimal("invoiceamount").compareTo(confirmAmount) == 0)) {
                    // 全部确认
                    bill.set("confirmstate", "2");
                } else {
                    // 部分确认
                    bill.set("confirmstate", "1");
                }
            }
        }
    }

    /**
     * Not fully issued, so validstate is "0"; on void or red push comprehensivestatus is "21", or
     * "22" when mainissuedamount and confirmamount are both zero.
     */
    private static void changeBillStatusBySurplusAmountNotZero(DynamicObject bill, DynamicObject invoice, boolean isValid, boolean redPush) {
        // 未全开
        bill.set("validstate", "0");
        if (isValid || redPush) {
            // 部分开票 Z21
            bill.set("comprehensivestatus", "21");
            // 已开票金额和确认金额均为0
            if (bill.getBigDecimal("mainissuedamount").compareTo(BigDecimal.ZERO) == 0
                    && bill.getBigDecimal("confirmamount").compareTo(BigDecimal.ZERO) == 0) {
                // 待开票 Z22
                bill.set("comprehensivestatus", "22");
            }
        } else {
            // 开票动作
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
                // 负数发票，Z08
                bill.set("comprehensivestatus", "08");
                // 对比状态为10时按匹配结果判断
                if ("10".equals(invoice.getString("contraststatus"))) {
                    // A negative invoice with contraststatus "10" gets "42" only when it is an
                    // all-electronic invoice whose red confirm bill has a match relation with
                    // matchtarget "1" or "2"; every other case gets "39", and without
                    // contraststatus "10" it stays "08".
                    boolean isMatchRedConfirm = false;
                    if (InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype"))) {
                        // 数电票根据红字确认单查询匹配关系
                        DynamicObject redConfirm = RedInfoAndConfirmBillWriteBackHelper.getRedConfirmBillByInfoCode(invoice);
                        if (redConfirm != null) {
                            DynamicObject relation = ImcQueryServiceHelper.queryOne("sim_match_inv_relation", "matchtarget",
                                    new QFilter("tbillid", "=", redConfirm.getPkValue()).toArray());
                            if (relation != null) {
                                // 匹配目标为1或2
                                isMatchRedConfirm = "2".equals(relation.getString("matchtarget"))
                                        || "1".equals(relation.getString("matchtarget"));
                            }
                        }
                    }
                    if (isMatchRedConfirm) {
                        // 匹配红字确认单 Z42
                        bill.set("comprehensivestatus", "42");
                    } else {
                        // 未匹配 Z39
                        bill.set("comprehensivestatus", "39");
                    }
                }
            } else {
                // 正数发票：存在状态为2、3、6的关联发票时 Z21，否则 Z08
                Pair<Boolean, BigDecimal> reversePair = calcInvoiceReverseAndTotalAmount(bill);
                // A positive or zero invoice gets "21" when any related invoice has status 2, 3 or
                // 6, and "08" otherwise.
                if (reversePair.getKey()) {
                    // 部分开票 Z21
                    bill.set("comprehensivestatus", "21");
                } else {
                    // Z08
                    bill.set("comprehensivestatus", "08");
                }
            }
        }
    }

    private static void changeBillStatusBySurplusAmountZero(DynamicObject bill) {
        // 全开：存在状态为2、3、6的关联发票时按价税合计区分 Z24/Z23，否则 Z09
        Pair<Boolean, BigDecimal> reversePair = calcInvoiceReverseAndTotalAmount(bill);
        // Fully issued with related invoices in status 2, 3 or 6: if their summed totalamount is
        // at least the bill's totalamount the status is "24", otherwise "23"; for example a sum of
        // 80 against 100 gives "23".
        if (reversePair.getLeft()) {
            bill.set("comprehensivestatus", reversePair.getValue().compareTo(bill.getBigDecimal("totalamount")) >= 0 ? "24" : "23");
        } else {
            bill.set("comprehensivestatus", "09");
        }
        // 全开
        bill.set("validstate", "2");
    }

    /**
     * 判断关联发票中是否存在发票状态为2、3、6的发票，并汇总这些发票的价税合计
     *
     * @param bill 原始单据
     * @return Pair.left 是否存在 Pair.right 价税合计
     */
    private static Pair<Boolean, BigDecimal> calcInvoiceReverseAndTotalAmount(DynamicObject bill) {
        // A bill with no relation rows yields an empty collection, so the result is (false, 0).
        DynamicObjectCollection invoices = queryRelationInvoice(bill);
        BigDecimal totalAmount = BigDecimal.ZERO;
        // anyMatch decides the flag; the loop then sums totalamount only over invoices in status
        // 2, 3 or 6, so other related invoices never add to the total.
        boolean hasReverseInv = invoices.stream()
                .anyMatch(inv -> {
                    String invoiceStatus = inv.getString("invoicestatus");
                    return "2".equals(invoiceStatus)
                            || "3".equals(invoiceStatus)
                            || "6".equals(invoiceStatus);
                });
        if (hasReverseInv) {
            for (DynamicObject invoice : invoices) {
                String invoiceStatus = invoice.getString("invoicestatus");
                if ("2".equals(invoiceStatus)
                        || "3".equals(invoiceStatus)
                        || "6".equals(invoiceStatus)) {
                    totalAmount = totalAmount.add(invoice.getBigDecimal("totalamount"));
                }
            }
        }
        return Pair.of(hasReverseInv, totalAmount);
    }

    private static DynamicObjectCollection queryRelationInvoice(DynamicObject bill) {
        // 查询关联关系
        DynamicObjectCollection relations = QueryServiceHelper.query("sim_bill_inv_relation",
                "tbillid", new QFilter("sbillid", "=", bill.getPkValue()).toArray());
        // Returns an empty collection instead of running the invoice query with an empty id list.
        if (CollectionUtils.isEmpty(relations)) {
            return new DynamicObjectCollection();
        }
        // Ids are deduplicated, so an invoice linked by several relation rows is read and summed
        // once.
        Object[] invIds = relations.stream().map(relation -> relation.getLong("tbillid"))
                .distinct().toArray();
        return QueryServiceHelper.query("sim_vatinvoice", String.join(",", "invoicestatus", "invoiceamount", "totalamount"), new QFilter("id", "in", invIds).toArray());
    }

    /**
     * 单据对应发票行回写完成后，需要同步更新头上的合并抬头到原始单据字段的值
     *
     * @param bills 需要回写的单据
     */
    private static void updateCombineDataIfBillClosed(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            // Only bills with closestatus "1" are recalculated; open bills keep their combine
            // fields.
            String closeStatus = bill.getString("closestatus");
            // 关闭状态的单据重新计算合并数据
            if ("1".equals(closeStatus)) {
                BotpHelper.calBillCombineData(bill);
            }
        }
    }

    /**
     * 为每笔原始单据关联的每张发票完成外币回写
     *
     * @param bill       原始单据
     * @param arIssuedRelationMap AR开票关联关系
     */
    public static void foreignCurrencyWriteBack(DynamicObject bill, Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {
        // A null or empty relation map skips all foreign-currency work, including the header
        // foreign totals.
        if(null==arIssuedRelationMap){
            return;
        }
        if(arIssuedRelationMap.size()==0){
            return;
        }

        DynamicObject fromCurr = bill.getDynamicObject("fromcurr");
        // A foreign currency recomputes per-row foreign issued values; otherwise the local amount
        // and tax of each AR relation are copied into its foreign fields.
        if (CurrencyHelper.isFrom(fromCurr)) {
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            BigDecimal sumFromAmount = BigDecimal.ZERO;
            BigDecimal sumFromTax = BigDecimal.ZERO;

            // 外币回写
            for (int i = 0; i < items.size(); i++) {
                DynamicObject item = items.get(i);
                long itemPk = item.getLong("id");

                // 获取该明细行的关联关系信息
                String rowType = item.getString("rowtype");
                // A discount row (rowtype "1") that is not the first row uses the previous row's
                // relation, so its foreign deltas add to the discounted row's AR relation.
                ArBillRelationExtensionDTO relation = arIssuedRelationMap.get(itemPk);
                // 折扣行使用上一行（被折扣行）的关联关系
                if ("1".equals(rowType) && i != 0) {
                    DynamicObject lastRow = items.get(i - 1);
                    relation = arIssuedRelationMap.get(lastRow.getLong("id"));
                }

                // 已开票金额、税额
                BigDecimal issuedAmount = item.getBigDecimal("issuedamount");
                BigDecimal issuedTax = item.getBigDecimal("issuedtax");
                // 明细金额、税额
                BigDecimal amount = item.getBigDecimal("amount");
                BigDecimal tax = item.getBigDecimal("tax");
                BigDecimal issuedFromAmount;// 本次已开票外国货币金额
                BigDecimal issuedFromTax;// 本次已开票外国货币税额
                BigDecimal issuedFromTaxAmount;// 本次已开票外国货币价税合计
                // A fully issued row jumps to the full foreign values, and this time's delta is
                // the full value minus what was recorded before.
                if (issuedAmount.compareTo(amount) == 0) {
                    // 全部开票则直接取外币金额
                    issuedFromAmount = item.getBigDecimal("fromamount")
                            .subtract(item.getBigDecimal("fromissuedamount"));
                    issuedFromTax = item.getBigDecimal("fromtax")
                            .subtract(item.getBigDecimal("fromissuedtax"));
                    issuedFromTaxAmount = item.getBigDecimal("fromtaxamount")
                            .subtract(item.getBigDecimal("fromissuedtaxamount"));

                    item.set("fromissuedamount", item.get("fromamount"));
                    item.set("fromissuedtax", item.get("fromtax"));
                    item.set("fromissuedtaxamount", item.get("fromtaxamount"));
                } else {
                    BigDecimal fromAmount;
                    fromAmount = item.getBigDecimal("fromamount");
                    // A partial row scales fromamount by issuedamount/amount at 100 decimals and
                    // rounds to the currency's amtprecision: fromamount 700 with 50 of 100 issued
                    // gives 350, and a previous fromissuedamount of 140 makes this delta 210.
                    BigDecimal fromIssueAmount = fromAmount.multiply(
                            issuedAmount.divide(amount, 100, BigDecimal.ROUND_HALF_UP))
                            .setScale(fromCurr.getInt("amtprecision"), BigDecimal.ROUND_HALF_UP);
                    issuedFromAmount = fromIssueAmount.subtract(item.getBigDecimal("fromissuedamount"));
                    item.set("fromissuedamount", fromIssueAmount);
                    BigDecimal fromIssueTax;
                    // A null or zero local tax sets the foreign issued tax to 0 rather than
                    // dividing by the tax.
                    if (MathUtils.isNullOrZero(tax)) {
                        fromIssueTax = BigDecimal.ZERO;
                    } else {
                        BigDecimal fromTax = item.getBigDecimal("fromtax");
                        fromIssueTax = fromTax.multiply(issuedTax
                                .divide(tax, 100, BigDecimal.ROUND_HALF_UP))
                                .setScale(fromCurr.getInt("amtprecision"), BigDecimal.ROUND_HALF_UP);
                    }
                    issuedFromTax = fromIssueTax.subtract(item.getBigDecimal("fromissuedtax"));
                    item.set("fromissuedtax", fromIssueTax);
                    // The foreign issued total is the rounded amount plus the rounded tax, not a
                    // scaled fromtaxamount, so it can differ from fromtaxamount by rounding.
                    BigDecimal itemIssueTaxAmount = item.getBigDecimal("fromissuedamount")
                            .add(item.getBigDecimal("fromissuedtax"));
                    issuedFromTaxAmount = itemIssueTaxAmount.subtract(item.getBigDecimal("fromissuedtaxamount"));
                    item.set("fromissuedtaxamount", itemIssueTaxAmount);
                }
                // Header sums use each row's cumulative foreign issued values, not only this
                // time's deltas.
                sumFromAmount = sumFromAmount.add(item.getBigDecimal("fromissuedamount"));
                sumFromTax = sumFromTax.add(item.getBigDecimal("fromissuedtax"));


                // 将外币本次开票信息回写AR中
                if (BotpHelper.isFromAr(bill.getString("systemsource")) && null != relation) {
                    relation.setFromTax(relation.getFromTax().add(issuedFromTax));
                    relation.setFromAmount(relation.getFromAmount().add(issuedFromAmount));
                    relation.setFromTaxAmount(relation.getFromTaxAmount().add(issuedFromTaxAmount));
                }

            }
            // The header foreign total is the summed amount plus the summed tax.
            bill.set("foreignissuedamount", sumFromAmount);
            bill.set("foreignissuedtax", sumFromTax);
            bill.set("foreignissuedtotalamount", sumFromAmount.add(sumFromTax));

        } else {
            copyForeignIssueAmount(arIssuedRelationMap);
        }

    }

    /**
     * 非外币时将金额、税额复制到外币字段
     *
     * @param arIssuedRelationMap 关联关系
     */
    private static void copyForeignIssueAmount(Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {
        // Only amount and tax are copied; fromtaxamount is left as it was.
        for (Map.Entry<Long, ArBillRelationExtensionDTO> entry : arIssuedRelationMap.entrySet()) {
            ArBillRelationExtensionDTO dto = entry.getValue();
            dto.setFromAmount(dto.getAmount());
            dto.setFromTax(dto.getTax());
        }
    }

    /**
     * 更新发票回写状态
     *
     * @param invoice    发票
     * @param writebackStatus 更新状态
     * @param writebackReason 更新原因
     */
    static void updateIssueWriteBackStatus(DynamicObject invoice, String writebackStatus, String writebackReason) {

        String invoiceCode = invoice.getString("invoicecode");
        String invoiceNo = invoice.getString("invoiceno");
        LOG.info(String.format("发票代码：[%s],发票号码：[%s]开始更新回写状态为[%s],原因[%s]", invoiceCode, invoiceNo, writebackStatus, writebackReason));

        // 若状态置为失败前必须要校验当前状态是否已为成功，若为成功则拒绝覆盖防止出现并发情况下未回写成功
        if (!"1".equals(writebackStatus)) {
            // A non-success status re-reads the stored status, and if it is already "1" the call
            // returns, so a concurrent success is not overwritten; status "1" is always written.
            DynamicObject latest = QueryServiceHelper.queryOne("sim_vatinvoice", "issuewritebackstatus",
                    new QFilter("id", "=", invoice.getPkValue()).toArray());
            if (latest != null && "1".equals(latest.getString("issuewritebackstatus"))) {
                LOG.warn(String.format("发票代码：[%s],发票号码：[%s]当前回写状态已为成功，拒绝覆盖为[%s]", invoiceCode, invoiceNo, writebackStatus));
                return;
            }
        }

        invoice.set("issuewritebackstatus", writebackStatus);
        invoice.set("issuewritebackreason", writebackReason);
        try {
            // The invoice is updated first and then its sim_writeback_log rows are deleted; a
            // failure is logged and rethrown to the caller.
            ImcSaveServiceHelper.update(invoice);
            // 删除回写数据
            DeleteServiceHelper.delete("sim_writeback_log",
                    new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]更新回写状态为[%s]完成", invoiceCode, invoiceNo, writebackStatus));
        } catch (Exception e) {
            LOG.error(String.format("发票代码：[%s],发票号码：[%s]更新回写状态为[%s]失败", invoiceCode, invoiceNo, writebackStatus), e);
            throw e;
        }
    }

    /**
     * 开票申请回写：新增日志表【回写记录】
     *
     * @param invoice 发票信息
     */
    public static void addInvoiceWriteBackLog(DynamicObject invoice) {
        try {
            // Keeps at most one pending row per invoice with status "0", so repeated calls add
            // nothing; exceptions are logged and not rethrown.
            boolean exists = QueryServiceHelper.exists("sim_writeback_log",
                    new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
            if (!exists) {
                DynamicObject invoiceWriteBackLog = BusinessDataServiceHelper.newDynamicObject("sim_writeback_log");
                invoiceWriteBackLog.set("invoiceid", invoice.get("id"));
                invoiceWriteBackLog.set("org", invoice.get("orgid"));
                invoiceWriteBackLog.set("invoiceno", invoice.getString("invoiceno"));
                invoiceWriteBackLog.set("issuewritebackstatus", "0");
                ImcSaveServiceHelper.save(invoiceWriteBackLog);
            }
        } catch (Exception e) {
            LOG.error(String.format("发票代码：[%s],发票号码：[%s]创建回写记录失败，失败信息[%s]",
                    invoice.getString("invoicecode"), invoice.getString("invoiceno"), e.getMessage()), e);
        }
    }

    /**
     * 保存操作失败时直接保存单据，并回写上游及发票回写状态
     *
     * @param bills   原始单据
     * @param invoice 发票
     * @param errMsg  异常信息
     */
    static void updateOriginalBill(DynamicObject[] bills, DynamicObject invoice, String errMsg) {
        // Saves the bills directly instead of through the operation, so the computed write-back
        // values are still stored.
        ImcSaveServiceHelper.save(bills);
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行反写，调用苍穹保存操作异常，异常信息[%s]",
                    invoice.getString("invoicecode"), invoice.getString("invoiceno"), errMsg));
        }
        // Unlike in updateBillState, an exception from the upstream write back is not caught here,
        // so it reaches the caller before the status update.
        SourceBillWriteBackHelper.writeBack(bills, invoice);
        // The invoice is still marked "1", with the error text cut to 60 by GBKUtils.cutGBKString
        // as the reason.
        updateIssueWriteBackStatus(invoice, "1", GBKUtils.cutGBKString(errMsg, 60));
    }

    /**
     * 获取红票对应蓝票的单据关联关系
     *
     * @param red 红票
     * @return 蓝票关联关系
     */
    static DynamicObject[] getRedInfoRelation(DynamicObject red) {
        // No blue invoice found by the original code and number returns an empty array, so the red
        // push writes nothing back.
        DynamicObject blueInvoice = getBlueInvoiceByRed(red);
        if (blueInvoice == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票号码：[%s]未找到对应蓝票信息，红冲操作不回写开票申请单", red.getString("invoiceno")));
            }
            return new DynamicObject[0];
        }
        // 负数合理性校验--部分还是全部
        // 只有当合理性校验后是部分对冲，此时是不允许回写开票申请单的
        if (red.getBigDecimal("invoiceamount").abs().compareTo(blueInvoice.getBigDecimal("invoiceamount")) < 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票号码：[%s]部分红冲作废，不回写开票申请单", red.getString("invoiceno")));
            }
            return new DynamicObject[0];
        }

        // 关联原始单据
        return getRelationsByTBillId(blueInvoice.getPkValue());
    }

    /**
     * 根据发票信息查找对应蓝票
     *
     * @param invoiceOrRedInfo 发票或红字信息
     * @return 蓝票，仅包含id和金额
     */
    static DynamicObject getBlueInvoiceByRed(DynamicObject invoiceOrRedInfo) {
        // Matches on the original invoice code and number; only id and invoiceamount are loaded.
        QFilter qFilter = new QFilter("invoicecode", "=", invoiceOrRedInfo.getString("originalinvoicecode"))
                .and("invoiceno", "=", invoiceOrRedInfo.getString("originalinvoiceno"));
        return BusinessDataServiceHelper.loadSingle("sim_vatinvoice", String.join(",", "id", "invoiceamount"), qFilter.toArray());
    }

    /**
     * 根据发票ID获取未删除的单据发票关联记录集合
     *
     * @param invoiceId 发票ID
     * @return 关联记录集合
     */
    static DynamicObject[] getRelationsByTBillId(Object invoiceId) {
        // Loads every relation property, excluding rows with isdelete "Y".
        return BusinessDataServiceHelper.load("sim_bill_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_bill_inv_relation"),
                new QFilter("tbillid", "=", invoiceId).and("isdelete", "!=", "Y").toArray());
    }

    /**
     * 获取需要回写的单据id
     *
     * @param invoiceOrRedInfo 发票/红字信息对象
     * @return 回写单据id
     */
    static Set<Object> collectBillIdsForWriteBack(DynamicObject invoiceOrRedInfo) {
        // Checks run in order: negative special, all-electronic or electronic-paper invoices
        // first, then contraststatus "10" via match bills, then direct relations.
        Set<Object> billIds = new HashSet<>(16);

        if (isNegativeSpecialInvoice(invoiceOrRedInfo)) {
            // 其他负数，根据信息表编码找信息表，然后找单据
            collectBillIdsForRedSpecial(invoiceOrRedInfo, billIds);
            return billIds;
        }

        // 对比状态为10时走匹配单关联
        if ("10".equals(invoiceOrRedInfo.getString("contraststatus"))) {
            collectBillIdsForMatchBill(invoiceOrRedInfo, billIds);
            return billIds;
        }

        // 根据发票查询关联单据
        queryDistinctBillIds(invoiceOrRedInfo.getPkValue(), billIds);

        // The blue-invoice fallback applies only when no bill was found and the amount is below
        // zero; zero-amount invoices get no fallback.
        if (billIds.isEmpty() && invoiceOrRedInfo.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0) {
            // 负数发票找不到关联单据时，找原蓝票再次查询关联表
            DynamicObject blueInvoice = QueryServiceHelper.queryOne("sim_vatinvoice",
                    "id", InvoiceQFilterUtil.getInvoiceByCodeAndNo(invoiceOrRedInfo.getString("originalinvoicecode"),
                            invoiceOrRedInfo.getString("originalinvoiceno")).toArray());
            if (blueInvoice != null) {
                queryDistinctBillIds(blueInvoice.getPkValue(), billIds);
            }
        }
        return billIds;
    }


    /**
     * 查询发票关联单据并去重
     *
     * @param tbillId 关联发票ID
     * @param billIds 待更新的单据集合
     */
    private static void queryDistinctBillIds(Object tbillId, Set<Object> billIds) {
        // Adds distinct, non-deleted source bill ids as Long into the caller's set, so repeated
        // calls accumulate without duplicates.
        DynamicObjectCollection results = ImcQueryServiceHelper.queryDistinctCollection("sim_bill_inv_relation",
                "sbillid", new QFilter("tbillid", "=", tbillId).and("isdelete", "!=", "Y"));
        for (DynamicObject r : results) {
            billIds.add(r.getLong("sbillid"));
        }
    }

    /**
     * 负数专票/数电票需要向前穿透红字信息表或红字确认单
     *
     * @param invoice 发票
     * @param billIds 待更新的单据集合
     */
    private static void collectBillIdsForRedSpecial(DynamicObject invoice, Set<Object> billIds) {
        // Without a red info code no bill ids are collected.
        if (StringUtils.isBlank(invoice.get("infocode"))) {
            // 无红字信息编码不回写
            return;
        }
        boolean isAllEle = InvoiceUtils.isAllEInvoice(invoice.getString("invoicetype")) || AllEleAuthHelper.isElePaper(invoice.getString("iselepaper"));
        // 数电及电子化纸质票查红字确认单，否则查红字信息表
        DynamicObject red = isAllEle ? RedInfoAndConfirmBillWriteBackHelper.getRedConfirmBillByInfoCode(invoice) : getRedInfoByInfoCode(invoice);
        if (red == null) {
            // 不回写
            return;
        }

        // 来源为10（匹配单）时走匹配单关联
        boolean isMatchBill = isAllEle ? "10".equals(red.getString("source")) :
                "10".equals(red.getString("infosource"));
        // The match-bill marker "10" is read from source on a red confirm bill and from infosource
        // on a red info row.
        if (isMatchBill) {
            collectBillIdsForMatchBill(red, billIds);
            return;
        }

        // 红字信息表 关联表再查询
        queryDistinctBillIds(red.getPkValue(), billIds);
        // When the red record links to no bill, the blue invoice named by the red record's
        // original code and number is used instead.
        if (billIds.isEmpty()) {
            // 找不到关联单据时，找原蓝票再次查询关联表
            DynamicObject blueInvoice = QueryServiceHelper.queryOne("sim_vatinvoice",
                    "id", InvoiceQFilterUtil.getInvoiceByCodeAndNo(red.getString("originalinvoicecode"),
                            red.getString("originalinvoiceno")).toArray());
            if (blueInvoice != null) {
                // 查询原数据
                queryDistinctBillIds(blueInvoice.getPkValue(), billIds);
            }
        }
    }

    private static DynamicObject getRedInfoByInfoCode(DynamicObject invoice) {
        // Looks up by info code within the invoice's organisation, loading only the fields the
        // caller reads.
        return BusinessDataServiceHelper.loadSingle("sim_red_info",
                String.join(",", "infosource", "systemsource",
                        "infocode", "originalinvoicecode", "originalinvoiceno", "invoiceamount"),
                new QFilter("infocode", "=", invoice.get("infocode"))
                        .and("org", "=",
                                DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")))
                        .toArray());
    }

    /**
     * 由匹配单生成的蓝票/红票，需要经匹配单继续穿透到原始单据
     *
     * @param invoiceOrRedInfo 匹配单生成的蓝票/红票
     * @param billIds          回写单据id
     */
    private static void collectBillIdsForMatchBill(DynamicObject invoiceOrRedInfo, Set<Object> billIds) {
        // 根据发票ID获取匹配单，再查询匹配单关联的原始单据
        DynamicObjectCollection matchRelations = ImcQueryServiceHelper.queryDistinctCollection("sim_match_inv_relation",
                "sbillid", new QFilter("tbillid", "=", invoiceOrRedInfo.getPkValue()));
        // An invoice with no match relation adds no ids.
        if (matchRelations == null || matchRelations.isEmpty()) {
            return;
        }

        List<Object> matchBillIds = matchRelations.stream().map(r -> r.get("sbillid")).collect(Collectors.toList());
        // The match bill ids are looked up against sim_matchbill_relation's tbillid, and the
        // distinct sbillid values found are the original bills added to the set.
        DynamicObjectCollection billRelations = ImcQueryServiceHelper.queryDistinctCollection("sim_matchbill_relation",
                "sbillid", "tbillid", matchBillIds);
        for (DynamicObject relation : billRelations) {
            billIds.add(relation.getLong("sbillid"));
        }
    }

    /**
     * 根据原始单据、回写信息对象创建记录表
     *
     * @param bill             原始单据
     * @param invoiceOrRedInfo 红字信息/发票
     * @return 回写日志
     */
    protected static DynamicObject createWriteBackLog(DynamicObject bill, DynamicObject invoiceOrRedInfo) {
        // Returned unsaved, holding the bill number, log type, current request trace id and
        // invoice number; the caller fills in the rest and saves it.
        DynamicObject writeBackLog = BusinessDataServiceHelper.newDynamicObject("sim_bill_process_log");
        writeBackLog.set("billno", bill.getString("billno"));
        // 开票申请回写
        writeBackLog.set("logtype", "issuewriteback");
        writeBackLog.set("traceid", RequestContext.get().getTraceId());
        writeBackLog.set("invoicekey", invoiceOrRedInfo.getString("invoiceno"));
        return writeBackLog;
    }

    /**
     * 回写更新前
     *
     * @param writeJson 回写更新前的单据明细信息
     * @param billItem 单据明细
     */
    protected static void updateBefore(JSONObject writeJson, DynamicObject billItem) {
        // Before-snapshot of an item's issued values: amounts and taxes rounded half-up to 2
        // decimals, quantity with trailing zeros stripped, so 1.500 becomes 1.5; updateAfter
        // writes the matching after-values into the same JSON.
        writeJson.put("seq", billItem.get("seq"));
        writeJson.put("goodsName", billItem.get("goodsname"));
        writeJson.put("beforeAmount", billItem.getBigDecimal("issuedamount").setScale(2, BigDecimal.ROUND_HALF_UP));
        writeJson.put("beforeTax", billItem.getBigDecimal("issuedtax").setScale(2, BigDecimal.ROUND_HALF_UP));
        writeJson.put("beforeNum", billItem.getBigDecimal("issuednum").stripTrailingZeros());
    }

    /**
     * 回写更新后
     *
     * @param writeJson 回写更新后的单据明细信息
     * @param billItem 单据明细
     */
    protected static void updateAfter(JSONObject writeJson, DynamicObject billItem) {
        // Uses the same rounding as updateBefore, so before and after values compare on equal
        // scales.
        writeJson.put("afterAmount", billItem.getBigDecimal("issuedamount").setScale(2, BigDecimal.ROUND_HALF_UP));
        writeJson.put("afterTax", billItem.getBigDecimal("issuedtax").setScale(2, BigDecimal.ROUND_HALF_UP));
        writeJson.put("afterNum", billItem.getBigDecimal("issuednum").stripTrailingZeros());
    }

    /**
     * 红字确认单与负数开票申请单合计存在税额差异时，将差异写入金额最大的单据及其金额最大的明细
     *
     * @param bills        回写完成的单据
     * @param redConfirm 红确
     */
    protected static void updateNegativeBillDiff(DynamicObject[] bills, DynamicObject redConfirm) {
        try {
            // Starts from the given red confirm bill's tax and amount; these are replaced below
            // only when several red confirm bills are linked.
            BigDecimal redConfirmTax = redConfirm.getBigDecimal("totaltax");
            BigDecimal redConfirmAmount = redConfirm.getBigDecimal("invoiceamount");
            BigDecimal billTotalTax = BigDecimal.ZERO;
            BigDecimal billTotalAmount = BigDecimal.ZERO;

            HashMap<Integer, BigDecimal> hashMap = new HashMap<>();
            List<Object> billPks = new ArrayList<>();
            // Sums the bills' tax and amount and records each bill's absolute invoiceamount by
            // array index, used later to pick the largest bill.
            for (int i = 0; i < bills.length; i++) {
                DynamicObject bill = bills[i];
                billTotalTax = billTotalTax.add(bill.getBigDecimal("totaltax"));
                billTotalAmount = billTotalAmount.add(bill.getBigDecimal("invoiceamount"));
                hashMap.put(i, bill.getBigDecimal("invoiceamount").abs());
                billPks.add(bill.getPkValue());
            }

            // 单据关联多条匹配单关系时，汇总关联的全部红字确认单
            DynamicObjectCollection mergeRelations = QueryServiceHelper.query("sim_matchbill_relation",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),
                    new QFilter("sbillid", "in", billPks).toArray());

            // Only with more than one matchbill relation, and then more than one match-invoice
            // relation, are the red totals rebuilt as the sum over every red confirm bill loaded.
            if (mergeRelations.size() > 1) {
                // 从原始单据ID拿匹配单ID再到红确
                Object[] objects = mergeRelations.stream().map(obj -> obj.get("tbillid")).toArray();
                DynamicObjectCollection redRelations = ImcQueryServiceHelper.queryDistinctCollection("sim_match_inv_relation",
                        "tbillid", "sbillid", Arrays.stream(objects).collect(Collectors.toList()));
                if (redRelations.size() > 1) {
                    Object[] redPks = redRelations.stream().map(obj -> obj.get("tbillid")).toArray();
                    DynamicObject[] redList = BusinessDataServiceHelper.load(redPks, EntityMetadataCache.getDataEntityType("sim_red_confirm_bill"));
                    // 重新开始聚合
                    redConfirmTax = BigDecimal.ZERO;
                    redConfirmAmount = BigDecimal.ZERO;

                    for (DynamicObject red : redList) {
                        redConfirmTax = redConfirmTax.add(red.getBigDecimal("totaltax"));
                        redConfirmAmount = redConfirmAmount.add(red.getBigDecimal("invoiceamount"));
                    }
                }
            }

            // 存在差异，差异写入到原始单据
            if (redConfirmTax.compareTo(billTotalTax) != 0) {
                // Difference is detected on tax only, and the amount difference is written
                // alongside it; for example red tax -13.00 against bill total -12.99 gives a tax
                // deviation of -0.01.
                LOG.info("负数开票申请单存在税额容差: " + redConfirmTax.subtract(billTotalTax));
                // 默认取第一张单据
                DynamicObject bill = bills[0];
                // With several bills the one with the largest absolute invoiceamount receives the
                // deviation; a single bill uses bills[0].
                if (hashMap.size() > 1) {
                    // 找出金额最大的单据
                    Optional<Map.Entry<Integer, BigDecimal>> maxEntry = hashMap.entrySet().stream()
                            .max(Map.Entry.comparingByValue());
                    if (maxEntry.isPresent()) {
                        // 获取最大单据
                        bill = bills[maxEntry.get().getKey()];
                    }
                }
                BigDecimal taxDiff = redConfirmTax.subtract(billTotalTax);
                BigDecimal amountDiff = redConfirmAmount.subtract(billTotalAmount);

                // The header gets maintaxdeviation, and the item with the largest absolute amount
                // gets the tax and amount deviations; items.get(0) needs the bill to have at least
                // one item.
                bill.set("maintaxdeviation", taxDiff);
                DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
                HashMap<Integer, BigDecimal> itemMap = new HashMap<>();
                for (int i = 0; i < items.size(); i++) {
                    itemMap.put(i, items.get(i).getBigDecimal("amount").abs());
                }
                DynamicObject billItem = items.get(0);
                if (itemMap.size() > 1) {
                    Optional<Map.Entry<Integer, BigDecimal>> maxEntry = itemMap.entrySet().stream()
                            .max(Map.Entry.comparingByValue());
                    if (maxEntry.isPresent()) {
                        // 获取金额最大的明细
                        billItem = items.get(maxEntry.get().getKey());
                    }

                }
                billItem.set("taxdeviation", taxDiff);
                billItem.set("amountdeviation", amountDiff);
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so the caller's write back continues without
            // the deviation.
            LOG.error("updateNegativeBillDiff", e);
        }
    }
}
