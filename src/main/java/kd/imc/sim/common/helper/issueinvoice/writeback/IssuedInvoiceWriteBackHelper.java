/*
 * Writes invoice results back onto the original bills: per-item issued amount, tax and quantity,
 * remaining amounts, deviations and header totals. The public entry method takes a distributed
 * lock on the invoice, re-reads its persisted write-back status and locks every linked bill.
 * Inside one transaction it then hands off to the red-info helper or to writeBack. writeBack loads
 * the relation records, using the blue invoice's relations for a full red push. It then does a
 * whole-bill write for hand-edited relations or a per-item write through writeItem,
 * addArIssuedRelation and writeItemRemainValidAmount. The signed AR deltas gathered on the way go
 * to updateBillState. The fill-in methods apply relation maps supplied by a response, save them as
 * callback logs through saveRelation, or reset a bill's issued fields.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.constant.IssueType;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcDLockHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.GBKUtils;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceQueryUtil;
import kd.imc.sim.common.dto.FillInInvoiceResponseDTO;
import kd.imc.sim.common.helper.ItemMerge2OneHelper;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;
import kd.imc.sim.common.utils.MathUtils;

/**
 * Every member is static. Unqualified helpers such as getRelationsByTBillId, createWriteBackLog,
 * updateBillState, isNoWriteBack and loadOriginalBill are not declared here, and there are no
 * static imports, so they resolve from the superclass.
 */
public class IssuedInvoiceWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {

    private static final Log LOG = LogFactory.getLog(IssuedInvoiceWriteBackHelper.class);

    /**
     * Only entry point for a single invoice. The checks run in order: config skip, blank status,
     * invoice lock, fresh status re-read, bill locks, write-back. Every early return also skips
     * the bill-center callback at the end. A failed write-back does not skip it, because the
     * exception is caught.
     */
    public static void writeBackIssueAmount2OriginBill(DynamicObject invoice) {
        // For a red invoice in quick-red custom mode, nothing is written, no log rows are removed
        // and no callback runs.
        if (isAlleQuickRedCustomModeSkip(invoice)) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]命中数电快速红冲客户二开模式配置，跳过红票回写开票申请单"
                    , invoice.getString("invoicecode")
                    , invoice.getString("invoiceno")));
            return;
        }

        // A blank status means the invoice was never marked for write-back. Its leftover
        // sim_writeback_log rows are deleted so they cannot trigger a later attempt.
        if (StringUtils.isBlank(invoice.getString("issuewritebackstatus"))) {
            DeleteServiceHelper.delete("sim_writeback_log", new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]开票反写状态为空, 是旧数据或非单据拆合开票，此次不反写"
                    , invoice.getString("invoicecode")
                    , invoice.getString("invoiceno")));
            return;
        }

        // The key is invoice code + "_" + invoice number + suffix, so two write-backs of the same
        // invoice never overlap. A caller that fails the short tryLock returns at once and leaves
        // the work to the current holder.
        String lockKey = invoice.getString("invoicecode") + "_" + invoice.getString("invoiceno") + "issuewriteback";
        try (final DLock lock = DLock.create(lockKey)) {
            if (!lock.tryLock(1)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("%s未获取到锁，当前正在开票回写", lockKey));
                }
                return;
            }
            // The status is re-read from the database after locking because the passed object can
            // be stale. A holder that finished earlier may already have set it to "1", and writing
            // again would add the amounts twice.
            DynamicObject queryInv = QueryServiceHelper.queryOne("sim_vatinvoice", "issuewritebackstatus", new QFilter("id", "=", invoice.getPkValue()).toArray());
            if ("1".equals(queryInv.getString("issuewritebackstatus"))) {
                DeleteServiceHelper.delete("sim_writeback_log", new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]开票反写成功，此次不反写"
                        , invoice.getString("invoicecode")
                        , invoice.getString("invoiceno")));
                return;
            }
            // Bill ids are gathered before the transaction and the bill locks, so every bill the
            // write-back will touch is locked first.
            Set<Object> billIds = collectBillIdsForWriteBack(invoice);
            // Joins or starts a transaction. It is marked for rollback on any failure and closed
            // in the finally block whatever the outcome.
            TXHandle tx = TX.required();
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]准备开票反写"
                        , invoice.getString("invoicecode")
                        , invoice.getString("invoiceno")));
            }
            // Bill-level locks with a shared prefix. Write-backs of different invoices that touch
            // the same bill wait for each other here, not only write-backs of the same invoice.
            List<DLock> billLocks = ImcDLockHelper.batchLock("writebackOriginal_", billIds);
            try {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]获取到锁，开始开票反写"
                            , invoice.getString("invoicecode")
                            , invoice.getString("invoiceno")));
                }
                // Negative special invoices go through the red-info and confirm-bill helper.
                // Everything else goes through writeBack, with isValid false meaning an issue
                // rather than a cancellation.
                if (isNegativeSpecialInvoice(invoice)) {
                    RedInfoAndConfirmBillWriteBackHelper.writeBack2OriginBillByRedSpecial(invoice);
                } else {
                    writeBack(invoice, invoice, false);
                }
            } catch (Exception writeBackEx) {
                // The main transaction is rolled back first. The failure reason is then written in
                // its own new transaction, so the "-1" status survives the rollback.
                tx.markRollback();
                LOG.error(String.format("发票代码：[%s],发票号码：[%s]开票回写失败"
                        , invoice.getString("invoicecode")
                        , invoice.getString("invoiceno")), writeBackEx);
                persistWriteBackFailure(invoice, writeBackEx);
            } finally {
                // The transaction is closed before the bill locks are released. The next waiter
                // then reads bills that are already committed or rolled back.
                tx.close();
                ImcDLockHelper.batchUnlock(billLocks);
            }
        }
        // Runs after the invoice lock is released, on success and also after a caught failure.
        invokeBillCenter(invoice);
    }

    /**
     * True only when the config value is exactly "1" and the invoice's issue type is the
     * red-invoice code. Any other config value never skips.
     */
    private static boolean isAlleQuickRedCustomModeSkip(DynamicObject invoice) {
        if (!"1".equals(ImcConfigUtil.getValue(CacheKeyEnum.ALLE_QUICK_RED_CUSTOM_MODE))) {
            return false;
        }
        return IssueType.RED_INVOICE.getTypeCode().equals(invoice.getString("issuetype"));
    }

    /**
     * Runs in a new transaction that is independent of the rolled-back one. It reloads the invoice
     * and stops if the invoice is gone or already marked "1", so it never overwrites a success
     * written by someone else. Its own errors roll back only this transaction and are logged, not
     * rethrown.
     */
    private static void persistWriteBackFailure(DynamicObject invoice, Exception e) {
        try (TXHandle failTx = TX.requiresNew()) {
            try {
                DynamicObject freshInv = BusinessDataServiceHelper.loadSingle(invoice.getPkValue(), "sim_vatinvoice");
                if (freshInv == null) {
                    return;
                }
                if ("1".equals(freshInv.getString("issuewritebackstatus"))) {
                    return;
                }
                // Some exceptions carry a null message, so the class simple name is used instead,
                // keeping the reason column non-empty.
                String errMsg = e.getMessage() == null ? e.getClass().getSimpleName() : e.getMessage();
                freshInv.set("issuewritebackstatus", "-1");
                // The reason is cut by the GBK helper to 60 before saving.
                freshInv.set("issuewritebackreason", GBKUtils.cutGBKString(errMsg, 60));
                ImcSaveServiceHelper.update(freshInv);
            } catch (Exception ex) {
                failTx.markRollback();
                LOG.error(String.format("发票代码：[%s],发票号码：[%s]持久化开票回写失败原因异常"
                        , invoice.getString("invoicecode")
                        , invoice.getString("invoiceno")), ex);
            }
        }
    }

    /**
     * 来源系统为账单中心的发票回调账单中心
     *
     * @param invoice 发票
     */
    private static void invokeBillCenter(DynamicObject invoice) {
        // 判断发票的来源系统是否是账单中心，如果是则回调一次，参数直接传发票id
        try {

            // A red invoice takes the blue invoice's source. The blue invoice is found by the
            // original code and number, and either spelling of the bill-center source is
            // normalised to BILL_CENTER. The change is only set on the in-memory object, not saved
            // here.
            String issueType = invoice.getString("issuetype");
            if (IssueType.RED_INVOICE.getTypeCode().equals(issueType)) {
                //根据原始发票代码、发票号码查询蓝票
                QFilter qFilter = InvoiceQueryUtil.getInvoiceByCodeAndNo(invoice.getString("originalinvoicecode"),
                        invoice.getString("originalinvoiceno"));
                DynamicObject blueInvoice = QueryServiceHelper.queryOne("sim_vatinvoice", "systemsource", qFilter.toArray());

                if (blueInvoice != null) {
                    String systemSource = blueInvoice.getString("systemsource");
                    if ("BILL_CENTER".equals(systemSource)) {
                        invoice.set("systemsource", "BILL_CENTER");
                    } else if("billcenter".equals(systemSource)){
                        invoice.set("systemsource", "BILL_CENTER");
                    }
                }
            }

            // 判断是否是账单中心来的
            String systemSource = invoice.getString("systemsource");
            LOG.info("invokeBillCenter, systemSource:{}", systemSource);
            // The remote callback receives only the invoice primary key.
            if ("BILL_CENTER".equals(systemSource)) {
                LOG.info(String.format("开始回调账单中心，发票流水号是%s", invoice.getString("orderno")));
                // 回调账单中心服务
                DispatchServiceHelper.invokeBizService("imc", "sim", "BillCenterCallBackServiceImpl", "callback", new Object[]{invoice.getPkValue()});
            }
        } catch (Exception e) {
            // Every exception, including one from the blue-invoice lookup, is logged and
            // swallowed, so a failed callback never undoes or interrupts the write-back.
            LOG.error(String.format("回调账单中心失败，发票流水号是%s", invoice.getString("orderno")), e);
        }
    }

    /**
     * invoiceOrRedInfo supplies the relations, the amount and the sign. invoice supplies the
     * status, contrast state and logging. isValid true means a blue invoice is being cancelled.
     * Failures that can be handled set the issue write-back status to "-1" with a reason and
     * return without touching any bill.
     */
    static void writeBack(DynamicObject invoiceOrRedInfo, DynamicObject invoice, boolean isValid) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("发票代码：[%s],发票号码：[%s]根据关系表开始进行反写"
                    , invoice.getString("invoicecode")
                    , invoice.getString("invoiceno")));
        }

        // 比对状态为10时走匹配单反写
        if (!isValid && "10".equals(invoice.getString("contraststatus"))) {
            // A contrast status of "10" during an issue is handled entirely by the match-bill
            // write-back. A cancellation still goes through the relation logic below.
            MatchBillWriteBackHelper.issueWriteback(invoice, invoice);
            return;
        }

        boolean redPush = false;
        // 判断是不是红冲
        DynamicObject[] billInvRelations = getRelationsByTBillId(invoiceOrRedInfo.getPkValue());
        // An invoice with no relations of its own and a negative amount is a red push, and it is
        // written back through its blue invoice's relations.
        if (billInvRelations.length == 0 && (invoiceOrRedInfo.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) < 0)) {
            // 是红冲
            DynamicObject blueInvoice = getBlueInvoiceByRed(invoiceOrRedInfo);
            if (blueInvoice == null) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票号码：[%s]未找到对应蓝票信息，红冲操作不回写开票申请单", invoiceOrRedInfo.getString("invoiceno")));
                }
                updateIssueWriteBackStatus(invoice, "-1", "未找到对应蓝票信息，红冲操作不回写开票申请单");
                return;
            }

            billInvRelations = getRelationsByTBillId(blueInvoice.getPkValue());
            // The absolute red amount is compared with the blue amount. For example, with a blue
            // of 100, a red of -40 gives 40 < 100, so it is a partial red push and is rejected. A
            // red of -100 is equal, so redPush becomes true.
            if (invoiceOrRedInfo.getBigDecimal("invoiceamount").abs().compareTo(blueInvoice.getBigDecimal("invoiceamount")) < 0) {
                // 是部分红冲
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票号码：[%s]部分红冲，不回写开票申请单", invoiceOrRedInfo.getString("invoiceno")));
                }
                updateIssueWriteBackStatus(invoice, "-1", "部分红冲，红冲操作不回写开票申请单");
                return;
            }
            redPush = true;
        }

        // On cancellation, if getInvalidBill finds a bill, the invoice code and number are written
        // to it, its valid and confirm states are set to "2", and it is reopened. That path skips
        // the relation-based write-back entirely.
        if (isValid) {
            DynamicObject invalidBill = getInvalidBill(invoice);
            if (invalidBill != null) {
                writeInvoiceCodeAndNo2OriginalBill(invoice, true, redPush);
                invalidBill.set("validstate", "2");
                invalidBill.set("confirmstate", "2");
                ImcSaveServiceHelper.update(invalidBill);
                HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
                ReOpenInvoiceHelper.issueReOpenInvoice(invalidBill, invoice, invalidBillMap);
                return;
            }
        }

        if (billInvRelations.length == 0) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票号码：[%s]未找到关系表关联关系，不回写开票申请单", invoiceOrRedInfo.getString("invoiceno")));
            }
            updateIssueWriteBackStatus(invoice, "-1", "未找到关系表关联关系，不回写开票申请单");
            return;
        }

        // 获取关系表所有关联的单据id
        Object[] billIds = Stream.of(billInvRelations).map(relation -> relation.get("sbillid")).distinct().toArray();
        Map<Long, DynamicObject> billMap = getBillMapByBillIds(billIds);
        HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
        // Filled by the item writes with signed AR deltas keyed by bill item id, then consumed by
        // updateBillState.
        Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(billIds.length);

        // 关系表中存在明细id为0的数据，说明是手工处理编辑后的数据
        boolean isSplitEdit = Stream.of(billInvRelations).anyMatch(relation -> relation.getLong("sdetailid") == 0);

        if (isSplitEdit) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]通过手工处理编辑后的数据进行回写"
                        , invoice.getString("invoicecode")
                        , invoice.getString("invoiceno")));
            }
            writeBackSplitEdit(billMap, isValid, redPush, invoiceOrRedInfo, arIssuedRelationMap);
        } else {
            List<DynamicObject> writeBackLogList = new ArrayList<>(billIds.length);
            // Relations are grouped by target detail id. Within the loops each relation is still
            // handled once, so the grouping only sets the processing order.
            Map<Long, List<DynamicObject>> relationMap = Stream.of(billInvRelations).collect(Collectors.groupingBy(k -> k.getLong("tdetailid")));

            for (Map.Entry<Long, List<DynamicObject>> entry : relationMap.entrySet()) {
                List<DynamicObject> relations = entry.getValue();
                for (DynamicObject relation : relations) {
                    DynamicObject bill = billMap.get(relation.getLong("sbillid"));
                    // Called once per relation, so a bill shared by several relations is passed to
                    // the reopen helper several times, with the shared invalidBillMap.
                    ReOpenInvoiceHelper.issueReOpenInvoice(bill, invoice, invalidBillMap);

                    DynamicObjectCollection billItems = bill.getDynamicObjectCollection("sim_original_bill_item");
                    // Linear scan for the item whose id equals the relation's source detail id.
                    // lastRow is the item just before it and lets addArIssuedRelation fold a
                    // deduction row into its preceding row.
                    for (int i = 0; i < billItems.size(); i++) {
                        DynamicObject billItem = billItems.get(i);
                        DynamicObject lastRow = null;
                        if (i != 0) {
                            lastRow = billItems.get(i - 1);
                        }

                        if (relation.getLong("sdetailid") == billItem.getLong("id")) {
                            DynamicObject writeBackLog = createWriteBackLog(bill, invoiceOrRedInfo);
                            writeBackLog.set("param",
                                    writeItem(bill, billItem, relation, isValid, redPush, invoiceOrRedInfo,
                                            arIssuedRelationMap, lastRow));
                            writeBackLogList.add(writeBackLog);
                            // Only the first matching item is written. A relation whose detail id
                            // matches no item writes nothing and produces no log.
                            break;
                        }
                    }
                }
            }

            // 回写日志单独事务保存
            try (final TXHandle txHandle = TX.requiresNew()) {
                ImcSaveServiceHelper.save(writeBackLogList);
            } catch (Exception e) {
                LOG.error("保存开票回写数据失败" + e.getMessage(), e);
            }

        }

        // The header state update runs after all item writes, so it sees the final item values and
        // the complete AR map.
        updateBillState(billMap.values().toArray(new DynamicObject[0]), invoice, isValid, redPush, arIssuedRelationMap);
        // 合计行回写
        if (isValid) {
            // On cancellation the merged-line quantities are written back. On issue, the
            // merged-line write-back runs only when the invoice does not use the normal
            // write-back.
            ItemMerge2OneHelper.writeBackCancelInvoiceItemNumMerge2One(invoice);
        } else {
            if (!ItemMerge2OneHelper.isUseNormalWriteBack(invoice)) {
                ItemMerge2OneHelper.issueWriteBack(invoice);
            }
        }
    }

    /**
     * Used when relations no longer map to detail rows. It sets every bill and item to fully
     * issued or fully open instead of applying relation amounts. One log per bill is saved in a
     * separate transaction.
     */
    private static void writeBackSplitEdit(Map<Long, DynamicObject> billMap, boolean isValid, boolean redPush
            , DynamicObject invoiceOrRedInfo, Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap) {
        // 全额回写
        Collection<DynamicObject> bills = billMap.values();
        List<DynamicObject> writeBackLogList = new ArrayList<>(bills.size());
        // 判断回刷是正数还是负数
        boolean positive = isValid == redPush;
        for (DynamicObject bill : bills) {
            DynamicObject writeBackLog = createWriteBackLog(bill, invoiceOrRedInfo);
            writeBackLog.set("param", "{\"desc\": \"开票申请单手工处理增删行全额回写\"}");
            writeBackLogList.add(writeBackLog);
            boolean isTax = "1".equals(bill.getString("hsbz"));
            // 回写主信息的已开和剩余金额
            bill.set("mainissuedamount", positive ? bill.get("invoiceamount") : BigDecimal.ZERO);
            bill.set("mainissuedtax", positive ? bill.get("totaltax") : BigDecimal.ZERO);
            bill.set("surplusamount", positive ? BigDecimal.ZERO : bill.get("invoiceamount"));
            bill.set("surplustax", positive ? BigDecimal.ZERO : bill.get("totaltax"));

            // When isNoWriteBack holds, the confirm amount and the remaining-valid fields are left
            // as they are. The header issued and surplus fields and the item issued fields are
            // still overwritten.
            boolean noWriteBack = isNoWriteBack(isValid, redPush, invoiceOrRedInfo, bill);
            if (!noWriteBack) {
                BigDecimal confirmAmount = bill.getBigDecimal(isTax ? "totalamount" : "invoiceamount");
                bill.set("confirmamount", positive ? confirmAmount : BigDecimal.ZERO);
            } else {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票号码：[%s]数据来源系统是[%s]，红冲操作不回写开票申请单",
                            invoiceOrRedInfo.getString("invoiceno"),
                            invoiceOrRedInfo.getString("systemsource")));
                }
            }

            // 上一行
            DynamicObject lastRow = null;
            // lastRow advances only for AR bills, the only place where it is read.
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject item : items) {
                // 回写剩余有效金额
                if (!noWriteBack) {
                    // The base of the remaining amount follows the tax flag: taxamount when the
                    // bill is tax-inclusive ("1"), otherwise amount.
                    item.set("remainvalidamount", positive ? BigDecimal.ZERO : item.get(isTax ? "taxamount" : "amount"));
                    item.set("remainvalidtax", positive ? BigDecimal.ZERO : item.get("tax"));
                    item.set("remainvalidnum", positive ? BigDecimal.ZERO : item.get("num"));
                }

                // The old issued values are captured so the AR relation receives only the change
                // this write makes.
                BigDecimal oriIssuedAmount = item.getBigDecimal("issuedamount"); // 已开发票金额
                BigDecimal oriIssuedTax = item.getBigDecimal("issuedtax"); // 已开发票税额
                BigDecimal oriIssuedNum = item.getBigDecimal("issuednum"); // 已开发票数量

                // 已开具发票信息回写
                item.set("issuedamount", positive ? item.get("amount") : BigDecimal.ZERO);
                item.set("issuedtax", positive ? item.get("tax") : BigDecimal.ZERO);
                item.set("issuedtotaltaxamount", positive ? item.get("taxamount") : BigDecimal.ZERO);
                item.set("issuednum", positive ? item.get("num") : BigDecimal.ZERO);

                // 原数量字段单独处理
                if (!BigDecimalUtil.compareZero(item.getBigDecimal("modelnumrate"))) {
                    item.set("oriissuednum", positive ? item.getBigDecimal("orinum") : BigDecimal.ZERO);
                }

                // 计算本次回写改变了多少
                BigDecimal amount = item.getBigDecimal("issuedamount").subtract(oriIssuedAmount);
                BigDecimal tax = item.getBigDecimal("issuedtax").subtract(oriIssuedTax);
                BigDecimal num = item.getBigDecimal("issuednum").subtract(oriIssuedNum);
                if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
                    addArIssuedRelation(bill, item, arIssuedRelationMap, lastRow, amount, tax, num);
                    lastRow = item;
                }
            }

        }
        // 回写日志单独事务保存
        try (final TXHandle txHandle = TX.requiresNew()) {
            ImcSaveServiceHelper.save(writeBackLogList);
        } catch (Exception e) {
            LOG.error("保存开票回写数据失败" + e.getMessage(), e);
        }
    }

    /**
     * Applies one relation's amount, tax and quantity to one bill item cumulatively, with a sign
     * that depends on the operation. It also updates the original quantity, the bill header and,
     * for red pushes and cancellations, the remaining amounts. It returns a JSON snapshot that
     * becomes the write-back log param.
     */
    private static String writeItem(DynamicObject bill, DynamicObject billItem, DynamicObject relation, boolean isValid, boolean redPush,
                                    DynamicObject invoiceOrRedInfo, Map<Long, ArBillRelationExtensionDTO> map, DynamicObject lastRow) {

        BigDecimal amount = relation.getBigDecimal("amount");
        BigDecimal tax = relation.getBigDecimal("tax");
        BigDecimal num = relation.getBigDecimal("num");

        /*
         * 开具蓝票：
         * isValid=false,redPush=false 正
         * 开具红票：
         * isValid=false,redPush=true  负
         * 作废蓝票：
         * isValid=true,redPush=false 负
         */
        if (isValid != redPush) {
            // For example, a relation amount of 50 on a red push becomes -50, so issuedamount
            // drops by 50 instead of rising.
            amount = amount.negate();
            tax = tax.negate();
            num = num.negate();
        }

        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("开始反写开票申请单明细，开票申请单单据编号为[%s], 明细行号是[%s], 明细商品名称是[%s], 金额是[%s], 税额是[%s], 数量是[%s]"
                    , bill.getString("billno")
                    , billItem.get("seq")
                    , billItem.get("goodsname")
                    , amount
                    , tax
                    , num));
        }

        JSONObject writeJson = new JSONObject();
        writeJson.put("sDetailId", relation.getLong("sdetailid"));
        writeJson.put("tDetailId", relation.getLong("tdetailid"));

        // writeJson is passed to updateBefore here and to updateAfter after the additions, so the
        // returned log carries the item's issued state on both sides of this write.
        updateBefore(writeJson, billItem);
        // The AR relation gets the already signed deltas, keyed by item, before the item fields
        // change.
        if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
            addArIssuedRelation(bill, billItem, map, lastRow, amount, tax, num);
        }
        billItem.set("issuedamount", billItem.getBigDecimal("issuedamount").add(amount));
        billItem.set("issuedtax", billItem.getBigDecimal("issuedtax").add(tax));
        // The issued price-plus-tax total is recomputed from the new issued amount and tax rather
        // than incremented separately, so it always equals their sum.
        billItem.set("issuedtotaltaxamount", billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));
        billItem.set("issuednum", billItem.getBigDecimal("issuednum").add(num));
        updateAfter(writeJson, billItem);

        // 回写原数量
        if (!MathUtils.isNullOrZero(billItem.getBigDecimal("modelnumrate"))) {

            // When the issued total equals the item's price-plus-tax, the original quantity is set
            // straight to orinum. This avoids drift from the rounded divisions below.
            BigDecimal oriissuedNum = billItem.getBigDecimal("oriissuednum");
            BigDecimal issuedTotalTaxAmount = billItem.getBigDecimal("issuedtotaltaxamount");
            BigDecimal taxAmount = billItem.getBigDecimal("taxamount");

            // 已开价税合计等于含税金额时，已开原数量 = 原数量
            if (issuedTotalTaxAmount.compareTo(taxAmount) == 0) {

                oriissuedNum = billItem.getBigDecimal("orinum");

                // 否则，已开原数量累加 本次开票数量 / 数量换算率
            } else {
                // Otherwise num / rate, rounded HALF_UP to 8 places, is added. For example, a num
                // of 3 with a rate of 2 adds 1.5, and a red push of -3 subtracts 1.5.
                oriissuedNum = oriissuedNum.add(num.divide(billItem.getBigDecimal("modelnumrate"), 8, RoundingMode.HALF_UP));
            }

            // 写入原数量
            billItem.set("oriissuednum", oriissuedNum);
        }

        // 回写单据头的已开金额
        writeBillIssued(bill, amount, tax);

        // Returns at once for a plain blue issue, so remaining amounts change only on red push or
        // cancellation.
        writeItemRemainValidAmount(bill, billItem, relation, isValid, redPush, invoiceOrRedInfo, writeJson);

        return writeJson.toJSONString();
    }

    /**
     * 按明细累计应收单的开票关系
     */
    private static void addArIssuedRelation(DynamicObject bill, DynamicObject billItem, Map<Long, ArBillRelationExtensionDTO> map, DynamicObject lastRow
            , BigDecimal amount, BigDecimal tax, BigDecimal num) {
        // Accumulates signed issued deltas per bill item into map. An item with rowtype "1" that
        // has a preceding row is keyed by that row's id and flagged as a deducted row, so its
        // amounts add to the row above rather than forming a separate entry.
        String closeStatus = bill.getString("closestatus");
        boolean isClosed = "1".equals(closeStatus);
        String rowType = billItem.getString("rowtype");
        Long sDetailPk = billItem.getLong("id");
        // 手工抵扣行维护关系时 避免分录行的金额数量汇总时重复计算
        if ("1".equals(rowType) && (null != lastRow)) {
            sDetailPk = lastRow.getLong("id");
        }
        ArBillRelationExtensionDTO arBillRelation = map.get(sDetailPk);
        if (null == arBillRelation) {
            arBillRelation = new ArBillRelationExtensionDTO();
            map.put(sDetailPk, arBillRelation);
            if ("1".equals(rowType) && (null != lastRow)) {
                arBillRelation.setDeducatedRow(true);
            }
            arBillRelation.setsDetailId(sDetailPk);
        }
        // 累计单据数据id
        arBillRelation.setsBillId(bill.getLong("id"));

        arBillRelation.setAmount(arBillRelation.getAmount().add(amount));
        arBillRelation.setTax(arBillRelation.getTax().add(tax));
        // 因为num要保存为校准前的数量
        BigDecimal beforeRateNum = BotpHelper.getNumBeforeNumRate(num, billItem);
        arBillRelation.setNum(arBillRelation.getNum().add(beforeRateNum));
        arBillRelation.setClosed(isClosed);
        //是否外币
        arBillRelation.setFrom(CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr")));
    }

    /**
     * 回写开具红冲或作废蓝票后的剩余可开具金额
     */
    private static void writeItemRemainValidAmount(DynamicObject bill, DynamicObject billItem, DynamicObject relation,
                                                   boolean isValid, boolean redPush, DynamicObject invoiceOrRedInfo, JSONObject writeJson) {
        // Red push or cancellation only. For those the relation values are negated, so subtracting
        // them from the remaining fields adds them back. Example with a tax-inclusive bill, amount
        // 100 and tax 13: a remaining amount of 0 becomes 113, and a confirm amount of 113 becomes
        // 0.
        if (!isValid && !redPush) {
            return;
        }

        BigDecimal amount = relation.getBigDecimal("amount");
        BigDecimal tax = relation.getBigDecimal("tax");
        BigDecimal num = relation.getBigDecimal("num");
        // Set to "0" on every negated path. It stays "1" only when isValid and redPush are both
        // true.
        String zeroPushFlag = "1";

        /*
         * 开具蓝票：
         * isValid=false,redPush=false 正
         * 开具红票：
         * isValid=false,redPush=true  负
         * 作废蓝票：
         * isValid=true,redPush=false 负
         */
        if (isValid != redPush) {
            amount = amount.negate();
            tax = tax.negate();
            num = num.negate();
            zeroPushFlag = "0";
        }

        if (isNoWriteBack(isValid, redPush, invoiceOrRedInfo, bill)) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票号码：[%s]数据来源系统是[%s]，红冲操作不回写开票申请单",
                        invoiceOrRedInfo.getString("invoiceno"),
                        invoiceOrRedInfo.getString("systemsource")));
            }
            return;
        }

        // Only non-gift items whose amount is exactly zero get the zero-push flag.
        if (!billItem.getBoolean("gift") && billItem.getBigDecimal("amount").compareTo(BigDecimal.ZERO) == 0) {
            billItem.set("zeropushflag", zeroPushFlag);
        }

        // 回写之前
        writeJson.put("beforeRemainValidAmount", billItem.getBigDecimal("remainvalidamount").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("beforeRemainValidTax", billItem.getBigDecimal("remainvalidtax").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("beforeRemainValidNum", billItem.getBigDecimal("remainvalidnum").stripTrailingZeros());

        billItem.set("remainvalidtax", billItem.getBigDecimal("remainvalidtax").subtract(tax));
        billItem.set("remainvalidnum", billItem.getBigDecimal("remainvalidnum").subtract(num));

        BigDecimal remainValidAmount = billItem.getBigDecimal("remainvalidamount").subtract(amount);
        BigDecimal confirmAmount = bill.getBigDecimal("confirmamount").add(amount);
        if ("1".equals(bill.getString("hsbz"))) {
            // Tax-inclusive bills ("1") also move tax between the remaining and confirm amounts,
            // because their remaining amount is price plus tax.
            remainValidAmount = remainValidAmount.subtract(tax);
            confirmAmount = confirmAmount.add(tax);

        }
        billItem.set("remainvalidamount", remainValidAmount);
        bill.set("confirmamount", confirmAmount);

        // Any pending tax deviation is folded back into the remaining tax. Non-inclusive bills
        // also take it out of the remaining amount. It is then cleared from the item and
        // subtracted from the header; for example, a deviation of 0.01 raises the remaining tax by
        // 0.01 and lowers maintaxdeviation by 0.01.
        BigDecimal taxDeviation = billItem.getBigDecimal("taxdeviation");
        billItem.set("remainvalidtax", billItem.getBigDecimal("remainvalidtax").add(taxDeviation));
        if (!"1".equals(bill.getString("hsbz"))) {
            billItem.set("remainvalidamount", billItem.getBigDecimal("remainvalidamount").subtract(taxDeviation));
        }

        // All three item deviations are zeroed, although only the tax deviation was folded into
        // the remaining values above.
        billItem.set("taxdeviation", BigDecimal.ZERO);
        billItem.set("numdeviation", BigDecimal.ZERO);
        billItem.set("amountdeviation", BigDecimal.ZERO);

        bill.set("maintaxdeviation", bill.getBigDecimal("maintaxdeviation").subtract(taxDeviation));

        // 回写之后
        writeJson.put("afterRemainValidAmount", billItem.getBigDecimal("remainvalidamount").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("afterRemainValidTax", billItem.getBigDecimal("remainvalidtax").setScale(2, RoundingMode.HALF_UP));
        writeJson.put("afterRemainValidNum", billItem.getBigDecimal("remainvalidnum").stripTrailingZeros());
    }

    /**
     * Loads the bills with the write-back field set and keys them by id. Collectors.toMap throws
     * on duplicate keys, which the caller prevents by passing distinct ids.
     */
    private static Map<Long, DynamicObject> getBillMapByBillIds(Object[] billIds) {
        DynamicObject[] bills = loadOriginalBill(billIds, writeback_fields);

        return Stream.of(bills).collect(Collectors.toMap(k -> k.getLong("id"), v -> v));
    }

    /**
     * Treats the bills as fully invoiced by externally filled-in invoices. Each response key's
     * relations are added to the matching items, found by id across all passed bills, and
     * collected per key. Unless this is a cancel-relate call, the remaining values are zeroed and
     * deviations and header totals recomputed. The maps are then saved as callback logs with
     * business "3".
     */
    public static void fillInInvoiceWriteBack2OriginalBill(DynamicObject[] bills
            , FillInInvoiceResponseDTO response, String fillInBatchNo, boolean isCancelRelateInv) {

        HashMap<Long, DynamicObject> itemPkMap = new HashMap<>();
        for (DynamicObject bill : bills) {
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject item : items) {
                itemPkMap.put(item.getLong("id"), item);
            }
        }
        Map<String, List<ArBillRelationExtensionDTO>> relationMap = response.getRelationMap();
        Map<String, Map<Long, ArBillRelationExtensionDTO>> invoiceNoRelationMap = new HashMap<>(bills.length);
        for (Map.Entry<String, List<ArBillRelationExtensionDTO>> entry : relationMap.entrySet()) {
            List<ArBillRelationExtensionDTO> relations = entry.getValue();
            // 回填发票累计数据
            String key = entry.getKey();
            Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(relationMap.size());
            for (ArBillRelationExtensionDTO relation : relations) {
                Long sDetailId = relation.getsDetailId();
                DynamicObject item = itemPkMap.get(sDetailId);
                item.set("issuedtax", item.getBigDecimal("issuedtax").add(relation.getTax()));
                item.set("issuedamount", item.getBigDecimal("issuedamount").add(relation.getAmount()));
                BigDecimal issuedTaxAmount = relation.getTax().add(relation.getAmount());
                item.set("issuedtotaltaxamount", item.getBigDecimal("issuedtotaltaxamount").add(issuedTaxAmount));

                // The issued quantity is set to the item's full quantity rather than accumulated
                // from the relation quantity.
                item.set("issuednum", item.get("num"));
                relation.setMergeLabel("1");
                arIssuedRelationMap.put(relation.getsDetailId(), relation);
            }
            // Every passed bill is given the key's whole map, once per response key.
            for (DynamicObject bill : bills) {
                foreignCurrencyWriteBack(bill, arIssuedRelationMap);
            }
            invoiceNoRelationMap.put(key, arIssuedRelationMap);
        }


        // On a cancel-relate call the issued amounts are already applied in memory, but no header
        // recompute and no callback log follow.
        if (isCancelRelateInv) {
            return;
        }
        for (DynamicObject bill : bills) {
            BigDecimal countItemTaxAmount = BigDecimal.ZERO;
            BigDecimal countItemTax = BigDecimal.ZERO;
            BigDecimal countItemAmount = BigDecimal.ZERO;
            // 汇总分录折本币合计
            BigDecimal countItemFromTaxAmount = BigDecimal.ZERO;
            // 汇总已认证折本币税额
            BigDecimal countItemFromTax = BigDecimal.ZERO;
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            BigDecimal remainAmount = BigDecimal.ZERO;

            // 是否外币
            boolean isFrom = CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr"));
            for (DynamicObject item : items) {
                BigDecimal issuedTaxAmount = item.getBigDecimal("issuedtotaltaxamount");
                BigDecimal issuedAmount = item.getBigDecimal("issuedamount");
                BigDecimal issuedTax = item.getBigDecimal("issuedtax");
                // 剩余可开数量、金额和税额清零
                item.set("remainvalidnum", 0);
                item.set("remainvalidamount", 0);
                item.set("remainvalidtax", 0);

                remainAmount = remainAmount.add(item.getBigDecimal("remainvalidamount"));

                BigDecimal issuedFromTax = item.getBigDecimal("fromissuedtax");
                BigDecimal issuedFromTaxAmount = item.getBigDecimal("fromissuedtaxamount");
                BigDecimal itemTax = item.getBigDecimal("tax");
                BigDecimal itemAmount = item.getBigDecimal("amount");
                BigDecimal itemFromTax = item.getBigDecimal("fromtax");
                // A deviation is the item value minus the issued value. For example, a tax of
                // 13.00 with 12.99 issued leaves a deviation of 0.01.
                item.set("taxdeviation", itemTax.subtract(issuedTax));
                item.set("amountdeviation", itemAmount.subtract(issuedAmount));
                item.set("fromtaxdeviation", itemFromTax.subtract(issuedFromTax));


                countItemTaxAmount = countItemTaxAmount.add(issuedTaxAmount); //价税合计
                countItemTax = countItemTax.add(issuedTax);
                countItemAmount = countItemAmount.add(issuedAmount);
                // 汇总分录折本币价税合计
                countItemFromTaxAmount = countItemFromTaxAmount.add(issuedFromTaxAmount);
                countItemFromTax = countItemFromTax.add(issuedFromTax);
            }

            // 计算价税差异(包含折本币)
            String hsbz = bill.getString("hsbz");
            BigDecimal totalAmount = bill.getBigDecimal("totalamount");
            // The header deviation is the bill's price-plus-tax total minus the sum of the item
            // issued totals.
            BigDecimal totalDeviation = totalAmount.subtract(countItemTaxAmount);
            // 含税时确认金额取价税合计，否则取不含税金额
            BigDecimal invoiceAmount = bill.getBigDecimal("invoiceamount");
            if ("1".equals(hsbz)) bill.set("confirmamount", totalAmount);
            else bill.set("confirmamount", invoiceAmount);
            // 外币价差计算
            BigDecimal totalTax = bill.getBigDecimal("totaltax");
            // 头上应开折本币金额
            BigDecimal totalFromTaxAmount = bill.getBigDecimal("foreigntotalamount");
            BigDecimal totalFromTax = bill.getBigDecimal("foreigntax");
            // The foreign-currency differences are written only when CurrencyHelper reports a
            // foreign currency. Otherwise they keep their previous values.
            if (isFrom) {
                bill.set("foreigntotaldifference", totalFromTaxAmount.subtract(countItemFromTaxAmount));
                bill.set("foreigntaxdifference", totalFromTax.subtract(countItemFromTax));
            }
            BigDecimal totalTaxDeviation = totalTax.subtract(countItemTax);
            bill.set("totalamountdeviation", totalDeviation);
            bill.set("maintaxdeviation", totalTaxDeviation);
            bill.set("mainissuedamount", countItemAmount);
            bill.set("mainissuedtax", countItemTax);
            bill.set("surplusamount", BigDecimal.ZERO);
            bill.set("surplustax", BigDecimal.ZERO);
        }

        saveRelation(invoiceNoRelationMap, fillInBatchNo, "3");
    }

    /**
     * Shortcut that saves the logs with business "2".
     */
    public static void saveRelation(Map<String, Map<Long, ArBillRelationExtensionDTO>> invoiceNoRelationMap, String fillInBatchNo) {

        saveRelation(invoiceNoRelationMap, fillInBatchNo, "2");
    }

    /**
     * One callback log per invoice key. It holds the JSON of that key's relation DTOs and a merge
     * key built from the key and the fill-in batch number. All logs are saved in a single call
     * after the loop.
     */
    public static void saveRelation(Map<String, Map<Long, ArBillRelationExtensionDTO>> invoiceNoRelationMap, String fillInBatchNo, String business) {

        // 按发票保存合并后的关系回调日志
        ArrayList<DynamicObject> logs = new ArrayList<>();
        for (Map.Entry<String, Map<Long, ArBillRelationExtensionDTO>> entry : invoiceNoRelationMap.entrySet()) {
            String invoiceCodeNo = entry.getKey();
            Map<Long, ArBillRelationExtensionDTO> relationMap2 = entry.getValue();
            Collection<ArBillRelationExtensionDTO> values = relationMap2.values();
            String mergeKey = BotpHelper.getFillInMergeKey(invoiceCodeNo, fillInBatchNo);
            DynamicObject log = BusinessDataServiceHelper.newDynamicObject("invsm_botp_callback_log");
            log.set("createtime", new Date());
            log.set("business", business);
            log.set("param_tag", JSONObject.toJSONString(values));
            log.set("invoiceno", mergeKey);
            logs.add(log);
        }
        ImcSaveServiceHelper.save(logs);
    }

    /**
     * Undoes a fill-in on the in-memory bills. Issued, foreign-issued and deviation fields go to
     * zero, remaining values return to the full item values, and states go back to "0" with the
     * invoice number, code and issue time cleared. Nothing is saved here.
     */
    public static void cancelFillInInvoice(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
            String hsbz = bill.getString("hsbz");
            boolean isIncludeTax = "1".equals(hsbz);
            for (DynamicObject item : items) {
                item.set("issuedtax", BigDecimal.ZERO);
                item.set("issuedamount", BigDecimal.ZERO);
                item.set("issuedtotaltaxamount", BigDecimal.ZERO);

                item.set("issuednum", BigDecimal.ZERO);

                item.set("fromissuedamount", BigDecimal.ZERO);
                item.set("fromissuedtax", BigDecimal.ZERO);
                item.set("fromissuedtaxamount", BigDecimal.ZERO);

                item.set("taxdeviation", BigDecimal.ZERO);
                item.set("amountdeviation", BigDecimal.ZERO);
                item.set("fromtaxdeviation", BigDecimal.ZERO);

                // 剩余可开金额等于原金额
                item.set("remainvalidtax", item.get("tax"));
                if (isIncludeTax) {
                    // Only the remaining amount depends on the tax flag. The remaining quantity is
                    // the item quantity in both branches.
                    item.set("remainvalidamount", item.get("taxamount"));
                    item.set("remainvalidnum", item.get("num"));
                } else {
                    item.set("remainvalidamount", item.get("amount"));
                    item.set("remainvalidnum", item.get("num"));
                }
            }
            // 外币字段处理
            bill.set("foreigntotaldifference", BigDecimal.ZERO);
            bill.set("foreigntaxdifference", BigDecimal.ZERO);

            bill.set("totalamountdeviation", BigDecimal.ZERO);
            bill.set("maintaxdeviation", BigDecimal.ZERO);

            bill.set("mainissuedamount", BigDecimal.ZERO);
            bill.set("mainissuedtax", BigDecimal.ZERO);

            bill.set("foreignissuedamount", BigDecimal.ZERO);
            bill.set("foreignissuedtotalamount", BigDecimal.ZERO);
            bill.set("foreignissuedtax", BigDecimal.ZERO);

            bill.set("confirmamount", BigDecimal.ZERO);
            bill.set("surplusamount", bill.get("invoiceamount"));
            bill.set("surplustax", bill.get("totaltax"));

            bill.set("confirmstate", "0");
            bill.set("validstate", "0");
            bill.set("issuetime", null);
            bill.set("invoiceno", null);
            bill.set("invoicecode", null);
        }
    }


    /**
     * Builds per-key maps from the response for reversing relations. The DTOs are negated in
     * place, so the response itself changes, and calling this twice on the same response flips the
     * signs back. Each DTO also gets merge label "1".
     */
    public static Map<String, Map<Long, ArBillRelationExtensionDTO>> getInvoiceNoRelationMap(DynamicObject[] bills, FillInInvoiceResponseDTO response) {


        Map<String, Map<Long, ArBillRelationExtensionDTO>> invoiceNoRelationMap = new HashMap<>(bills.length);
        Map<String, List<ArBillRelationExtensionDTO>> relationMap = response.getRelationMap();
        for (Map.Entry<String, List<ArBillRelationExtensionDTO>> entry : relationMap.entrySet()) {
            List<ArBillRelationExtensionDTO> relations = entry.getValue();
            String key = entry.getKey();
            Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(relationMap.size());
            for (ArBillRelationExtensionDTO relation : relations) {
                // 关系金额、税额和数量取反
                arIssuedRelationMap.put(relation.getsDetailId(), relation);
                relation.setTax(relation.getTax().negate());
                relation.setAmount(relation.getAmount().negate());
                relation.setFromTaxAmount(relation.getFromTaxAmount().negate());
                relation.setFromTax(relation.getFromTax().negate());
                relation.setFromAmount(relation.getFromAmount().negate());
                relation.setNum(relation.getNum().negate());
                relation.setMergeLabel("1");
            }

            invoiceNoRelationMap.put(key, arIssuedRelationMap);
        }

        return invoiceNoRelationMap;
    }
}
