/*
 * Writes an issued invoice, or a red confirmation bill, back to the match bill and to the original
 * bills whose items it was matched against. issueWriteback reads the invoice-match relations and
 * the match-bill relations. If either set is empty it only deletes the invoice's write-back log
 * rows. Otherwise matchtarget picks one of two paths. The manual path scales each original item by
 * the confirm's share of the match bill, or takes the whole remainder on the last invoice. The
 * auto path spreads per-detail sums across the linked items by remaining weight. Both paths
 * collect AR-sourced totals in a map keyed by detail id, then finish through updateBill.
 */
package kd.imc.sim.common.helper.issueinvoice.writeback;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.helper.BotpHelper;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.bdm.common.helper.ImcQueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.PropertieUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;

@SuppressWarnings("unchecked")
public class MatchBillWriteBackHelper extends AbstractIssueInvoiceWriteBackHelper {

    private static final Log LOG = LogFactory.getLog(InvalidInvoiceWriteBackHelper.class);

    /**
     * Match bill fields loaded by both paths: the two cumulative issued totals that each invoice
     * adds to, and the two apply totals they are compared against.
     */
    private static final String matchbill_fields = String.join(",",
            "mainissuedamount", "mainissuedtax", "applytotalamount", "applyamount");

    /**
     * Entry point. invoiceOrRedconfirm's pk is matched against tbillid of sim_match_inv_relation.
     * invoice supplies invoiceamount, totaltax and the pk used for the write-back logs.
     */
    static void issueWriteback(DynamicObject invoice, DynamicObject invoiceOrRedconfirm) {
        DynamicObjectCollection invRelations = QueryServiceHelper.query("sim_match_inv_relation",
                PropertieUtil.getAllPropertiesSplitByComma("sim_match_inv_relation"),
                new QFilter("tbillid", "=", invoiceOrRedconfirm.getPkValue()).toArray());
        if (CollectionUtils.isEmpty(invRelations)) {
            // With no matching relation nothing is written back, and any earlier write-back log
            // rows of this invoice are removed.
            DeleteServiceHelper.delete("sim_writeback_log", new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
            return;
        }
        // Only the first relation's matchtarget is read, so the whole relation set is routed by
        // it; "2" or "3" selects the manual path.
        boolean isManualedInvOrConfirm = "2".equals(invRelations.get(0).getString("matchtarget")) || "3".equals(invRelations.get(0).getString("matchtarget"));
        DynamicObjectCollection billRelations;
        if (isManualedInvOrConfirm) {
            // The manual path joins on match bill ids (sbillid → tbillid), so it takes every
            // original-item relation of the whole match bill. The auto path below joins on match
            // detail ids (sdetailid → tdetailid), so it takes only the matched detail rows.
            List<Object> matchBillIds = invRelations.stream().map(relation -> relation.get("sbillid")).distinct().collect(Collectors.toList());
            billRelations = ImcQueryServiceHelper.queryListByIds("sim_matchbill_relation",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),"tbillid",matchBillIds);
        } else {
            List<Object> matchItemIds = invRelations.stream().map(relation -> relation.get("sdetailid")).distinct().collect(Collectors.toList());
            billRelations = ImcQueryServiceHelper.queryListByIds("sim_matchbill_relation",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_matchbill_relation"),"tdetailid",matchItemIds);
        }
        // Same cleanup as above when the match bill has no links to original bills.
        if (CollectionUtils.isEmpty(billRelations)) {
            DeleteServiceHelper.delete("sim_writeback_log", new QFilter("invoiceid", "=", invoice.getPkValue()).toArray());
            return;
        }

        if (isManualedInvOrConfirm) {
            manualedInvOrConfirmWriteBack(invoice, invoiceOrRedconfirm, invRelations, billRelations);
            return;
        }

        autoMatchWriteBack(invoice, invoiceOrRedconfirm, invRelations, billRelations);
    }

    /**
     * 人工匹配/红字确认单匹配回写：按红字确认单金额占匹配申请总金额的比例回写原始单据明细
     */
    private static void manualedInvOrConfirmWriteBack(DynamicObject invoice, DynamicObject invoiceOrRedconfirm, DynamicObjectCollection invRelations, DynamicObjectCollection billRelations) {
        // Keyed by original detail id (or by the row before it for rowtype "1"). Filled by
        // addArIssuedRelation and handed to updateBillState.
        Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(16);
        List<DynamicObject> writeBackLogList = new ArrayList<>(16);
        // Only the first distinct match bill id is loaded below, so a single match bill drives
        // this path.
        Object[] matchIds = invRelations.stream().map(o -> o.getLong("sbillid")).distinct().toArray();
        if(matchIds.length == 0)
            return;
        DynamicObject matchBill = BusinessDataServiceHelper.loadSingle("sim_match_bill",
                String.join(",", matchbill_fields,"redconfirmpk","confirmissuestatus"),
                new QFilter("id", "=", matchIds[0]).toArray());
        if(matchBill == null)
            return;
        // 1.回写匹配单明细下对应红字确认单的开具状态
        DynamicObjectCollection matchItems = matchBill.getDynamicObjectCollection("sim_original_bill_item");
        for (DynamicObject item : matchItems) {
            DynamicObjectCollection confirmItems = item.getDynamicObjectCollection("confirmsubentryentity");
            for (DynamicObject confirmItem : confirmItems) {
                if (confirmItem.getLong("redconfirmpk") == invoiceOrRedconfirm.getLong("id")) {
                    confirmItem.set("confirmissuestatus", "0");
                }
            }
        }
        // The match bill's issued totals are increased and saved before the red confirm is read.
        // If the confirm is not found at the check below, this save still stands while no original
        // item changes.
        matchBill.set("mainissuedamount", matchBill.getBigDecimal("mainissuedamount").add(invoice.getBigDecimal("invoiceamount")));
        matchBill.set("mainissuedtax", matchBill.getBigDecimal("mainissuedtax").add(invoice.getBigDecimal("totaltax")));
        ImcSaveServiceHelper.save(matchBill);
        // 2.查询原始单据，更新原始单据明细的已开票金额、税额、数量
        DynamicObject[] bills = loadOriginalBill(billRelations.stream().map(relation -> relation.getLong("sbillid")).distinct().toArray(), writeback_fields);
        DynamicObject redConfirm = QueryServiceHelper.queryOne("sim_red_confirm_bill",
                String.join(",","totalamount","invoiceamount","totaltax"),
                new QFilter("id", "=", invoiceOrRedconfirm.getLong("id")).toArray());
        if (redConfirm == null)
            return;

        // Both maps are keyed by original item pk: the key map gives the item and the value map
        // gives its parent bill.
        Pair<Map<Object, DynamicObject>, Map<Object, DynamicObject>> billItemIdAnditemId2BillMap = getBillItemIdAnditemId2BillMap(bills);
        BigDecimal totalAmount = redConfirm.getBigDecimal("totalamount");
        // 判断是否回写最后一张发票
        boolean isLastInvIssued = isManualedLastInvIssuedWriteBack(bills, matchBill, invoice);
        BigDecimal matchBillTotalAmount = matchBill.getBigDecimal("applytotalamount");
        // Share of the match bill covered by this confirm, kept at 8 decimals. Example:
        // totalamount 300 and applytotalamount 1000 give 0.30000000, so an item amount of 250 gets
        // 75.00.
        BigDecimal issueProportion = totalAmount.divide(matchBillTotalAmount, 8, RoundingMode.HALF_UP);
        // Groups original-item relations by match detail id, so each match item below finds the
        // original items behind it.
        Map<Object, List<DynamicObject>> matchItemId2BillItemIdMap = billRelations.stream().collect(Collectors.groupingBy(relation -> relation.get("tdetailid")));
        for (DynamicObject matchItem : matchItems) {
            List<DynamicObject> billItems = matchItemId2BillItemIdMap.get(matchItem.getLong("id"));
            if (billItems == null) {
                continue;
            }
            for (DynamicObject bill2MatchBillRelation : billItems) {
                DynamicObject bill = billItemIdAnditemId2BillMap.getValue().get(bill2MatchBillRelation.getLong("sdetailid"));
                DynamicObject billItem = billItemIdAnditemId2BillMap.getKey().get(bill2MatchBillRelation.getLong("sdetailid"));
                DynamicObject writeBackLog = createWriteBackLog(bill, invoice);
                JSONObject writeJson = new JSONObject();
                writeJson.put("sDetailId", billItem.getLong("id"));
                writeJson.put("desc", "负数匹蓝票回写");
                updateBefore(writeJson, billItem);
                BigDecimal issuedAmount;
                BigDecimal issuedTax;
                BigDecimal issuedNum;
                // Taking amount minus issuedamount makes the item's issued amount land exactly on
                // its amount. Example: amount 100 with 70.01 issued adds 29.99, where 30% would
                // leave a rounding gap.
                if (isLastInvIssued) {
                    // 为最后一张发票时，使用扣减，免去精度偏差
                    issuedAmount = billItem.getBigDecimal("amount").subtract(billItem.getBigDecimal("issuedamount"));
                    issuedTax = billItem.getBigDecimal("tax").subtract(billItem.getBigDecimal("issuedtax"));
                    issuedNum = billItem.getBigDecimal("num").subtract(billItem.getBigDecimal("issuednum"));
                } else {
                    // All three values, quantity included, are rounded to 2 decimals here. The
                    // auto path keeps quantity at 8.
                    issuedAmount = billItem.getBigDecimal("amount").multiply(issueProportion).setScale(2, RoundingMode.HALF_UP);
                    issuedTax = billItem.getBigDecimal("tax").multiply(issueProportion).setScale(2, RoundingMode.HALF_UP);
                    issuedNum = billItem.getBigDecimal("num").multiply(issueProportion).setScale(2, RoundingMode.HALF_UP);
                }
                billItem.set("issuedamount", billItem.getBigDecimal("issuedamount").add(issuedAmount));
                billItem.set("issuedtax", billItem.getBigDecimal("issuedtax").add(issuedTax));
                billItem.set("issuednum", billItem.getBigDecimal("issuednum").add(issuedNum));
                // The tax-inclusive issued total is rebuilt from the new cumulative amount and tax
                // rather than incremented.
                billItem.set("issuedtotaltaxamount", billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));
                updateAfter(writeJson, billItem);
                writeBackLog.set("param", writeJson.toJSONString());
                writeBackLogList.add(writeBackLog);
                // Passes this item's increments to the bill-level issued totals, once per item.
                writeBillIssued(bill, issuedAmount, issuedTax);
                // Only bills whose systemsource BotpHelper.isFromAr accepts feed the AR relation
                // map.
                if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
                    addArIssuedRelation(bill, billItem, arIssuedRelationMap, issuedAmount, issuedTax, issuedNum);
                }
            }
        }
        // Runs once, after every item of every bill has been updated, with the confirm's totals.
        updateNegativeBillDiff(bills, redConfirm);
        updateBill(arIssuedRelationMap, writeBackLogList, bills, invoice);
    }

    /**
     * 自动匹配 回写
     *
     * @param invoice            发票
     * @param invoiceOrRedconfirm 发票或红票
     * @param invRelations       发票和关系
     * @param billRelations      账单和关系
     */

    private static void autoMatchWriteBack(DynamicObject invoice, DynamicObject invoiceOrRedconfirm, DynamicObjectCollection invRelations, DynamicObjectCollection billRelations) {
        Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap = new HashMap<>(16);
        // 回写日志
        List<DynamicObject> writeBackLogList = new ArrayList<>(16);

        // Invoice relations grouped by tdetailid, which is looked up with each red confirm item's
        // pk below.
        Map<Object, List<DynamicObject>> relationMap = invRelations.stream().collect(Collectors.groupingBy(relation -> relation.get("tdetailid")));
        // 匹配明细id -> 金额、税额、数量
        Map<Object, Triple<BigDecimal, BigDecimal, BigDecimal>> matchBillAmountMap = new HashMap<>(invRelations.size());
        DynamicObjectCollection redConfirmItems = invoiceOrRedconfirm.getDynamicObjectCollection("items");
        for (DynamicObject redConfirmItem : redConfirmItems) {
            List<DynamicObject> relations = relationMap.get(redConfirmItem.getPkValue());
            if (CollectionUtils.isEmpty(relations)) {
                continue;
            }
            for (DynamicObject relation : relations) {
                // Sums amount, tax and num per match detail (sdetailid) across all confirm items
                // linked to it. Example: two relations to detail 7 with amounts 50 and 30 give a
                // left value of 80.
                Triple<BigDecimal, BigDecimal, BigDecimal> amountTriple = matchBillAmountMap.computeIfAbsent(relation.getLong("sdetailid"), k -> Triple.of(BigDecimal.ZERO,BigDecimal.ZERO, BigDecimal.ZERO));
                Triple<BigDecimal, BigDecimal, BigDecimal> newTriple = Triple.of(amountTriple.getLeft().add(relation.getBigDecimal("amount")),
                        amountTriple.getMiddle().add(relation.getBigDecimal("tax")),
                        amountTriple.getRight().add(relation.getBigDecimal("num")));
                matchBillAmountMap.put(relation.getLong("sdetailid"), newTriple);
            }
        }
        // Loads only the original bills behind match details that received a sum.
        Object[] pkArr = billRelations.stream().filter(relation -> matchBillAmountMap.containsKey(relation.get("tdetailid")))
                .map(relation -> relation.get("sbillid")).distinct().toArray();
        DynamicObject[] bills = loadOriginalBill(pkArr, writeback_fields);

        Pair<Map<Object, DynamicObject>, Map<Object, DynamicObject>> billItemIdAnditemId2BillMap = getBillItemIdAnditemId2BillMap(bills);
        // Original-item relations for the same match details, grouped by match detail id for the
        // loop below.
        Map<Object, List<DynamicObject>> matchItemId2BillItemIdMap = billRelations
                .stream().filter(relation -> matchBillAmountMap.containsKey(relation.get("tdetailid")))
                .collect(Collectors.groupingBy(relation -> relation.get("tdetailid")));
        Set<Map.Entry<Object, Triple<BigDecimal, BigDecimal, BigDecimal>>> entries = matchBillAmountMap.entrySet();
        for (Map.Entry<Object, Triple<BigDecimal, BigDecimal, BigDecimal>> entry : entries) {
            Triple<BigDecimal, BigDecimal, BigDecimal> issueTriple = entry.getValue();
            if(issueTriple.getLeft().compareTo(BigDecimal.ZERO) == 0 && issueTriple.getMiddle().compareTo(BigDecimal.ZERO) == 0 && issueTriple.getRight().compareTo(BigDecimal.ZERO) == 0){
                continue; //金额、税额、数量均为0时不回写
            }
            List<DynamicObject> relations = matchItemId2BillItemIdMap.get(entry.getKey());
            if (relations == null || relations.isEmpty()) {
                continue;
            }
            // 计算关联原始单据明细的总剩余金额/税额/数量，用于按比例分配本次开票金额
            // 剩余值按 amount - issuedamount 计算
            BigDecimal totalRemainAmount = BigDecimal.ZERO;
            BigDecimal totalRemainTax = BigDecimal.ZERO;
            BigDecimal totalRemainNum = BigDecimal.ZERO;
            // Rows whose original item is not loaded add no weight. Example of the abs: remains 60
            // and -20 sum to 80, not 40.
            for (DynamicObject rel : relations) {
                DynamicObject bi = billItemIdAnditemId2BillMap.getKey().get(rel.get("sdetailid"));
                if (bi == null) continue;
                // 取 abs 防止负数互相抵消导致总权值压至 0
                totalRemainAmount = totalRemainAmount.add(bi.getBigDecimal("amount").subtract(bi.getBigDecimal("issuedamount")).abs());
                totalRemainTax = totalRemainTax.add(bi.getBigDecimal("tax").subtract(bi.getBigDecimal("issuedtax")).abs());
                totalRemainNum = totalRemainNum.add(bi.getBigDecimal("num").subtract(bi.getBigDecimal("issuednum")).abs());
            }
            // 全零回退：若某维度总权值为 0，
            // 则用各行原始 |金额/税额/数量| 替代剩余值，按原始值比例分配
            boolean amountFallback = totalRemainAmount.compareTo(BigDecimal.ZERO) == 0;
            boolean taxFallback = totalRemainTax.compareTo(BigDecimal.ZERO) == 0;
            boolean numFallback = totalRemainNum.compareTo(BigDecimal.ZERO) == 0;
            if (amountFallback || taxFallback || numFallback) {
                for (DynamicObject rel : relations) {
                    DynamicObject bi = billItemIdAnditemId2BillMap.getKey().get(rel.get("sdetailid"));
                    if (bi == null) continue;
                    if (amountFallback) {
                        totalRemainAmount = totalRemainAmount.add(bi.getBigDecimal("amount").abs());
                    }
                    if (taxFallback) {
                        totalRemainTax = totalRemainTax.add(bi.getBigDecimal("tax").abs());
                    }
                    if (numFallback) {
                        totalRemainNum = totalRemainNum.add(bi.getBigDecimal("num").abs());
                    }
                }
            }

            // 按权重分配，最后一行取剩余差额
            BigDecimal accAmount = BigDecimal.ZERO, accTax = BigDecimal.ZERO, accNum = BigDecimal.ZERO;
            // Non-last rows get a rounded weighted share and add it to the accumulators. The last
            // row gets total minus accumulated, so the shares sum exactly to the triple. Example:
            // 100.00 over three equal weights gives 33.33, 33.33 and 33.34.
            for (int i = 0; i < relations.size(); i++) {
                DynamicObject relation = relations.get(i);
                DynamicObject billItem = billItemIdAnditemId2BillMap.getKey().get(relation.get("sdetailid"));
                if (billItem == null) continue;
                DynamicObject bill = billItemIdAnditemId2BillMap.getValue().get(billItem.getPkValue());

                boolean isLast = (i == relations.size() - 1);
                BigDecimal allocAmount, allocTax, allocNum;
                if (isLast) {
                    allocAmount = issueTriple.getLeft().subtract(accAmount);
                    allocTax = issueTriple.getMiddle().subtract(accTax);
                    allocNum = issueTriple.getRight().subtract(accNum);
                } else {
                    // 权值基准为剩余值 (amount - issuedamount)，
                    // 全零回退时用原始金额/税额/数量替代
                    BigDecimal wA = (amountFallback ? billItem.getBigDecimal("amount") : billItem.getBigDecimal("amount").subtract(billItem.getBigDecimal("issuedamount"))).abs();
                    BigDecimal wT = (taxFallback ? billItem.getBigDecimal("tax") : billItem.getBigDecimal("tax").subtract(billItem.getBigDecimal("issuedtax"))).abs();
                    BigDecimal wN = (numFallback ? billItem.getBigDecimal("num") : billItem.getBigDecimal("num").subtract(billItem.getBigDecimal("issuednum"))).abs();
                    allocAmount = allocByWeight(issueTriple.getLeft(), wA, totalRemainAmount, 2);
                    allocTax = allocByWeight(issueTriple.getMiddle(), wT, totalRemainTax, 2);
                    // Quantity is split at 8 decimals, amount and tax at 2.
                    allocNum = allocByWeight(issueTriple.getRight(), wN, totalRemainNum, 8);
                    accAmount = accAmount.add(allocAmount);
                    accTax = accTax.add(allocTax);
                    accNum = accNum.add(allocNum);
                }

                // 分配结果全为0时不回写
                if (allocAmount.compareTo(BigDecimal.ZERO) != 0 || allocTax.compareTo(BigDecimal.ZERO) != 0 || allocNum.compareTo(BigDecimal.ZERO) != 0) {
                    DynamicObject writeBackLog = createWriteBackLog(bill, invoice);
                    JSONObject writeJson = new JSONObject();
                    // The logged detail id is taken from the relation, which is the same pk the
                    // item was looked up by.
                    writeJson.put("sDetailId", relation.getLong("sdetailid"));
                    writeJson.put("desc", "负数匹蓝票回写");
                    updateBefore(writeJson, billItem);
                    billItem.set("issuedamount", billItem.getBigDecimal("issuedamount").add(allocAmount));
                    billItem.set("issuedtax", billItem.getBigDecimal("issuedtax").add(allocTax));
                    billItem.set("issuednum", billItem.getBigDecimal("issuednum").add(allocNum));
                    billItem.set("issuedtotaltaxamount", billItem.getBigDecimal("issuedamount").add(billItem.getBigDecimal("issuedtax")));
                    updateAfter(writeJson, billItem);

                    if (BotpHelper.isFromAr(bill.getString("systemsource"))) {
                        addArIssuedRelation(bill, billItem, arIssuedRelationMap, allocAmount, allocTax, allocNum);
                    }
                    writeBackLog.set("param", writeJson.toJSONString());
                    writeBackLogList.add(writeBackLog);
                    writeBillIssued(bill, allocAmount, allocTax);
                }
            }
        }
        // 主单据回写
        DynamicObject matchBill = BusinessDataServiceHelper.loadSingle("sim_match_bill", matchbill_fields, new QFilter("id", "in", invRelations.stream().map(relation -> relation.get("sbillid")).distinct().toArray()).toArray());
        matchBill.set("mainissuedamount", matchBill.getBigDecimal("mainissuedamount").add(invoice.getBigDecimal("invoiceamount")));
        matchBill.set("mainissuedtax", matchBill.getBigDecimal("mainissuedtax").add(invoice.getBigDecimal("totaltax")));
        ImcSaveServiceHelper.update(matchBill);
        // Stays empty unless the closing branch below runs, so the final save then writes nothing.
        DynamicObject[] closedBills = new DynamicObject[0];
        // 申请金额已全部开具时，关闭原始单据并更新原始单据主子表字段（金额、税额、含税总价、数量）
        if (matchBill.getBigDecimal("applyamount").compareTo(matchBill.getBigDecimal("mainissuedamount")) == 0) {
            // Loads every original bill linked to the match bill again, including bills that
            // received no share above, with the fields needed to mark them fully issued.
            DynamicObject[] originalBills = BusinessDataServiceHelper.load("sim_original_bill",
                    String.join(",","mainissuedamount", "mainissuedtax", "surplusamount", "surplustax", "validstate",
                    "invoiceamount", "totaltax", "amount", "tax", "taxamount", "num", "issuedamount", "issuedtax",
                    "issuedtotaltaxamount", "issuednum"),new QFilter("id", "in",
                            billRelations.stream().map(relation -> relation.get("sbillid")).distinct().toArray()).toArray());
            BigDecimal billTotalAmount = Arrays.stream(originalBills).map(bill -> bill.getBigDecimal("invoiceamount")).reduce(BigDecimal.ZERO, BigDecimal::add);
            if (billTotalAmount.compareTo(matchBill.getBigDecimal("mainissuedamount")) == 0) {
                closedBills = originalBills;
                for (DynamicObject bill : originalBills) {
                    bill.set("mainissuedamount", bill.getBigDecimal("invoiceamount"));
                    bill.set("mainissuedtax", bill.getBigDecimal("totaltax"));
                    bill.set("surplusamount", BigDecimal.ZERO);
                    bill.set("surplustax", BigDecimal.ZERO);
                    // Each closed bill gets validstate "2" and zero surplus amount and tax.
                    bill.set("validstate", "2");
                    DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
                    for (DynamicObject item : items) {
                        item.set("issuedamount", item.getBigDecimal("amount"));
                        item.set("issuedtax", item.getBigDecimal("tax"));
                        // The issued tax-inclusive total is copied from taxamount here, not
                        // recomputed as amount plus tax.
                        item.set("issuedtotaltaxamount", item.getBigDecimal("taxamount"));
                        item.set("issuednum", item.getBigDecimal("num"));
                    }
                }
            }
        }

        updateBill(arIssuedRelationMap, writeBackLogList, bills, invoice);
        // the closed bills are saved after the bills above, so their closing values stay
        ImcSaveServiceHelper.save(closedBills);
    }

    /**
     * 按权重分配金额
     *
     * @param total 总额
     * @param weight 权重
     * @param totalWeight 总权重
     * @param scale 精度
     * @return 分配后的金额
     */
    private static BigDecimal allocByWeight(BigDecimal total, BigDecimal weight, BigDecimal totalWeight, int scale) {
        // A zero total weight yields zero instead of a division error. Example: total 100, weight
        // 30, totalWeight 80 gives 37.50 at scale 2.
        if (totalWeight.compareTo(BigDecimal.ZERO) == 0) return BigDecimal.ZERO;
        return total.multiply(weight).divide(totalWeight, scale, RoundingMode.HALF_UP);
    }

    /***
     * 获取明细映射 <br/> key: itemPk -> item, value: itemPk -> bill
     * @param bills 原始单据
     * @return Pair<Map<Object, DynamicObject>, Map<Object, DynamicObject>>
     */

    private static Pair<Map<Object, DynamicObject>, Map<Object, DynamicObject>> getBillItemIdAnditemId2BillMap(DynamicObject[] bills) {
        // Items are indexed across all bills by pk; a pk seen again would replace the earlier
        // entry in both maps.
        Map<Object, DynamicObject> billItemIdMaps = new HashMap<>(bills.length);
        Map<Object, DynamicObject> itemId2Bill = new HashMap<>(bills.length);
        for (DynamicObject bill : bills) {
            DynamicObjectCollection billItems = bill.getDynamicObjectCollection("sim_original_bill_item");
            for (DynamicObject billItem : billItems) {
                billItemIdMaps.put(billItem.getPkValue(), billItem);
                itemId2Bill.put(billItem.getPkValue(), bill);
            }
        }
        return Pair.of(billItemIdMaps, itemId2Bill);
    }

    private static void updateBill(Map<Long, ArBillRelationExtensionDTO> arIssuedRelationMap, List<DynamicObject> writeBackLogList, DynamicObject[] bills, DynamicObject invoice) {
        // Logs are saved in a separate new transaction. A failure there is only logged, and
        // updateBillState below still runs.
        try (TXHandle tx = TX.requiresNew()) {
            ImcSaveServiceHelper.save(writeBackLogList);
        } catch (Exception e) {
            LOG.error("保存开票回写数据失败" + e.getMessage(), e);
        }
        updateBillState(bills, invoice, false, false, arIssuedRelationMap);
    }

    /**
     * 判断人工匹配下本次是否为最后一张发票回写
     *
     * @param bills
     * @param matchBill
     * @param invoice
     * @return boolean
     */
    public static boolean isManualedLastInvIssuedWriteBack(DynamicObject[] bills, DynamicObject matchBill, DynamicObject invoice) {
        // 几个判定条件
        // 所有回写的单据总金额 等于 匹蓝票申请总金额
        // 所有回写的单据总金额 与 已开票金额加本次发票金额 之差不超过 1
        // 匹蓝票所有的红字确认单总金额 等于 匹蓝票申请总金额
        // 匹蓝票其他红字确认单都已开票

//        通过开关控制逻辑是否启用
        if ("no".equals(ImcConfigUtil.getValue("isManualedLastInvIssuedWriteBack", "isManualedLastInvIssuedWriteBack"))) {
            return false;
        }
        BigDecimal billTotalAmount = BigDecimal.ZERO;
        BigDecimal billIssuedTotalAmount = BigDecimal.ZERO;
        for (DynamicObject bill : bills) {
            // Bill totals use totalamount. The issued side adds mainissuedamount and
            // mainissuedtax, giving a tax-inclusive figure to compare with the invoice's
            // totalamount.
            billTotalAmount = billTotalAmount.add(bill.getBigDecimal("totalamount"));
            billIssuedTotalAmount = billIssuedTotalAmount.add(bill.getBigDecimal("mainissuedamount")).add(bill.getBigDecimal("mainissuedtax"));
        }
        BigDecimal matchBillTotalAmount = matchBill.getBigDecimal("applytotalamount");
        // The match bill's applytotalamount must equal the linked bills' total exactly.
        if (matchBillTotalAmount.compareTo(billTotalAmount) != 0) {
            LOG.info("matchBillTotalAmountNotEqualsAllRelateBillsTotalAmount");
            return false;
        }
        // Up to 1 of difference is allowed. Example: bills 1000, issued 700, invoice totalamount
        // 299.50 give a difference of 0.50, which passes.
        BigDecimal differ = billTotalAmount.subtract(billIssuedTotalAmount.add(invoice.getBigDecimal("totalamount"))).abs();
        if (differ.compareTo(BigDecimal.ONE) > 0) {
            LOG.info("billIssuedTotalAmountAddInvoiceTotalAmountNotEqualsBillTotalAmount");
            return false;
        }

        // Collects the tbillid values of the match bill's invoice relations, i.e. the red confirms
        // matched to this match bill.
        DynamicObjectCollection matchBillInvRelations = ImcQueryServiceHelper.queryDistinctCollection(
                "sim_match_inv_relation", "tbillid", "sbillid", Collections.singletonList(matchBill.getPkValue()));
        List<Long> redConfirmPks = matchBillInvRelations.stream().map(o -> o.getLong("tbillid")).distinct().collect(Collectors.toList());
        DynamicObjectCollection redConfirms = ImcQueryServiceHelper.queryListByIds(
                "sim_red_confirm_bill", String.join(",","totalamount","number","issuestatus"), redConfirmPks);
        if (CollectionUtils.isEmpty(redConfirms)) {
            LOG.info("noRedConfirms");
            return false;
        }
        BigDecimal redConfirmsTotalAmount = BigDecimal.ZERO;
        // The current confirm is recognised by a number equal to the invoice's infocode, and blank
        // numbers are skipped. Any other confirm must have issuestatus "0", the value this class
        // writes to confirmissuestatus on issuance.
        String redConfirmBillNumber = invoice.getString("infocode");
        for (DynamicObject redConfirm : redConfirms) {
            redConfirmsTotalAmount = redConfirmsTotalAmount.add(redConfirm.getBigDecimal("totalamount"));
            String number = redConfirm.getString("number");
            if (StringUtils.isNotBlank(number) && !number.equals(redConfirmBillNumber) && !"0".equals(redConfirm.getString("issuestatus"))) {
                LOG.info("otherRedConfirmNotIssued");
                return false;
            }
        }

        // All checks passed; last, the match bill's confirms together must add up to the apply
        // total.
        return redConfirmsTotalAmount.compareTo(matchBillTotalAmount) == 0;
    }

    /**
     * 汇总回写到应收来源单据的开票金额、税额、数量
     *
     * @param bill
     * @param billItem
     * @param map
     * @param amount
     * @param tax
     * @param num
     */
    private static void addArIssuedRelation(DynamicObject bill, DynamicObject billItem, Map<Long, ArBillRelationExtensionDTO> map, BigDecimal amount, BigDecimal tax, BigDecimal num) {
        String closeStatus = bill.getString("closestatus");
        // closestatus "1" marks the bill closed in the DTO.
        boolean isClosed = "1".equals(closeStatus);
        String rowType = billItem.getString("rowtype");
        DynamicObjectCollection items = bill.getDynamicObjectCollection("sim_original_bill_item");
        DynamicObject lastRow = null;
        // Finds the row just before billItem. The first row (i == 0) never gets one.
        for (int i = 0; i < items.size(); i++) {
            DynamicObject currentItem = items.get(i);
            if (billItem.getPkValue() == currentItem.getPkValue() && i != 0) {
                lastRow = items.get(i - 1);
                break;
            }
        }
        Long sDetailPk = billItem.getLong("id");
        // A rowtype "1" row that has a previous row books its amounts onto that previous row's id,
        // and the DTO is flagged as a deducted row.
        if ("1".equals(rowType) && null != lastRow) {
            sDetailPk = lastRow.getLong("id");
        }
        // 当前明细行
        ArBillRelationExtensionDTO arBillRelation = map.get(sDetailPk);
        if (null == arBillRelation) {
            arBillRelation = new ArBillRelationExtensionDTO();
            map.put(sDetailPk, arBillRelation);
            if ("1".equals(rowType) && null != lastRow) {
                arBillRelation.setDeducatedRow(true);
            }
            arBillRelation.setsDetailId(sDetailPk);
        }
        // The bill id is set on every call. Amount, tax and num accumulate across calls for the
        // same detail id within one write-back.
        arBillRelation.setsBillId(bill.getLong("id"));
        arBillRelation.setAmount(arBillRelation.getAmount().add(amount));
        arBillRelation.setTax(arBillRelation.getTax().add(tax));

//      换算为汇率转换前的数量
        BigDecimal beforeRateNum = BotpHelper.getNumBeforeNumRate(num, billItem);
        arBillRelation.setNum(arBillRelation.getNum().add(beforeRateNum));

        arBillRelation.setClosed(isClosed);
        // Closed and from flags are overwritten on each call with the current bill's values.
        arBillRelation.setFrom(CurrencyHelper.isFrom(bill.getDynamicObject("fromcurr")));
    }
}
