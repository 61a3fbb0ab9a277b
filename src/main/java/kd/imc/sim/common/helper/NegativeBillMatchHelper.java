/*
 * Keeps match bills in step with the negative applications or red confirmation bills that are
 * linked to them, and recomputes match bill totals. The relation entity sim_match_inv_relation
 * links each target bill id (tbillid) to a match bill id (sbillid) and a sub-detail row id, and
 * both instance methods use it to go from target bills to match bills. writeInfoCode2MatchBill
 * stamps each target's code on the linked detail rows. For red confirmations it then lets
 * checkItemNum even out small quantity differences, and it saves every loaded match bill.
 * changePushStatus and setTaxDeviation are static and only change the match bill passed in memory,
 * leaving saving to the caller.
 */
package kd.imc.sim.common.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.helper.ImcQueryServiceHelper;
import kd.imc.bdm.common.helper.ImcSaveServiceHelper;
import kd.imc.sim.common.constant.table.MatchBillConstant;

import org.apache.commons.collections.CollectionUtils;

public class NegativeBillMatchHelper {

    /**
     * 通过目标单据Id，获取匹配单
     *
     * @param pks 目标单据Ids
     * @return 匹配单数据
     */
    public DynamicObject[] getMatchBillByTBillId(List<Object> pks) {
        //根据目标单据Id，从关系表中获取其对应的匹配单Id
        DynamicObjectCollection relations = ImcQueryServiceHelper.queryDistinctCollection("sim_match_inv_relation", "sbillid", "tbillid", pks);
        // 获取匹配单数据
        return BusinessDataServiceHelper.load(
                relations.stream().map((relation) -> relation.get("sbillid")).toArray(),
                EntityMetadataCache.getDataEntityType("sim_match_bill"));
    }

    /**
     * 更新匹配单明细，填入红字信息表编号或红字确认单编号
     *
     * @param redInfoOrRedConfirms 负数申请单或红字确认单
     */
    public DynamicObject[] writeInfoCode2MatchBill(List<DynamicObject> redInfoOrRedConfirms) {
        // Null or empty input returns an empty array before any query or save.
        if (null == redInfoOrRedConfirms || redInfoOrRedConfirms.size() == 0) {
            return new DynamicObject[0];
        }

        // 是否红字确认单
        boolean isRedconfirm = "sim_red_confirm_bill".equals(redInfoOrRedConfirms.get(0).getDataEntityType().getName());

        // 按来源筛选的负数申请单
        final List<DynamicObject> redInfoOrRedConfirmList = redInfoOrRedConfirms.stream()
                .filter(redInfoOrRedConfirm1 -> {
                    // Red confirmation bills qualify when source is 10 or 5; negative applications
                    // qualify only when infosource is 10. The type flag is taken from the first
                    // element alone, so every element is filtered by that one rule.
                    if (isRedconfirm) {
                        return "10".equals(redInfoOrRedConfirm1.getString("source")) || "5".equals(redInfoOrRedConfirm1.getString("source"));
                    }
                    return "10".equals(redInfoOrRedConfirm1.getString("infosource"));
                })
                .collect(Collectors.toList());
        if (redInfoOrRedConfirms.size() == 0) {
            return new DynamicObject[0];
        }

        // Reads every relation row whose tbillid is one of the kept bills, with its match bill id
        // and sub-detail row id.
        DynamicObjectCollection relations = ImcQueryServiceHelper.queryListByIds(
                "sim_match_inv_relation",
                String.join(",", "sbillid", "tbillid", "ssubdetailid"),
                "tbillid",
                redInfoOrRedConfirmList.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));

        // 负数申请单id与匹配详情单id的对应map
        Map<Object, Set<Object>> tBillId2SBillIdMap = new HashMap<>(relations.size());
        // 负数申请单id与原扫描发票明细id的对应map
        Map<Object, Set<Object>> tBillId2SSubDetailIdMap = new HashMap<>(relations.size());
        // Groups the relations per target bill. The sets drop duplicate ids, so a match bill
        // linked to one target more than once is processed once for that target.
        for (DynamicObject relation : relations) {
            Set<Object> sBillIdSet = tBillId2SBillIdMap.computeIfAbsent(relation.get("tbillid"), k -> new HashSet<>());
            sBillIdSet.add(relation.get("sbillid"));

            Set<Object> sSubDetailIdSet = tBillId2SSubDetailIdMap.computeIfAbsent(relation.get("tbillid"), k -> new HashSet<>());
            sSubDetailIdSet.add(relation.get("ssubdetailid"));
        }

        // Each match bill is loaded once even when several targets share it, so edits from
        // different targets land on the same object and go out in the single save at the end.
        Map<Object, DynamicObject> matchBillMap =  BusinessDataServiceHelper.loadFromCache(
                relations.stream().map(relation -> relation.get("sbillid")).distinct().toArray(),
                "sim_match_bill");
        for (DynamicObject redInfoOrRedConfirm : redInfoOrRedConfirmList) {
            Set<Object> sBillIds = tBillId2SBillIdMap.get(redInfoOrRedConfirm.getPkValue());
            // A target with no relation rows changes no match bill.
            if (sBillIds == null) {
                continue;
            }
            Set<Object> sSubDetailIdSet = tBillId2SSubDetailIdMap.get(redInfoOrRedConfirm.getPkValue());
            // With no sub-detail ids an empty set is used, so non-manual rows get no code but
            // their quantities are still summed and checked.
            if (sSubDetailIdSet == null) {
                sSubDetailIdSet = new HashSet<>(1);
            }

            for (Object sBillId : sBillIds) {
                DynamicObject matchBill = matchBillMap.get(sBillId);
                if (matchBill == null) {
                    continue;
                }

                // 是否人工证明/会商作废
                boolean isManually = "3".equals(matchBill.getString("matchtarget")) || "2".equals(matchBill.getString("matchtarget"));

                DynamicObjectCollection items = matchBill.getDynamicObjectCollection("sim_original_bill_item");
                // 蓝票明细id与负数明细数量的对应map，用于后续计算差额
                Map<Object, BigDecimal> subItemNumMap = Maps.newHashMapWithExpectedSize(0);
                // 所有匹配明细行，用于后续计算差额
                List<DynamicObject> oriItemList = Lists.newArrayListWithCapacity(0);
                for (DynamicObject item : items) {
                    DynamicObjectCollection oriItems = item.getDynamicObjectCollection("subentryentity");
                    for (DynamicObject oriItem : oriItems) {
                        // For matchtarget 3 or 2 every sub row gets the code whatever the
                        // relation's sub-detail ids are, and no rows are collected for the
                        // quantity check.
                        if (isManually) {
                            // Red confirmation bills supply their number field; negative
                            // applications supply their infocode field.
                            oriItem.set("infocode", redInfoOrRedConfirm.get(isRedconfirm ? "number" : "infocode"));
                            continue;
                        }

                        Object oriItemId = oriItem.get("oriitemid");
                        // Sums oriitemnum per original item id across all detail rows of this
                        // match bill; rows of -1 and -1.9995 for one item give -2.9995.
                        if(subItemNumMap.containsKey(oriItemId)){
                            subItemNumMap.put(oriItemId, subItemNumMap.get(oriItemId).add(oriItem.getBigDecimal("oriitemnum")));
                        }else{
                            subItemNumMap.put(oriItemId, oriItem.getBigDecimal("oriitemnum"));
                        }

                        // Only rows named by this target's relations get its code; other rows keep
                        // the code they already had.
                        if (sSubDetailIdSet.contains(oriItem.getPkValue())) {
                            oriItem.set("infocode", redInfoOrRedConfirm.get(isRedconfirm ? "number" : "infocode"));
                        }
                        oriItemList.add(oriItem);
                    }
                }

                // 校验差额
                if(!isManually) {
                    // Runs once per match bill after all its rows are summed, and may change
                    // oriitemnum on collected rows before the final save.
                    checkItemNum(isRedconfirm, redInfoOrRedConfirm, subItemNumMap, oriItemList);
                }
            }
        }
        // 一并更新匹配数据
        ImcSaveServiceHelper.save(matchBillMap.values().toArray(new DynamicObject[0]));
        // Returns every loaded match bill, including those that no target changed.
        return matchBillMap.values().toArray(new DynamicObject[0]);
    }

    /**
     * 红字确认时，若红字确认单数量与匹配明细数量的差额在0.001内，则进行抹平
     * @param redConfirm 红字确认单
     * @param subItemNumMap 蓝票明细id与负数明细数量的对应map
     * @param oriItems 原匹配明细行
     */
    private void checkItemNum(boolean isRedConfirm, DynamicObject redConfirm, Map<Object, BigDecimal> subItemNumMap, List<DynamicObject> oriItems) {
        // Only red confirmation bills are evened out; negative applications, and calls with
        // nothing summed or collected, return here unchanged.
        if (!isRedConfirm || redConfirm == null || subItemNumMap.isEmpty() || CollectionUtils.isEmpty(oriItems)) {
            return;
        }

        Map<Object, BigDecimal> redNumMap = Maps.newHashMapWithExpectedSize(0);
        DynamicObjectCollection items = redConfirm.getDynamicObjectCollection("items");
        if (!CollectionUtils.isEmpty(items)) {
            for (DynamicObject item : items) {
                // Keys red quantities by original invoice item id; if two items share an id, the
                // later item's quantity wins.
                redNumMap.put(item.get("originalinvoiceitemid"), item.getBigDecimal("num"));
            }
        }

        for (Map.Entry<Object, BigDecimal> e : subItemNumMap.entrySet()) {
            Object oriItemId = e.getKey();
            BigDecimal subNum = e.getValue();
            BigDecimal redNum = redNumMap.get(oriItemId);
            // Original items that the red confirmation does not list are left as they are.
            if (redNum == null) {
                continue;
            }

            // Compares magnitudes. With red num -3 and a summed quantity of -2.9995, diff is
            // 0.0005, and the first row with that original item id moves by it in the sum's sign
            // (-2 becomes -2.0005), so the rows sum to -3. A diff of zero, or of 0.001 or more,
            // leaves the rows unchanged.
            BigDecimal diff = redNum.abs().subtract(subNum.abs());
            // 两者存在差额，但在0.001的误差，属于误差范围，需 +- diff 差额
            if (diff.compareTo(BigDecimal.ZERO) != 0 && diff.abs().compareTo(new BigDecimal("0.001")) < 0) {
                for (DynamicObject oriItem : oriItems) {
                    // Only the first row in oriItems with this original item id takes the whole
                    // difference.
                    if (oriItem.get("oriitemid").equals(oriItemId)) {
                        oriItem.set("oriitemnum", oriItem.getBigDecimal("oriitemnum").add(subNum.signum() < 0 ? diff.negate() : diff));
                        break;
                    }
                }
            }
        }
    }

    /**
     * 蓝票下推负数申请后，调整匹配单下推状态、金额、数量
     *
     * @param matchBill 匹配单
     */
    public static void changePushStatus(DynamicObject matchBill) {
        BigDecimal pushAmount = BigDecimal.ZERO, pushTax = BigDecimal.ZERO, matchAmount = BigDecimal.ZERO, matchTax = BigDecimal.ZERO;
        Set<String> pushInvoiceNum = new HashSet<>(16), matchInvoiceNum = new HashSet<>(16);
        Set<String> statusSet = new HashSet<>(2);
        // 是否为人工证明/会商
        boolean isConfirm = "1".equals(matchBill.getString("matchtarget"))
                || "2".equals(matchBill.getString("matchtarget"));
        // Only items whose match status is success or partial success add to the totals and the
        // status set below.
        DynamicObjectCollection items = matchBill.getDynamicObjectCollection("sim_original_bill_item");
        for (DynamicObject item : items) {
            if (!MatchBillConstant.MatchStatusEnum.MATCH_SUCCESS.getCode().equals(item.getString("itemmatchstatus"))
                    && !MatchBillConstant.MatchStatusEnum.MATCH_PART_SUCCESS.getCode().equals(item.getString("itemmatchstatus"))) {
                continue;
            }

            // For matchtarget 1 or 2, absolute tax and amount are summed from the confirm sub rows
            // and distinct confirm info codes are collected, and no sub-row push status is read.
            if (isConfirm) {
                DynamicObjectCollection confirmEntities = item.getDynamicObjectCollection("confirmsubentryentity");
                for (DynamicObject confirmEntity : confirmEntities) {
                    pushTax = pushTax.add(confirmEntity.getBigDecimal("confirmoriitemtax").abs());
                    pushAmount = pushAmount.add(confirmEntity.getBigDecimal("confirmoriitemamount").abs());
                    pushInvoiceNum.add(confirmEntity.getString("confirminfocode"));
                }
                continue;
            }

            DynamicObjectCollection oriItems = item.getDynamicObjectCollection("subentryentity");
            for (DynamicObject oriItem : oriItems) {
                // Collects each distinct sub-row push status; the header status is derived from
                // this set below.
                statusSet.add(oriItem.getString("pushstatus"));
                if ("1".equals(oriItem.getString("pushstatus"))) {
                    // 已下推
                    pushTax = pushTax.add(oriItem.getBigDecimal("oriitemtax"));
                    pushAmount = pushAmount.add(oriItem.getBigDecimal("oriitemamount"));
                    // Pushed invoices are counted by distinct oriinvoiceid, so several rows of one
                    // invoice count once.
                    pushInvoiceNum.add(oriItem.getString("oriinvoiceid"));
                }

                // Match totals take pushed and unpushed rows alike.
                matchAmount = matchAmount.add(oriItem.getBigDecimal("oriitemamount"));
                matchTax = matchTax.add(oriItem.getBigDecimal("oriitemtax"));
                // 已下推、未下推更新同样的发票数量
                matchInvoiceNum.add(oriItem.getString("oriinvoiceid"));
            }
        }
        // Confirm-type bills get zero push amounts and a null push status on the header.
        if (isConfirm) {
            // 人工证明/会商不展示
            matchBill.set("pushdownstatus", null);
            matchBill.set("pushdowninvoicenum", BigDecimal.ZERO);
            matchBill.set("pushdownamount", BigDecimal.ZERO);
            matchBill.set("pushdowntax", BigDecimal.ZERO);
            matchBill.set("pushdownstatus", null);
        } else {
            // 正常匹配单
            matchBill.set("pushdowninvoicenum", pushInvoiceNum.size());
            // Sub-row sums are negated for the header; pushed rows with amounts -100 and -50 give
            // a pushdownamount of 150.
            matchBill.set("pushdownamount", pushAmount.negate());
            matchBill.set("pushdowntax", pushTax.negate());
            matchBill.set("matchamount", matchAmount.negate());
            matchBill.set("matchtax", matchTax.negate());
            // Total is negated amount plus negated tax; an amount sum of -150 and a tax sum of
            // -19.5 give 169.5.
            matchBill.set("matchtotalamount", matchAmount.negate().add(matchTax.negate()));
            matchBill.set("matchinvoicenum", matchInvoiceNum.size());
            // No sub rows under successful items gives status 0, not pushed.
            if (statusSet.isEmpty()) {
                matchBill.set("pushdownstatus", "0");
            } else if (statusSet.size() != 1) {
                // 集合含有两个值，发票部分下推，设置其为部分下推
                matchBill.set("pushdownstatus", "1");
            } else {
                // 要么都为1，要么都为0， 值1则发票为全部下推，值0则发票未进行下推，
                String status = (String) statusSet.toArray()[0];
                // A single status of 1 maps to 2 and any other single value maps to 0; so {1}
                // gives 2, {0} gives 0, and {0, 1} gives 1 in the branch above.
                status = "1".equals(status) ? "2" : "0";
                matchBill.set("pushdownstatus", status);
            }
        }
    }

    /**
     * 计算匹配单明细及表头的税差
     *
     * @param matchBill 匹配单
     */
    public static void setTaxDeviation(DynamicObject matchBill) {

        // 人工证明/会商不显示税差
        boolean isConfirm = "1".equals(matchBill.getString("matchtarget"))
                || "2".equals(matchBill.getString("matchtarget"));

        DynamicObjectCollection items = matchBill.getDynamicObjectCollection("sim_original_bill_item");

        BigDecimal matchTaxDeviation = BigDecimal.ZERO;
        for (DynamicObject item : items) {
            // Items not fully matched, partial success included, have their deviation reset to
            // zero even on confirm-type bills.
            if (!MatchBillConstant.MatchStatusEnum.MATCH_SUCCESS.getCode().equals(item.getString("itemmatchstatus"))) {
                item.set("matchtaxdeviation", BigDecimal.ZERO);
                continue;
            }
            // Deviation is the item's tax plus the sum of its sub rows' oriitemtax; a tax of 13
            // with sub taxes of -10 and -2.99 gives 0.01.
            if (!isConfirm) {
                // 子行的税额直接相加（蓝票+负数申请）,其结果 添加到 当前行中（蓝票行，负数申请单行）
                item.set("matchtaxdeviation",
                        item.getBigDecimal("tax")
                                .add(item.getDynamicObjectCollection("subentryentity").stream()
                                        .map((k) -> k.getBigDecimal("oriitemtax")).reduce(BigDecimal.ZERO, BigDecimal::add)));
                // Header deviation is the sum of the item deviations just set.
                matchTaxDeviation = matchTaxDeviation.add(item.getBigDecimal("matchtaxdeviation"));
            }
        }
        // On confirm-type bills the header deviation is left as it was.
        if (!isConfirm) {
            matchBill.set("matchmaintaxdeviation", matchTaxDeviation);
        }
    }
}
