/*
 * Writes the effect of a voided invoice back to its source bills and red-letter information
 * records. The public entry point first takes a distributed lock on the invoice code and number.
 * It skips invoices whose write-back is already done or that the database already shows as voided.
 * It then locks every affected bill and, inside a required transaction, either runs the red
 * special invoice path or delegates to IssuedInvoiceWriteBackHelper. The red path resets the red
 * info record and soft-deletes relations. Depending on how many red records share the source
 * bills, it then rolls back the source bills, restores sibling red records, or reissues from a
 * voiding bill.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.ImcDLockHelper;
import kd.imc.bdm.common.helper.ImcQueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.UUID;
import kd.imc.sim.common.helper.BillHelper;
import kd.imc.sim.common.helper.BillRollbackHelper;
import kd.imc.sim.common.helper.ReOpenInvoiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 作废发票反写原单帮助类
 *
 */
public class InvalidInvoiceWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {
    private static final Log LOG = LogFactory.getLog(InvalidInvoiceWriteBackHelper.class);


    /**
     * 作废同步原单
     */
    public  static void   writeBack2OriginBillByInvalid(DynamicObject invoice) {
        //用发票代码和号码作为锁的key
        String lockKey = invoice.getString("invoicecode") + "_" + invoice.getString("invoiceno")+"invalid";
        // The lock key is code_number plus the "invalid" suffix, so two void write-backs of the
        // same invoice cannot overlap; a caller that fails tryLock returns without doing anything.
        try(DLock lock = DLock.create(lockKey)) {
            if (!lock.tryLock(1L)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("%s未获取到锁，当前正在作废回写", lockKey));
                }
                return ;
            }
            // A status of "1" ends the call, blank or "0" triggers the database check below, and
            // any other value goes straight on to the write-back.
            String abolishWritebackStatus = invoice.getString("abolishwritebackstatus");
            //作废回写状态为1说明已经回写成功，直接返回
            if ("1".equals(abolishWritebackStatus)) {
                if (LOG.isInfoEnabled()) {
                    LOG.info(String.format("发票代码：[%s],发票号码：[%s]作废回写已成功，不需要再次回写开票申请单", invoice.getString("invoicecode"),
                            invoice.getString("invoiceno")));
                }
                return;
            }
            if(StringUtils.isBlank(abolishWritebackStatus) || "0".equals(abolishWritebackStatus)){
                // Only invoicestatus is read from the stored row; a stored "6" means the invoice
                // is already voided, so nothing is written back.
                DynamicObject dbInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice","invoicestatus",new QFilter("id","=",invoice.getPkValue()).toArray());
                if("6".equals(dbInvoice.getString("invoicestatus"))) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(String.format("发票代码：[%s],发票号码：[%s]已经作废，不需要再次回写开票申请单", invoice.getString("invoicecode"),
                                invoice.getString("invoiceno")));
                    }
                    return;
                }
            }
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行作废反写", invoice.getString("invoicecode"),
                        invoice.getString("invoiceno")));
            }

            // Bill ids are gathered before the transaction so their locks, prefixed
            // writebackOriginal_, cover the whole write-back. For a red special invoice they are
            // the source bills linked to its red info plus any voiding bill.
            Set<Object> billIds;
            if (isNegativeSpecialInvoice(invoice)) {
                DynamicObject redInfo = findRedInfoForInvalid(invoice);
                billIds = collectBillIdsForInvalidRedSpecial(invoice, redInfo);
            } else {
                billIds = collectBillIdsForWriteBack(invoice);
            }
            // Any exception below marks the transaction for rollback and is only logged, not
            // rethrown, so abolishwritebackstatus keeps its old value and the caller gets no
            // error.
            TXHandle tx = TX.required();
            List<DLock> billLocks = ImcDLockHelper.batchLock("writebackOriginal_", billIds);
            try {
                // 红字专票按红字信息表回写
                if (isNegativeSpecialInvoice(invoice)) {
                    redInfoValidWriteBack(invoice);
                    invoice.set("abolishwritebackstatus", "1");
                    return;
                }
                // An empty billno means there is no source bill; the status is then left
                // unchanged, so a later call will try again.
                String billNo = invoice.getString("billno");
                //原单据编号为空不进行回写
                if (StringUtils.isBlank(billNo)) {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(String.format("发票代码：[%s],发票号码：[%s]单据编号为空，不进行反写", invoice.getString("invoicecode"),
                                invoice.getString("invoiceno")));
                    }
                    return;
                }
                //发票反写单据
                IssuedInvoiceWriteBackHelper.writeBack(invoice, invoice, true);
                // The flag is set on the passed object only and is not saved here.
                invoice.set("abolishwritebackstatus", "1");
            } catch (Exception e) {
                tx.markRollback();
                LOG.error("作废回写失败", e);
            } finally {
                tx.close();
                ImcDLockHelper.batchUnlock(billLocks);
            }
        }
    }

    /**
     * Handles the void of a red special invoice: it finds the red info, loads its active
     * relations, and picks one of three branches (voiding bill, write-back, or
     * configuration-blocked) to reset the red info and the source bills.
     */
    private static void redInfoValidWriteBack(DynamicObject invoice) {
        if (LOG.isInfoEnabled()) {
            LOG.info(String.format("正在开始红字专票作废回写，发票代码%s，发票号码%s",
                    invoice.getString("invoicecode"),invoice.getString("invoiceno")));
        }
        //查询红字信息表
        DynamicObject redInfo = BusinessDataServiceHelper.loadSingle("sim_red_info",
                String.join(",","status","invoicecode","invoiceno","jqbh",
                        "orderno","infosource","systemsource","billno","batchbelong","infocode"),
                new QFilter("invoicecode", "=", invoice.getString("invoicecode"))
                        .and("invoiceno", "=", invoice.getString("invoiceno"))
                        .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid"))).toArray());
        if (redInfo == null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("根据发票代码：[%s],发票号码：[%s]未找到对应的红字信息表， 不回写", invoice.getString("invoicecode"),
                        invoice.getString("invoiceno")));
            }
            return;
        }

        //红单和源单的关系
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                String.join(",","sbillid","tbillid","isdelete"),
                new QFilter("tbillid", "=", redInfo.getPkValue())
                        .and("isdelete", "!=", "Y").toArray());

        //是否是作废单的回写
        DynamicObject invalidBill = getInvalidBill(invoice);
        // A voiding bill takes priority, and none of the branches below run after it.
        if (invalidBill != null) {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]进行作废单反写", invoice.getString("invoicecode"),
                        invoice.getString("invoiceno")));
            }
            invalidBillWriteBack(invalidBill, redInfo, invoice, relations);
            return;
        }

        //存在关系时将发票信息带回原单
        if(relations.length!=0){
            writeInvoiceCodeAndNo2OriginalBill(invoice,true,false);
        }

        //是否根据配置不回写
        boolean noWriteBack = isNoWriteBack(true, false, invoice,null);
        if (!noWriteBack && relations.length != 0) {
            //获取源单关联的所有红单关系
            DynamicObject[] waitInvoiceIdRelations = BusinessDataServiceHelper.load("sim_bill_inv_relation", "tbillid",
                    new QFilter("sbillid", "in", Stream.of(relations).map(relation -> relation.getLong("sbillid")).toArray())
                            .and("isdelete", "!=", "Y").toArray());
            //去重后的红单id
            Object[] tBillIds = Stream.of(waitInvoiceIdRelations).map(relation -> relation.get("tbillid")).distinct().toArray();
            //如果源单只关联当前红单，直接删除关系并回写源单
            if (tBillIds.length == 1) {
                // A red info with infosource "6" is deleted outright; any other source is reset,
                // its source data is cleared, and it is saved.
                if ("6".equals(redInfo.getString("infosource"))){
                    DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType("sim_red_info"),
                            new Object[]{redInfo.getPkValue()});
                } else{
                    modifyRedInfo(redInfo, true);
                    ImcSaveServiceHelper.save(redInfo);
                }
                deleteRelateAndWritebackBill(relations);
            } else {
                //判断是不是所有的红字发票都作废了
                DynamicObject[] redInfos = isRedInfoAllInvalid(redInfo, tBillIds);
                //所有的都作废了
                if (redInfos.length != 0) {
                    for (DynamicObject info : redInfos) {
                        //原来的红单，还原更改状态，清空原单据编号，业务表和订单
                        if (info.getPkValue().equals(redInfo.getPkValue())) {
                            // The current red info is fully reset, while the sibling red infos
                            // keep their code, number and status and only lose their link to the
                            // source bill.
                            modifyRedInfo(info,true);
                        } else {
                            //还原成与原申请单无关联的红字信息，清空原申请单关联关系
                            clearSystemSource(info);
                        }
                    }
                    ImcSaveServiceHelper.save(redInfos);
                    deleteRelateAndWritebackBill(relations);
                    //还有不作废的发票
                } else {
                    //只更改当前红单的状态
                    modifyRedInfo(redInfo, false);
                    ImcSaveServiceHelper.save(redInfo);
                }
            }
        } else {
            if (LOG.isInfoEnabled()) {
                LOG.info(String.format("发票代码：[%s],发票号码：[%s]根据配置不回写开票申请单或关系表为空", invoice.getString("invoicecode"),
                        invoice.getString("invoiceno")));
            }
            //删除关系
            if(relations.length!=0){
                // Relations are soft-deleted here without rolling back the source bills.
                deleteRelate(relations);
            }
            // When configuration blocks the write-back, the red invoice data on the related source
            // bills is cleared directly; with no relations the id list is empty and nothing is
            // loaded.
            if(noWriteBack){
                //根据配置不回写开票申请单，清除源单的红字发票数据
                modifyRedInfo(redInfo,true);
                List<Long> pkList = Arrays.stream(relations).map(relation -> relation.getLong("sbillid")).distinct().collect(Collectors.toList());
                DynamicObject[] originalBills = loadOriginalBill(pkList, null);
                for (DynamicObject originalBill : originalBills) {
                    BillHelper.clearRedInvoiceData(originalBill);
                }
                ImcSaveServiceHelper.update(originalBills);
            }else {
                modifyRedInfo(redInfo, false);
            }
            ImcSaveServiceHelper.save(redInfo);
        }
    }


    /**
     * 作废单的回写
     */
    private static void invalidBillWriteBack(DynamicObject invalidBill, DynamicObject redInfo
            , DynamicObject invoice, DynamicObject[] relations) {
        //只更改当前红单的状态
        modifyRedInfo(redInfo, false);
        // The red info is saved with its new orderno before the pending-invoice lookup below
        // copies that orderno.
        ImcSaveServiceHelper.save(redInfo);
        //查询同一红字信息下未开具成功的发票
        QFilter qFilter = new QFilter("infocode", "=", redInfo.getString("infocode"))
                .and("issuestatus", "!=", IssueStatusEnum.ok.getCode());
        // Finds an invoice under the same infocode that has not issued successfully and points it
        // at the red info's freshly generated orderno.
        DynamicObject waitInvoice = BusinessDataServiceHelper.loadSingle("sim_vatinvoice", "orderno", qFilter.toArray());
        if (waitInvoice != null) {
            //将红字信息的新单号回写到该发票
            waitInvoice.set("orderno",redInfo.getString("orderno"));
            ImcSaveServiceHelper.update(waitInvoice);
        }
        //将发票信息反写给原单据
        writeInvoiceCodeAndNo2OriginalBill(invoice,true,false);
        // Marks the voiding bill's validstate and confirmstate as "2" before reissuing from it.
        invalidBill.set("validstate", "2");
        invalidBill.set("confirmstate", "2");
        ImcSaveServiceHelper.update(invalidBill);

        //保留重开单据的关系，其余关系标记删除
        qFilter = new QFilter("sbillid", "=", invalidBill.getPkValue())
                .and("relationtype", "=", "1");
        DynamicObject  reOpenBill =
                BusinessDataServiceHelper.loadSingle("sim_bill_relation","tbillid",qFilter.toArray());
        // The reopened bill is the target of the voiding bill's relationtype "1" relation.
        // Relations to it survive and all others are soft-deleted; if no such relation exists the
        // id is 0, so every relation is marked.
        long reOpenBillId =reOpenBill==null ?0L:reOpenBill.getLong("tbillid");
        for (DynamicObject relation : relations) {
            if (relation.getLong("sbillid") != reOpenBillId) {
                relation.set("isdelete","Y");
            }
        }
        ImcSaveServiceHelper.update(relations);

        //重开发票
        HashMap<String, DynamicObject> invalidBillMap = new HashMap<>();
        // A fresh empty map is passed for each call.
        ReOpenInvoiceHelper.issueReOpenInvoice(invalidBill,invoice,invalidBillMap);
    }

    /**
     * 删除红单和源单据关系并回写源单
     * @param relations 发票关系
     */
    private static void deleteRelateAndWritebackBill(DynamicObject[] relations) {
        //删除关系
        deleteRelate(relations);
        //回滚原单
        List<DynamicObject> originalBills = new BillRollbackHelper().originalBillAllRollBack(Stream.of(relations).collect(Collectors.toList()));
        // Bills from the receivables source are saved directly and skip the writebacksave
        // operation.
        if (BotpHelper.isFromAr(originalBills.get(0).getString("systemsource"))) {
            ImcSaveServiceHelper.save(originalBills);
            return;
        }
        try {
            // The writebacksave operation is tried first. If it reports failure or throws, the
            // bills are saved plainly, so the rollback is persisted in either case.
            OperationResult operationResult = OperationServiceHelper.executeOperate("writebacksave"
                    , "sim_original_bill", originalBills.toArray(new DynamicObject[0]), null);
            //如果反写没有成功直接保存原单
            if (!operationResult.isSuccess()) {
                ImcSaveServiceHelper.save(originalBills);
            }
        }catch (Exception e){
            LOG.error("调用苍穹保存操作异常",e);
            ImcSaveServiceHelper.save(originalBills);
        }
    }

    /**
     * 删除红单与源单关系
     * @param relations 关系集合
     */
    private static void deleteRelate(DynamicObject[] relations) {
        // A soft delete: rows get isdelete "Y", which every relation query in this class filters
        // out.
        for (DynamicObject relation : relations) {
            relation.set("isdelete","Y");
        }
        ImcSaveServiceHelper.update(relations);
    }


    /**
     * 判断是不是同一张红字信息开具的所有发票全部作废
     * @param redInfo 红字信息
     * @param tbillId 红字信息id
     * @return 非当前红字信息的发票都作废时返回所有红字信息，否则返回空数组
     */
    private static DynamicObject[] isRedInfoAllInvalid(DynamicObject redInfo, Object[] tbillId) {
        // Loads all red infos in tbillId, including the current one. For example, with R1 current
        // and R2 a sibling, R1 is returned along with R2 only if every R2 invoice has status "6".
        DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", String.join(",","infosource","systemsource",
                        "infocode","status","invoicecode","invoiceno","orderno","billno","batchbelong","jqbh")
                , new QFilter("id", "in", tbillId).toArray());
        boolean isAllInvalid = true;

        // The loop stops at the first sibling with a non-voided invoice. A sibling with no
        // invoices at all counts as voided, because anyMatch on an empty stream is false.
        for (DynamicObject info : redInfos) {
            //当前正在作废的发票跳过
            if(info.getPkValue().equals(redInfo.getPkValue())) {
                continue;
            }
            //查询红字对应的发票信息
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice", "invoicestatus",
                    new QFilter("infocode", "=", info.getString("infocode")).toArray());

            //只要有一个不是6的，那么不是所有的票都作废
            if(Stream.of(invoices).anyMatch(invoice -> !"6".equals(invoice.getString("invoicestatus")))) {
                isAllInvalid = false;
                break;
            }
        }
        // An all-or-nothing result: either every loaded red info comes back or an empty array
        // does.
        return isAllInvalid? redInfos:new DynamicObject[0];
    }

    /**
     * 更改红字信息
     * @param redInfo 红字信息
     * @param isClearSystemSource 是否需要清除原单数据
     */
    private static void modifyRedInfo(DynamicObject redInfo, boolean isClearSystemSource) {
        // Resets the red info to status "3" and blanks its invoice code and number. It also gives
        // it a new orderno from UUID.next, so later invoices issued against it get a different
        // order number.
        redInfo.set("status",  "3");
        redInfo.set("invoicecode","");
        redInfo.set("invoiceno","");
        redInfo.set("orderno", UUID.next());
        if(isClearSystemSource){
            clearSystemSource(redInfo);
        }
    }

    private static void clearSystemSource(DynamicObject redInfo){
        // Sets infosource to "2" and blanks the source bill fields, detaching the red info from
        // its original application bill.
        redInfo.set("infosource","2");
        //清除原申请单数据
        redInfo.set("systemsource","");
        redInfo.set("billno","");
        redInfo.set("batchbelong","");
    }

    /**
     * Uses the same code, number and org filter as redInfoValidWriteBack; it returns null when no
     * red info matches.
     */
    private static DynamicObject findRedInfoForInvalid(DynamicObject invoice) {
        return BusinessDataServiceHelper.loadSingle("sim_red_info",
                String.join(",", "status", "invoicecode", "invoiceno", "jqbh",
                        "orderno", "infosource", "systemsource", "billno", "batchbelong", "infocode"),
                new QFilter("invoicecode", "=", invoice.getString("invoicecode"))
                        .and("invoiceno", "=", invoice.getString("invoiceno"))
                        .and("org", "=", DynamicObjectUtil.getDynamicObjectLongValue(invoice.get("orgid")))
                        .toArray());
    }

    private static Set<Object> collectBillIdsForInvalidRedSpecial(DynamicObject invoice, DynamicObject redInfo) {
        Set<Object> billIds = new HashSet<>();
        // With no red info the set is empty, so no bill locks are taken, although the red
        // write-back still runs and handles the missing record itself.
        if (redInfo == null) return billIds;
        // Distinct source bill ids from active relations; a voiding bill's id is added so it is
        // locked too.
        DynamicObjectCollection results = ImcQueryServiceHelper.queryDistinctCollection(
                "sim_bill_inv_relation", "sbillid",
                new QFilter("tbillid", "=", redInfo.getPkValue()).and("isdelete", "!=", "Y"));
        for (DynamicObject r : results) {
            billIds.add(r.getLong("sbillid"));
        }
        DynamicObject invalidBill = getInvalidBill(invoice);
        if (invalidBill != null) {
            billIds.add(invalidBill.getLong("id"));
        }
        return billIds;
    }

}
