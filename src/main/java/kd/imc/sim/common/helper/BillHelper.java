/*
 * Static helpers for original (source) bills in the invoicing module. They work in four areas.
 * First, they judge whether a bill's blue-invoice or red-info fields are filled. Second, they
 * track down from selected bills to invoices, red info tables, red confirmation bills and pushed
 * bills, and track up from those records back to original bills, opening one list page per target
 * form through ViewUtil. Third, they resolve a submitted bill's status from organisation
 * parameters, field-condition rules and table configuration. Fourth, they enforce submit limits,
 * closing-relation checks and tax-difference tolerance against red confirmation bills. During
 * tracking, the down-tracking methods pass the same result id sets from method to method, and each
 * one adds ids to them, so the list pages open only once everything has been collected.
 */
package kd.imc.sim.common.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.imc.bdm.common.constant.BillRelateInvoicesConstant;
import kd.imc.bdm.common.constant.BillStatusEnum;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.constant.table.RedInfoConstant;
import kd.imc.bdm.common.enums.CacheKeyEnum;
import kd.imc.bdm.common.enums.IssueStatusEnum;
import kd.imc.bdm.common.helper.AllEleAuthHelper;
import kd.imc.bdm.common.helper.BillArchiveHelper;
import kd.imc.bdm.common.helper.ImcQueryServiceHelper;
import kd.imc.bdm.common.helper.OrgHelper;
import kd.imc.bdm.common.helper.SystemParameterHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.imc.bdm.common.util.ImcConfigUtil;
import kd.imc.bdm.common.util.InvoiceUtils;
import kd.imc.bdm.common.util.PropertieUtil;
import kd.imc.bdm.common.util.ViewUtil;
import kd.imc.sim.common.constant.table.MatchBillConstant;
import kd.imc.sim.common.dto.ErrorMsgDTO;
import kd.imc.sim.common.model.invoice.InvoiceSpecialType;
import kd.imc.sim.common.utils.InvoiceQFilterUtil;
import kd.imc.sim.common.utils.MathUtils;
import kd.sdk.annotation.SdkDeprecated;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class BillHelper {

    /**
     * Only the field-condition status resolution writes to this logger; it logs skipped fields,
     * invalid configured statuses and parse failures.
     */
    private static final Log LOGGER = LogFactory.getLog(BillHelper.class);

    /**
     * 选择开票设备表单
     */
    public static final String SIM_SELECT_DEVICE = "sim_select_device";

    /**
     * 批量处理未完成的状态（待处理、处理中）
     */
    public static final Set<String> dealBatchStatusSet = new HashSet<>(Arrays.asList("0", "1"));

    /**
     * 红蓝字段全部有数据,红蓝信息已填写
     *
     * @param obj 原始单据
     */
    public static boolean isFilledBlue(DynamicObject obj) {
        // All candidate fields are read first. Which of them decide the result depends on the
        // invoice type, on the seller/buyer flag and, for special invoices, on the applicant.
        String blueinvoicecode = obj.getString("blueinvoicecode");
        String blueinvoiceno = obj.getString("blueinvoiceno");
        Object blueIssueTime = obj.get("originalissuetime");
        String infocode = obj.getString("infocode");
        String invoiceType = obj.getString("invoicetype");
        String salerorbuyer = obj.getString("salerorbuyer");
        // 收购类单据当成卖方单据处理
        if (InvoiceSpecialType.isPurchaseType(obj.getString("specialtype"))) {
            // Purchase-type bills are forced onto the seller value "0", so they follow the seller
            // rules below whatever their stored flag says.
            salerorbuyer = "0";
        }
        // For all-e invoices a non-blank info code alone is enough. Without one, only the seller
        // side can still pass, and it needs a blue invoice number and an original issue time but
        // no blue invoice code.
        if (InvoiceUtils.isAllEInvoice(invoiceType)) {
            if (StringUtils.isNotBlank(infocode)) {
                return true;
            }
            // A buyer-side all-e bill without an info code does not return here; it falls through
            // to the final false.
            if ("0".equals(salerorbuyer)) {
                return StringUtils.isNotBlank(blueinvoiceno) && blueIssueTime != null;
            }
        } else {
            // The applicant is only consulted for invoice types that are not all-e.
            String applicant = obj.getString("applicant");
            // 专票(数电纸质票除外)
            if (InvoiceUtils.isSpecialInvoice(invoiceType) && !AllEleAuthHelper.isElePaper(obj.getString("iselepaper"))) {
                // A seller applicant passes with either an info code or the full blue triple
                // (code, number, issue time). Any other non-blank applicant needs the info code. A
                // blank applicant falls through to false.
                if (RedInfoConstant.ApplicantEnum.SALER.getCode().equals(applicant)) {
                    return StringUtils.isNotBlank(infocode)
                            || StringUtils.isNotBlank(blueinvoicecode) && StringUtils.isNotBlank(blueinvoiceno) && blueIssueTime != null;
                } else if (StringUtils.isNotBlank(applicant)) {
                    return StringUtils.isNotBlank(infocode);
                }
            } else {
                // Ordinary invoices and electronic-paper special invoices need only the blue code
                // and number; the original issue time is not checked on this path.
                return StringUtils.isNotBlank(blueinvoicecode) && StringUtils.isNotBlank(blueinvoiceno);
            }
        }
        // Reached for buyer-side all-e bills without an info code and for special invoices whose
        // applicant is blank.
        return false;
    }


    /**
     * 金额小于0且为专票(数电纸质票除外)
     *
     * @param obj 原始单据
     */
    @SdkDeprecated
    public static boolean isRedInfo(DynamicObject obj) {
        // True only for a strictly negative total on a special invoice that is not electronic
        // paper. For example, -100 on such a bill gives true, while 0 gives false because
        // compareTo returns 0.
        BigDecimal totalamount = obj.getBigDecimal("totalamount");
        String invoiceType = obj.getString("invoicetype");
        return totalamount.compareTo(new BigDecimal(0)) < 0 &&
                InvoiceUtils.isSpecialInvoice(invoiceType) && !AllEleAuthHelper.isElePaper(obj.get("iselepaper"));
    }


    /**
     * 金额小于0且为数电票或数电纸质票
     *
     * @param obj 原始单据
     * @return true:是红字确认单; false:否
     */
    public static boolean isAllERedConfirm(DynamicObject obj) {
        // Same negative-total test as isRedInfo, but it selects the opposite group: all-e invoices
        // or electronic-paper bills. A zero total is never a red confirmation.
        BigDecimal totalamount = obj.getBigDecimal("totalamount");
        String invoiceType = obj.getString("invoicetype");
        return totalamount.compareTo(new BigDecimal(0)) < 0 &&
                (InvoiceUtils.isAllEInvoice(invoiceType) || AllEleAuthHelper.isElePaper(obj.get("iselepaper")));
    }

    /**
     * Entry point for tracking down from the selected original bills. Bills with source type "C"
     * are routed to the valid-invoice list; all others go through commonNextQuery. A single "no
     * related data" tip is shown only when neither route opened anything.
     */
    public static void nextQuery(AbstractFormPlugin that, Object[] primaryKeyValues) {
        // Null or empty selections stop here with the tip, before any query runs.
        if (primaryKeyValues == null || primaryKeyValues.length == 0) {
            that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
            return;
        }
        IFormView view = that.getView();
        String entityId = view.getEntityId();
        // A list view reports the entity type id of the bill behind the list, so the query runs
        // against the bill entity rather than the list form.
        if (view instanceof ListView) {
            entityId = ((ListView) view).getEntityTypeId();
        }
        ORM orm = ORM.create();
        // The DataSet is closed by try-with-resources. Only the five fields needed for routing are
        // read, sorted by id.
        try (DataSet ds = orm.queryDataSet("BillHelper.sim_original_bill",
                entityId,
                String.join(",", "id", "billsourcetype", "invoicecode", "invoiceno", "matchstatus"),
                new QFilter("id", QCP.in, primaryKeyValues).toArray(),
                "id")) {
            boolean hasInvalidBill = false;
            boolean hasCommonBill = false;
            // Seed filter that the "C" rows extend with or(). invalidNextQuery compares its text
            // with a fresh copy of the same seed to detect that no row added a condition.
            QFilter qFilter = new QFilter("invoicecode", QCP.equals, "-1").and("invoiceno", QCP.equals, "-1");
            final List<Object> matchBillIds = new ArrayList<>(primaryKeyValues.length);
            final List<Object> commonBillIds = new ArrayList<>(primaryKeyValues.length);
            while (ds.hasNext()) {
                Row obj = ds.next();
                // Each "C" bill contributes an "invoice code and number" condition. Every other
                // bill is split by match status below.
                if ("C".equals(obj.getString("billsourcetype"))) {
                    hasInvalidBill = true;
                    QFilter q = new QFilter("invoicecode", QCP.equals, obj.get("invoicecode"))
                            .and("invoiceno", QCP.equals, obj.get("invoiceno"));
                    qFilter.or(q);
                } else {
                    hasCommonBill = true;
                    String matchStatus = obj.getString("matchstatus");
                    // Any non-blank match status other than the unprocessed code means the bill
                    // went through match bills, so match relations are followed. A blank or
                    // unprocessed status uses the direct bill-invoice relations.
                    if (StringUtils.isNotBlank(matchStatus) && !MatchBillConstant.MatchStatusEnum.UN_PROCESS.getCode().equals(matchStatus)) {
                        matchBillIds.add(obj.getLong("id"));
                    } else {
                        commonBillIds.add(obj.getLong("id"));
                    }
                }
            }
            // Each flag is replaced by whether its route actually found something to open, so the
            // final tip reflects results and not just which kinds of bills were selected.
            if (hasCommonBill) {
                hasCommonBill = commonNextQuery(that, matchBillIds, commonBillIds, primaryKeyValues);
            }
            if (hasInvalidBill) {
                hasInvalidBill = invalidNextQuery(that, qFilter);
            }
            if (!hasCommonBill && !hasInvalidBill) {
                that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
            }
        }
    }

    /**
     * Returns true only after opening sim_invoice_valid_list. It returns false when no "C"
     * condition was added or when no sim_vatinvoice row matches.
     */
    private static boolean invalidNextQuery(AbstractFormPlugin that, QFilter qFilter) {
        // The filter still prints exactly like the untouched seed, so no "C" row contributed a
        // code/number pair.
        if (qFilter.toString().equals(new QFilter("invoicecode", QCP.equals, "-1").and("invoiceno", QCP.equals, "-1").toString())) {
            return false;
        }
        DynamicObjectCollection invoices = QueryServiceHelper.query("sim_vatinvoice", "id", qFilter.toArray());
        if (CollectionUtils.isEmpty(invoices)) {
            return false;
        }
        ViewUtil.openTrackListPage(that, "sim_invoice_valid_list",
                invoices.stream().map(invoice -> invoice.get("id")).collect(Collectors.toList()));
        return true;
    }

    /**
     * Fills four id sets (issued invoices, unissued invoices, red info rows, red confirmation
     * bills) from match bills, direct relations and add-on invoice records, then opens one list
     * per non-empty set. It also checks push-to-AR and opens downstream original bills. Returns
     * whether any collected set is non-empty.
     */
    private static boolean commonNextQuery(AbstractFormPlugin that, List<Object> matchBillIds,
                                           List<Object> commonBillIds, Object[] primaryKeyValues) {
        // Hash sets remove ids that several steps find more than once, so each list page shows
        // each record a single time.
        Set<Object> successInvIds = new HashSet<>(commonBillIds.size());
        Set<Object> unSuccessInvIds = new HashSet<>(commonBillIds.size());
        Set<Object> redInfoIds = new HashSet<>(commonBillIds.size());
        Set<Object> redConfirmBillIds = new HashSet<>(commonBillIds.size());
        Set<Object> botpTBillIds = new HashSet<>();
        // step1：下游为匹配单
        if (!CollectionUtils.isEmpty(matchBillIds)) {
            // Bills already processed by matching are traced through their match bills; their
            // results go into the same shared sets.
            matchBillTrackDown(matchBillIds, successInvIds, unSuccessInvIds, redInfoIds, redConfirmBillIds);
        }
        // step2：按单据与发票关联关系跟踪下游
        if (!CollectionUtils.isEmpty(commonBillIds)) {
            // 获取关联的单据
            DynamicObjectCollection relations = OrgHelper.getListByIds("sim_bill_inv_relation",
                    String.join(",", "tbillid", "ttable", "tbillno"), commonBillIds, "sbillid");

            // 只保留有下游单据号的关联关系
            List<DynamicObject> list = relations.stream().filter(relation ->
                    StringUtils.isNotBlank(relation.getString("tbillno"))).collect(Collectors.toList());
            // Without any relation that carries a downstream bill number, the billno-based queries
            // are skipped, but the add-on invoice lookup below still runs.
            if (!CollectionUtils.isEmpty(list)) {
                // Duplicate bill numbers and target ids are removed before building the IN
                // filters.
                List<String> billNos = list.stream().map(o -> o.getString("tbillno")).distinct().collect(Collectors.toList());
                List<Long> tbillIdFilter = list.stream().map(o -> o.getLong("tbillid")).distinct().collect(Collectors.toList());
                // 按照billno查询发票以及红字信息表
                QFilter qFilter = OrgHelper.getIdFilter(billNos, "billno");
                // Invoices and red info rows are matched by billno only. Both calls must run
                // before the or() below widens the shared filter.
                invoiceQuery(qFilter, successInvIds, unSuccessInvIds);
                redInfoQuery(qFilter, successInvIds, redInfoIds, unSuccessInvIds);
                // 再按照billno或tbillid查询红字确认单
                qFilter.or(OrgHelper.getIdFilter(tbillIdFilter, "id"));
                // The same filter object has now been widened in place to "billno or id", so red
                // confirmation bills are found by either condition.
                redConfirmQuery(qFilter, successInvIds, redConfirmBillIds, unSuccessInvIds);
            }

            // Add-on blue invoice records registered against these bills, excluding cancelled
            // ones.
            QFilter addfilter = OrgHelper.getIdFilter(commonBillIds, "originalbillid").and(BillHelper.notCancelFilter());
            // 蓝字发票附加单号查询
            DynamicObjectCollection array = QueryServiceHelper.query("sim_bill_add_invoice",
                    "invoicecode,invoiceno,invoiceamount,totalamount,totaltax,invoicetype,serialno", addfilter.toArray());
            if (CollectionUtils.isNotEmpty(array)) {
                // One single-row invoice query per add-on record, by code and number. A matching
                // invoice counts as issued without its issue status being checked.
                for (DynamicObject add : array) {
                    QFilter qFilterCode = new QFilter("invoicecode", QCP.equals, add.getString("invoicecode"));
                    QFilter qFilterNo = new QFilter("invoiceno", QCP.equals, add.getString("invoiceno"));
                    QFilter queryQFilter = qFilterCode.and(qFilterNo);
                    DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice", "id", queryQFilter.toArray());
                    if (invoice != null) {
                        successInvIds.add(invoice.get("id"));
                    }
                }
            }
        }
        // 打开各类下游单据列表
        if (!CollectionUtils.isEmpty(unSuccessInvIds)) {
            // Pages open in a fixed order: unissued invoices, issued invoices, red info, red
            // confirmation bills, then downstream original bills.
            ViewUtil.openTrackListPage(that, "sim_invoice_wait", unSuccessInvIds);
        }
        if (!CollectionUtils.isEmpty(successInvIds)) {
            ViewUtil.openTrackListPage(that, "sim_vatinvoice", successInvIds);
        }
        if (!CollectionUtils.isEmpty(redInfoIds)) {
            ViewUtil.openTrackListPage(that, "sim_red_info", redInfoIds);
        }
        if (!CollectionUtils.isEmpty(redConfirmBillIds)) {
            // The red confirmation list also receives ORGIDS. These are built from every
            // originally selected bill, including "C" bills, not only those that led to the
            // confirmations.
            Map<String, Object> customParams = Maps.newHashMapWithExpectedSize(primaryKeyValues.length);
            // Reloads only the orgid field of the selected bills, to derive the organisations
            // passed to the red confirmation list.
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill", "orgid", new QFilter("id", QCP.in, primaryKeyValues).toArray());
            List<String> orgIds = Lists.newArrayListWithCapacity(bills.length);
            if (null != bills && bills.length > 0) {
                for (DynamicObject bill : bills) {
                    // Each organisation id is passed as a string, one entry per loaded bill, so
                    // duplicates are possible when bills share an organisation.
                    orgIds.add(bill.getDynamicObject("orgid").getPkValue().toString());
                }
                customParams.put("ORGIDS", orgIds);
                ViewUtil.openTrackListPage(that, "sim_red_confirm_bill", redConfirmBillIds, null, customParams);
            } else {
                // When no selected bill could be loaded, the list opens without organisation
                // parameters.
                ViewUtil.openTrackListPage(that, "sim_red_confirm_bill", redConfirmBillIds);
            }
        }

        // 下推单据
        commonBillIds.addAll(matchBillIds);

        boolean isPushAr = isPushAr(commonBillIds);
        // When any bill qualifies as pushed to AR, the platform's own "trackdown" operation also
        // runs, next to the pages opened here.
        if (isPushAr) {
            that.getView().invokeOperation("trackdown");
        }

        // Relation type "0" links these bills, as sources, to downstream original bills, which
        // open in the original bill list.
        QFilter billQfilter = OrgHelper.getIdFilter(commonBillIds, "sbillid").
                and("relationtype", QCP.equals, "0");
        DynamicObjectCollection billRelations = QueryServiceHelper.query("sim_bill_relation",
                String.join(",", "tbillid"), billQfilter.toArray());
        Set<Object> billIds = billRelations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet());
        if (!CollectionUtils.isEmpty(billIds)) {
            ViewUtil.openTrackListPage(that, "sim_original_bill", billIds);
        }
        // The result does not depend on whether a list page was visibly shown, only on whether any
        // id set holds entries.
        return !CollectionUtils.isEmpty(unSuccessInvIds) || !CollectionUtils.isEmpty(successInvIds)
                || !CollectionUtils.isEmpty(redInfoIds) || !CollectionUtils.isEmpty(redConfirmBillIds)
                || !CollectionUtils.isEmpty(billIds)
                || !CollectionUtils.isEmpty(botpTBillIds);
    }

    /**
     * Follows original bills to their match bills through sim_matchbill_relation, loads each match
     * bill's invoice type and id, and hands them to matchTrackDowm. If any step finds nothing, it
     * returns early and leaves the sets untouched.
     */
    public static void matchBillTrackDown(List<Object> originalBillIds, Set<Object> successInvIds,
                                          Set<Object> unSuccessInvIds, Set<Object> redInfoIds, Set<Object> redConfirmBillIds) {
        DynamicObjectCollection billRelations = ImcQueryServiceHelper.queryDistinctCollection("sim_matchbill_relation",
                "tbillid", "sbillid", originalBillIds);
        if (CollectionUtils.isEmpty(billRelations)) {
            return;
        }
        DynamicObjectCollection matchBills = ImcQueryServiceHelper.queryListByIds("sim_match_bill",
                String.join(",", "invoicetype", "id"),
                billRelations.stream().map(relation -> relation.getLong("tbillid")).collect(Collectors.toList()));
        if (CollectionUtils.isEmpty(matchBills)) {
            return;
        }
        matchTrackDowm(matchBills, successInvIds, unSuccessInvIds, redInfoIds, redConfirmBillIds);
    }

    /**
     * Routes each match bill's related targets by its invoice type. All-e types go to red
     * confirmation bills, special types to red info, and everything else to invoices. Each group
     * is then resolved into the caller's sets with a single query.
     */
    public static void matchTrackDowm(DynamicObjectCollection matchBills, Set<Object> successInvIds,
                                      Set<Object> unSuccessInvIds, Set<Object> redInfoIds, Set<Object> redConfirmBillIds) {
        // 按照匹配单id查询发票关联关系
        DynamicObjectCollection invRelations = ImcQueryServiceHelper.queryDistinctCollection("sim_match_inv_relation"
                , String.join(",", "sbillid", "tbillid")
                , "sbillid", matchBills.stream().map(matchBill -> matchBill.get("id")).collect(Collectors.toList()));
        if (CollectionUtils.isEmpty(invRelations)) {
            return;
        }
        // Relations are grouped by match bill id, so each match bill is paired with its own
        // targets in one map lookup.
        Map<Object, List<DynamicObject>> invRelationMap = invRelations.stream()
                .collect(Collectors.groupingBy(relation -> relation.get("sbillid")));
        // 最终跳转的单据id
        Set<Object> redConfirmId = new HashSet<>();
        Set<Object> redInfoId = new HashSet<>();
        Set<Object> invoiceId = new HashSet<>();
        for (DynamicObject matchBill : matchBills) {
            List<DynamicObject> relations = invRelationMap.get(matchBill.get("id"));
            // Match bills without relations contribute nothing.
            if (CollectionUtils.isEmpty(relations)) {
                continue;
            }
            // The all-e test comes before the special-invoice test, so a type that satisfies both
            // is treated as all-e.
            if (InvoiceUtils.isAllEInvoice(matchBill.getString("invoicetype"))) {
                redConfirmId.addAll(relations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet()));
            } else if (InvoiceUtils.isSpecialInvoice(matchBill.getString("invoicetype"))) {
                redInfoId.addAll(relations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet()));
            } else {
                invoiceId.addAll(relations.stream().map(relation -> relation.get("tbillid")).collect(Collectors.toSet()));
            }
        }
        // Each group is only queried when it is non-empty, so an empty IN filter is never built.
        if (!CollectionUtils.isEmpty(invoiceId)) {
            invoiceQuery(OrgHelper.getIdFilter(invoiceId), successInvIds, unSuccessInvIds);
        }
        if (!CollectionUtils.isEmpty(redInfoId)) {
            redInfoQuery(OrgHelper.getIdFilter(redInfoId), successInvIds, redInfoIds, unSuccessInvIds);
        }
        if (!CollectionUtils.isEmpty(redConfirmId)) {
            redConfirmQuery(OrgHelper.getIdFilter(redConfirmId), successInvIds, redConfirmBillIds, unSuccessInvIds);
        }

    }

    /**
     * Sorts invoices matching the filter into the two sets by issue status. The ok code means
     * issued; any other value, including blank, means not yet issued.
     */
    public static void invoiceQuery(QFilter qFilter, Set<Object> successInvIds, Set<Object> unSuccessInvIds) {
        DynamicObjectCollection invoiceList = QueryServiceHelper.query("sim_vatinvoice",
                String.join(",", "id", "issuestatus"), qFilter.toArray());
        for (DynamicObject invoice : invoiceList) {
            // 已开具的归入成功集合，其余归入未开具集合
            if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                successInvIds.add(invoice.get("id"));
            } else {
                unSuccessInvIds.add(invoice.get("id"));
            }
        }
    }

    /**
     * Resolves each red info row to what the user should see. A row with status "4" shows the
     * invoices with its code and number, all counted as issued. A row without an info code shows
     * itself. Otherwise the invoice carrying that info code is used, or the row itself when no
     * such invoice exists.
     */
    private static void redInfoQuery(QFilter qFilter, Set<Object> successInvIds,
                                     Set<Object> redInfoIds, Set<Object> unSuccessInvIds) {
        DynamicObjectCollection redInfos = QueryServiceHelper.query("sim_red_info",
                String.join(",", "id", "status", "infocode", "invoicecode", "invoiceno", "infosource"),
                qFilter.toArray());
        for (DynamicObject redInfo : redInfos) {
            // 若红信息已红冲，那么找到该红信息对应的发票，展示到发票列表
            if ("4".equals(redInfo.getString("status"))) {
                DynamicObjectCollection invoices = QueryServiceHelper.query("sim_vatinvoice", "id",
                        InvoiceQFilterUtil.getInvoiceByCodeAndNo(redInfo.getString("invoicecode"),
                                redInfo.getString("invoiceno")).toArray());
                for (DynamicObject invoice : invoices) {
                    successInvIds.add(invoice.get("id"));
                }
            } else {
                // 按红字信息编号查找红字发票
                if (StringUtils.isBlank(redInfo.getString("infocode"))) {
                    redInfoIds.add(redInfo.get("id"));
                } else {
                    // queryOne returns a single invoice with this info code whose invoice status
                    // is not "6"; that status is excluded from the match.
                    DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice",
                            String.join(",", "id", "issuestatus"),
                            new QFilter("infocode", QCP.equals, redInfo.getString("infocode"))
                                    .and("invoicestatus", QCP.not_equals, "6").toArray());
                    // No such invoice yet, so the red info row is shown instead.
                    if (invoice == null) {
                        redInfoIds.add(redInfo.get("id"));
                    } else {
                        if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                            successInvIds.add(invoice.get("id"));
                        } else {
                            unSuccessInvIds.add(invoice.get("id"));
                        }
                    }
                }
            }
        }
    }


    /**
     * 跟踪下游红字确认单
     *
     * @param qFilter           过滤条件
     * @param successInvIds     已开具发票id
     * @param redConfirmBillIds 红字确认单id
     * @param unSuccessInvIds   未开具发票id
     */
    @SdkDeprecated
    public static void redConfirmQuery(QFilter qFilter, Set<Object> successInvIds,
                                       Set<Object> redConfirmBillIds, Set<Object> unSuccessInvIds) {
        // Works like redInfoQuery, but for red confirmation bills. Issue status "0" shows the
        // invoices matched by invoice number with an empty code. A blank number shows the bill
        // itself. Otherwise the invoice whose order number equals the bill's order number decides,
        // and the bill is shown when no such invoice exists.
        DynamicObjectCollection redConfirmBills = QueryServiceHelper.query("sim_red_confirm_bill",
                String.join(",", "id", "orderno", "issuestatus", "number", "invoiceno"),
                qFilter.toArray());
        for (DynamicObject redConfirmBill : redConfirmBills) {
            // 若红字确认单已开票，那么找到该红单对应的发票，展示到发票列表
            if ("0".equals(redConfirmBill.getString("issuestatus"))) {
                DynamicObjectCollection invoices = QueryServiceHelper.query("sim_vatinvoice", "id",
                        InvoiceQFilterUtil.getInvoiceByCodeAndNo("", redConfirmBill.getString("invoiceno"))
                                .toArray());
                for (DynamicObject invoice : invoices) {
                    successInvIds.add(invoice.get("id"));
                }
            } else {
                // 红字确认单跟踪下游
                if (StringUtils.isBlank(redConfirmBill.getString("number"))) {
                    redConfirmBillIds.add(redConfirmBill.get("id"));
                } else {
                    // The invoice found by order number goes to the issued or the unissued set by
                    // its issue status.
                    DynamicObject invoice = QueryServiceHelper.queryOne("sim_vatinvoice",
                            String.join(",", "id", "issuestatus"),
                            new QFilter("orderno", QCP.equals, redConfirmBill.getString("orderno")).toArray());
                    if (invoice == null) {
                        redConfirmBillIds.add(redConfirmBill.get("id"));
                    } else {
                        if (IssueStatusEnum.ok.getCode().equals(invoice.getString("issuestatus"))) {
                            successInvIds.add(invoice.get("id"));
                        } else {
                            unSuccessInvIds.add(invoice.get("id"));
                        }
                    }
                }
            }
        }
    }


    /**
     * 单据是否已下推AR
     *
     * @param otherBillIds 单据ID
     * @return 是否已下推
     */
    private static boolean isPushAr(List<Object> otherBillIds) {
        // Stops at the first bill whose close status is "1", compared case-insensitively, and for
        // which BigDecimalUtil.compareZero on the push amount returns false. An empty id list or
        // no qualifying bill gives false.
        DynamicObjectCollection bills = QueryServiceHelper.query("sim_original_bill",
                String.join(",", "closestatus", "pushamount"),
                OrgHelper.getIdFilter(otherBillIds).toArray());
        boolean isPushAr = false;
        for (DynamicObject bill : bills) {
            String closeStatus = bill.getString("closestatus");
            BigDecimal pushAmount = bill.getBigDecimal("pushamount");
            if ("1".equalsIgnoreCase(closeStatus)
                    && !BigDecimalUtil.compareZero(pushAmount)) {
                isPushAr = true;
                break;
            }
        }
        return isPushAr;
    }


    /**
     * 原始单据追踪
     */
    public static void originalBillTrackup(AbstractListPlugin that) {
        // Casts the view to IListView, so this overload only works from a list plugin.
        ListSelectedRowCollection rows = ((IListView) that.getView()).getSelectedRows();
        String billFormId = ((IListView) that.getView()).getBillFormId();


        Object[] pk = rows.getPrimaryKeyValues();
        // A true result means no custom page handled the BOTP sources, so the platform trackup
        // operation runs.
        if (originalBillTrackup(that, billFormId, pk)) {
            that.getView().invokeOperation("trackup");
        }
    }

    /**
     * 原始单据追溯
     *
     * @param that       表单插件
     * @param billFormId 单据标识
     * @param pk         单据ID
     * @return true:需要继续执行系统追溯,false:已处理完毕
     */
    public static boolean originalBillTrackup(AbstractFormPlugin that, String billFormId, Object[] pk) {
        // Relation type "0" rows where the selected bills are targets point at upstream original
        // bills, which open in the same form.
        QFilter qFilter = new QFilter("tbillid", QCP.in, pk)
                .and("relationtype", QCP.equals, "0");
        DynamicObjectCollection relations = QueryServiceHelper.query("sim_bill_relation", "sbillid", qFilter.toArray());
        if (CollectionUtils.isNotEmpty(relations)) {
            ViewUtil.openTrackListPage(that, billFormId,
                    relations.stream().map(relation -> relation.get("sbillid")).collect(Collectors.toList()));
        }

        // Runs unconditionally and may open its own page. Its result only affects the final "no
        // related data" tip.
        boolean hasXkBills = trackUpXk(that, pk);

        // Only bills whose billsource is "3" or "8" are traced through BOTP source links.
        DynamicObjectCollection bills = QueryServiceHelper.query(billFormId, "id",
                new QFilter("id", QCP.in, pk).and("billsource", "in",
                        new String[]{"3", "8"}).toArray());
        if (bills.size() != 0) {
            List<Long> pkList = new ArrayList<>(bills.size());
            bills.forEach(obj -> pkList.add(obj.getLong("id")));
            // 查找botp来源单据
            Map<String, HashSet<Long>> sourceBills = BFTrackerServiceHelper.findSourceBills("sim_original_bill",
                    pkList.toArray(new Long[0]));
            // Only the first source entry that has an archive entity is handled, and the method
            // returns right after it. Entries without an archive entity are skipped. If every
            // entry is skipped, the loop ends and true hands over to system trackup.
            for (Map.Entry<String, HashSet<Long>> map : sourceBills.entrySet()) {
                // 根据表单id查询出归档表单id
                String archEntity = BillArchiveHelper.getArchiveEnetity(map.getKey());
                if (StringUtils.isEmpty(archEntity)) {
                    continue;
                }
                // 用归档表单查询出已归档的来源单据
                List<Object> list = new ArrayList<>(map.getValue().size());
                list.addAll(map.getValue());
                DynamicObjectCollection collect = QueryServiceHelper.query(archEntity, "id",
                        new QFilter("id", QCP.in, list).toArray()
                );
                List<Object> viewList = new ArrayList<>(collect.size());
                collect.forEach(obj -> viewList.add(obj.getLong("id")));
                if (!viewList.isEmpty()) {
                    ViewUtil.openTrackListPage(that, archEntity, viewList);
                    list.removeAll(viewList);
                }
                if (!list.isEmpty()) {
                    ViewUtil.openTrackListPage(that, map.getKey(), list);
                }
                // 已自行打开来源单据列表，不再执行系统追溯
                return false;
            }
            // Reached when there were no source entries or none had an archive entity.
            return true;
        }
        // The tip appears only when there were no relation rows, nothing was opened by trackUpXk,
        // and no selected bill had a BOTP-traced source.
        if (CollectionUtils.isEmpty(relations) && !hasXkBills) {
            that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
        }
        return false;
    }

    /**
     * Opens iv_salebill records that match selected bills whose systemsource is "XKQJ". Matching
     * uses the same organisation plus billno. It returns false when the iv_salebill form is not
     * defined, no such bills are selected, or nothing matches.
     */
    private static boolean trackUpXk(AbstractFormPlugin that, Object[] pk) {
        if (!MetadataDao.checkNumber("iv_salebill")) {
            return false;
        }
        DynamicObjectCollection xkBills;
        xkBills = QueryServiceHelper.query("sim_original_bill", "orgid.id,billno",
                new QFilter("id", QCP.in, pk).and("systemsource", QCP.equals, "XKQJ").toArray());
        if (xkBills.size() == 0) {
            return false;
        }

        // Bills are grouped by organisation so that each query filters one org with all of that
        // org's bill numbers.
        Map<Object, List<DynamicObject>> groupBills = xkBills.stream()
                .collect(Collectors.groupingBy(k -> k.get("orgid.id")));
        Set<Map.Entry<Object, List<DynamicObject>>> entries = groupBills.entrySet();

        List<Object> pks = new ArrayList<>(xkBills.size());
        for (Map.Entry<Object, List<DynamicObject>> entry : entries) {
            QFilter qFilter = new QFilter("org", QCP.equals, entry.getKey())
                    .and("billno", "in", entry.getValue().stream().map(bill -> bill.getString("billno")).toArray());
            DynamicObjectCollection bills = QueryServiceHelper.query("iv_salebill", "id", qFilter.toArray());
            pks.addAll(bills.stream().map(bill -> bill.get("id")).collect(Collectors.toList()));
        }
        if (CollectionUtils.isEmpty(pks)) {
            return false;
        }

        // A single match opens the bill form directly in view mode in a new main tab. Several
        // matches open a list.
        if (pks.size() == 1) {
            BillShowParameter listParam = new BillShowParameter();
            listParam.setPkId(pks.get(0));
            listParam.setStatus(OperationStatus.VIEW);
            listParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            listParam.setFormId("iv_salebill");
            that.getView().showForm(listParam);
        } else {
            ViewUtil.openTrackListPage(that, "iv_salebill", pks);
        }
        return true;
    }


    /**
     * 追溯原始单据
     */
    public static void trackup(AbstractListPlugin that, String ttable, Object[] selectRowPks) {
        // Collects target bill numbers, target ids, source ids and match-routed ids for the
        // selected rows. The table name decides how they are read: sim_vatinvoice and sim_red_info
        // have their own branches, and any other value is treated as red confirmation bills.
        Set<String> tbillNos = new HashSet<>(selectRowPks.length);
        Set<Object> tbillIds = new HashSet<>(selectRowPks.length);
        Set<Object> sbillIds = new HashSet<>(selectRowPks.length);
        Set<Object> matchInvIds = new HashSet<>(selectRowPks.length);
        if ("sim_vatinvoice".equals(ttable)) {
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                    String.join(",", "billno", "invoiceamount", "invoicetype", "infocode", "orgid", "contraststatus"),
                    new QFilter("id", QCP.in, selectRowPks).toArray());
            // The current user's query permission is checked on the loaded invoices before they
            // are traced.
            CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(that, ImcPermItemEnum.IMC_PRE_QUERY, invoices);
            invoiceTrackUp(invoices, tbillNos, tbillIds, sbillIds, matchInvIds);
        } else if ("sim_red_info".equals(ttable)) {
            //红信息
            DynamicObjectCollection redInfos;
            redInfos = QueryServiceHelper.query("sim_red_info", String.join(",", "id", "billno", "org", "infosource"),
                    new QFilter("id", QCP.in, selectRowPks).toArray());
            redInfoTrackUp(redInfos, tbillIds, tbillNos, matchInvIds);
        } else {
            // 跟踪红字确认单
            DynamicObjectCollection redConfirmBills = QueryServiceHelper.query("sim_red_confirm_bill",
                    String.join(",", "source", "id"), new QFilter("id", QCP.in, selectRowPks).toArray());
            redConfirmTrackUp(redConfirmBills, matchInvIds, tbillIds);
        }
        // "1 = -1" is a seed filter that the following or() calls extend. Relation rows then match
        // by target bill number or by target id.
        if (!tbillNos.isEmpty() || !tbillIds.isEmpty()) {
            QFilter qFilter = new QFilter("1", QCP.equals, -1);
            if (!tbillNos.isEmpty()) {
                qFilter.or(OrgHelper.getIdFilter(tbillNos, "tbillno"));
            }
            if (!tbillIds.isEmpty()) {
                qFilter.or(OrgHelper.getIdFilter(tbillIds, "tbillid"));
            }
            DynamicObjectCollection list = QueryServiceHelper.query("sim_bill_inv_relation", "sbillid", qFilter.toArray());
            sbillIds.addAll(list.stream().map(relation -> relation.get("sbillid")).collect(Collectors.toList()));
        }

        // Nothing reachable by either route, so the tip is shown and no page opens.
        if (sbillIds.isEmpty() && matchInvIds.isEmpty()) {
            that.getView().showTipNotification(ResManager.loadKDString("没有关联数据", "BillHelper_0", "imc-sim-common"));
            return;
        }
        // 经匹配单追溯原始单据
        if (!matchInvIds.isEmpty()) {
            // Walks the match chain upstream: from target ids to the match bills through
            // sim_match_inv_relation, then from match bills to original bills through
            // sim_matchbill_relation.
            DynamicObjectCollection relations = ImcQueryServiceHelper.queryDistinctCollection("sim_match_inv_relation"
                    , "sbillid", "tbillid", Arrays.asList(matchInvIds.toArray()));
            if (!relations.isEmpty()) {
                DynamicObjectCollection billRelations = ImcQueryServiceHelper.queryDistinctCollection("sim_matchbill_relation",
                        "sbillid", "tbillid",
                        relations.stream().map(relation -> relation.get("sbillid")).collect(Collectors.toList()));
                if (!billRelations.isEmpty()) {
                    sbillIds.addAll(billRelations.stream().map(relation -> relation.get("sbillid")).collect(Collectors.toSet()));
                }
            }
        }

        // All found source ids open in sim_original_bill or, when a history table is configured,
        // are split between the two.
        trackupOriginalBill(that, "sim_original_bill", sbillIds);

    }

    /**
     * 追踪原始单据
     *
     * @param plugin   表单插件
     * @param tableId  表单id
     * @param sbillIds 查询起始ID
     */
    public static void trackupOriginalBill(AbstractListPlugin plugin, String tableId, Set<Object> sbillIds) {
        // Null or empty input opens nothing.
        if (sbillIds == null || sbillIds.isEmpty()) {
            return;
        }

        // The split result holds the ids still in the live table under tableId, plus the history
        // ids and the history table name when a backup table is configured.
        Map<String, Object> splitReuslt = splitOriginalBillSbillIds(tableId, sbillIds);
        @SuppressWarnings("unchecked")
        Set<Object> newSbillIds = (Set<Object>) splitReuslt.get(tableId);
        if (newSbillIds != null && !newSbillIds.isEmpty()) {
            ViewUtil.openTrackListPage(plugin, tableId, newSbillIds);
        }
        @SuppressWarnings("unchecked")
        Set<Object> hisSbillIds = (Set<Object>) splitReuslt.get("hisBillIds");
        // History ids open in the configured history table, whose name is stored as the "hisTable"
        // value.
        if (hisSbillIds != null && !hisSbillIds.isEmpty()) {
            // 数据库配置了历史原始单据表,就到历史原始单据表追踪
            ViewUtil.openTrackListPage(plugin, (String) splitReuslt.get("hisTable"), hisSbillIds);
        }
    }

    /**
     * 分割原始单据可追溯/溯源的id，构造分割结果
     *
     * @param tableId  表单id
     * @param sbillIds 查询起始ID
     * @return Map<String, Object> map.get(tableId)为原始单据表可追溯数据id, map.get("hisBillIds")为历史原始单据表可追溯数据id
     */
    private static Map<String, Object> splitOriginalBillSbillIds(String tableId, Set<Object> sbillIds) {
        // The configured value is the name of the history table. A blank value means every id is
        // looked up in the live table only.
        String config = ImcConfigUtil.getValue(CacheKeyEnum.ORIGINAL_BILL_BACKUP);
        Map<String, Object> result = new HashMap<>(4);
        if (StringUtils.isEmpty(config)) {
            // 未配置,所有原始单据可追溯数据都从原始单据表获取
            result.put(tableId, sbillIds);
            return result;
        }

        //查询原始单据表中存在的数据
        DynamicObjectCollection collect = QueryServiceHelper.query("sim_original_bill",
                "id", new QFilter("id", QCP.in, sbillIds).toArray());
        // Ids present in the live sim_original_bill table, collected as Long values.
        Set<Object> newSbillIds = new HashSet<>(collect.size());
        for (DynamicObject object : collect) {
            newSbillIds.add(object.getLong("id"));
        }
        //去除原始单据表中存在的,剩余的为历史原始单据表中需要追踪到的数据
        if (!newSbillIds.isEmpty()) {
            // This mutates the caller's set: afterwards it holds only ids that are missing from
            // the live table. For example, with {1, 2, 3} and only 1 and 3 live, the live entry is
            // {1, 3} and the history entry is {2}.
            sbillIds.removeAll(newSbillIds);
        }
        result.put(tableId, newSbillIds);
        result.put("hisBillIds", sbillIds);
        result.put("hisTable", config);
        return result;
    }

    /**
     * 红字信息追溯
     *
     * @param redInfos    红字信息表
     * @param tbillIds    下游单据id
     * @param tbillNos    下游单据号
     * @param matchInvIds 匹配生成的单据id
     */
    private static void redInfoTrackUp(DynamicObjectCollection redInfos, Set<Object> tbillIds, Set<String> tbillNos, Set<Object> matchInvIds) {
        // Red info rows with infosource "10" follow the match chain. Others contribute their id
        // and, when present, their billno for relation lookups.
        for (DynamicObject redInfo : redInfos) {
            if ("10".equals(redInfo.getString("infosource"))) {
                matchInvIds.add(redInfo.get("id"));
            } else {
                tbillIds.add(redInfo.get("id"));
                String billNo = redInfo.getString("billno");
                if (StringUtils.isNotBlank(billNo)) {
                    tbillNos.add(billNo);
                }
            }
        }
    }

    /**
     * 发票追溯
     *
     * @param invoices    发票
     * @param tbillNos    业务单据号
     * @param tbillIds    业务单据id
     * @param sbillIds    单据id
     * @param matchInvIds 匹配id
     */
    private static void invoiceTrackUp(DynamicObject[] invoices, Set<String> tbillNos, Set<Object> tbillIds, Set<Object> sbillIds, Set<Object> matchInvIds) {
        // Every invoice contributes its billno. Red invoices (amount zero or below) are then
        // routed by type: ordinary invoices with contrast status "10" go to the match chain, and
        // other types with an info code go to red confirmation bills (all-e) or red info rows.
        List<String> infoCodes = new ArrayList<>(invoices.length);
        List<String> redConfirmBillNos = new ArrayList<>(invoices.length);
        for (DynamicObject invoice : invoices) {
            String billNo = invoice.getString("billno");
            if (StringUtils.isNotBlank(billNo)) {
                tbillNos.add(billNo);
            }
            // A zero amount counts as red here, because the comparison is less-or-equal.
            if (invoice.getBigDecimal("invoiceamount").compareTo(BigDecimal.ZERO) <= 0) {
                // 红字发票
                String invoiceType = invoice.getString("invoicetype");
                if (InvoiceUtils.isNormalInvoice(invoice.getString("invoicetype"))) {
                    if ("10".equals(invoice.getString("contraststatus"))) {
                        matchInvIds.add(invoice.getPkValue());
                        // Removes the billno so that this invoice is traced only through the match
                        // chain and not through billno relations.
                        tbillNos.remove(invoice.getString("billno"));
                    }
                } else {
                    String infoCode = invoice.getString("infocode");
                    if (!StringUtils.isBlank(infoCode)) {
                        // 区分全电,红信息和确认单
                        if (InvoiceUtils.isAllEInvoice(invoiceType)) {
                            redConfirmBillNos.add(infoCode);
                        } else {
                            infoCodes.add(infoCode);
                        }
                    }
                }
            }
        }

        // Info codes are resolved to red info rows, which are then routed like directly selected
        // red info rows.
        if (infoCodes.size() != 0) {
            DynamicObjectCollection redInfos = QueryServiceHelper.query("sim_red_info",
                    String.join(",", "id", "billno", "org", "infosource"),
                    new QFilter("infocode", QCP.in, infoCodes).toArray());
            redInfoTrackUp(redInfos, tbillIds, tbillNos, matchInvIds);
        }

        // For all-e invoices the info code is the red confirmation bill's number.
        if (!CollectionUtils.isEmpty(redConfirmBillNos)) {
            // 跟踪红字确认单
            DynamicObjectCollection redConfirmBills = QueryServiceHelper.query("sim_red_confirm_bill",
                    String.join(",", "id", "source"), new QFilter("number", QCP.in, redConfirmBillNos).toArray());
            redConfirmTrackUp(redConfirmBills, matchInvIds, tbillIds);
        }

        // Invoice primary keys are converted to strings for the add-on record filter. Cancelled
        // add-on records are excluded, and the original bill ids found are added directly as
        // source ids.
        QFilter addfilter = new QFilter("invoiceid", QCP.in, Stream.of(invoices)
                .map(dynamicObject -> String.valueOf(dynamicObject.getPkValue().toString())).toArray())
                .and(BillHelper.notCancelFilter());
        // 蓝字发票附加单号查询
        DynamicObjectCollection array = QueryServiceHelper.query("sim_bill_add_invoice",
                "originalbillid", addfilter.toArray());
        sbillIds.addAll(array.stream().map(x -> x.get("originalbillid")).collect(Collectors.toList()));
    }

    /**
     * 全电红字确认单追溯
     *
     * @param redConfirmBills 确认单集合
     * @param matchInvIds     匹配的发票id
     * @param tBillIds        确认单id
     */
    private static void redConfirmTrackUp(DynamicObjectCollection redConfirmBills, Set<Object> matchInvIds, Set<Object> tBillIds) {
        // Red confirmation bills with source "10" follow the match chain; all others are looked up
        // as relation target ids.
        for (DynamicObject redConfirmBill : redConfirmBills) {
            if ("10".equals(redConfirmBill.getString("source"))) {
                matchInvIds.add(redConfirmBill.get("id"));
            } else {
                tBillIds.add(redConfirmBill.get("id"));
            }
        }
    }


    public static void clearWorkbench(ListSelectedRowCollection rows) {
        // An empty selection does nothing.
        if (rows.size() == 0) {
            return;
        }
        Object[] pks = rows.getPrimaryKeyValues();
        clearWorkbench(pks);
    }

    public static void clearWorkbench(Object[] pks) {
        // The cache key is the primary key followed by "workbench". An entry is removed only when
        // it stores the current user's id, so entries held by other users stay.
        String currentUserId = RequestContext.get().getUserId();
        for (Object pk : pks) {
            String cacheUserId = CacheHelper.get(pk + "workbench");
            if (currentUserId.equals(cacheUserId)) {
                CacheHelper.remove(pk + "workbench");
            }
        }
    }

    /**
     * 根据表名获取提交单据单据状态
     */
    @SdkDeprecated
    public static String getBillStatusByTableName(String tableName, String source) {
        // The configuration value under type sim_not_approval_required and key tableName. A blank
        // value means no approval is required.
        String billStatusStr = ImcConfigUtil.getValue("sim_not_approval_required", tableName);
        if (StringUtils.isBlank(billStatusStr)) {
            return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
        }

        try {
            // 单字符配置直接作为单据状态
            if (billStatusStr.length() == 1) {
                return getBillStatus(billStatusStr);
            } else {
                // 否则按来源解析JSON配置
                billStatusStr = JSONObject.parseObject(billStatusStr).getString(source);
                if (StringUtils.isBlank(billStatusStr)) {
                    return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
                }
                return getBillStatus(billStatusStr);
            }
        } catch (Exception e) {
            // 配置解析失败时按无需审批处理
            return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
        }
    }

    /**
     * 优先取组织级参数，未配置时按表配置获取单据状态
     *
     * @param tableName 表名
     * @param source    来源
     * @param orgId     组织id
     * @return 单据状态
     */
    public static String getBillStatusByTableName(String tableName, String source, long orgId) {
        // A non-blank organisation parameter is returned as stored, without the BillStatusEnum
        // validation that the table-level path applies.
        String billStatusStr = SystemParameterHelper.getSimParameter(orgId, tableName);
        if (StringUtils.isNotBlank(billStatusStr)) {
            return billStatusStr;
        }
        return getBillStatusByTableName(tableName, source);
    }

    /**
     * 原始单据：优先组织级，未命中时再按字段配置
     */
    public static String getBillStatusByTableName(String tableName, String source, long orgId, DynamicObject bill) {
        // Order of precedence: organisation parameter, then field conditions (sim_original_bill
        // only), then table-level configuration.
        String orgLevelStatus = SystemParameterHelper.getSimParameter(orgId, tableName);
        if (StringUtils.isNotBlank(orgLevelStatus)) {
            return orgLevelStatus;
        }
        // Field-condition rules are only consulted for the original bill table.
        if ("sim_original_bill".equals(tableName)) {
            String byField = getBillStatusByFieldCondition(bill);
            if (StringUtils.isNotBlank(byField)) {
                return byField;
            }
        }
        return getBillStatusByTableName(tableName, source);
    }

    /**
     * 原始单据是否已配置“特定字段审批流”规则
     */
    public static boolean isOriginalBillFieldConditionConfigured() {
        // True when the field-condition rule list is configured for original bills.
        return StringUtils.isNotBlank(ImcConfigUtil.getValue("sim_not_approval_required", "sim_original_bill_field"));
    }

    /**
     * 原始单据：根据字段条件获取单据状态（从上往下第一条匹配）。
     * <p>
     * 配置示例：[{"field":"xxx","value":"yyy","status":"2"},{"other":"other","status":"01"}]
     *
     * @param bill 原始单据行（可空）
     * @return 单据状态编码；未配置/未命中返回 null
     */
    private static String getBillStatusByFieldCondition(DynamicObject bill) {
        // A null bill skips field conditions, so the caller falls back to table-level
        // configuration.
        if (null == bill) {
            return null;
        }
        String configStr = ImcConfigUtil.getValue("sim_not_approval_required", "sim_original_bill_field");
        if (StringUtils.isBlank(configStr)) {
            return null;
        }
        try {
            JSONArray arr = JSONArray.parseArray(configStr);
            if (null == arr) {
                return null;
            }
            String otherStatus = null;
            // Entries are checked in array order and the first field match wins. Entries marked
            // "other" are not matched immediately: the first one's status is kept and only used
            // after no field entry matched.
            for (int i = 0; i < arr.size(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                if (null == obj) {
                    continue;
                }
                String status = obj.getString("status");
                // Entries without a status are ignored, including "other" entries.
                if (StringUtils.isBlank(status)) {
                    continue;
                }
                // other 配置项记录兜底状态，最后统一返回
                if ("other".equals(obj.getString("other"))) {
                    if (null == otherStatus) {
                        otherStatus = status;
                    }
                    continue;
                }
                String field = obj.getString("field");
                if (StringUtils.isBlank(field)) {
                    continue;
                }
                // Fields the bill does not have are skipped, so a rule for an unknown field never
                // matches.
                if (!DynamicObjectUtil.checkDynamicObjectHasField(bill, field)) {
                    continue;
                }
                // 仅支持文本/数字字段
                if (!BillHelper.isTextOrNumberField(bill, field)) {
                    LOGGER.warn("getBillStatusByFieldCondition skip non text/number field: {}, configIndex={}", field, i);
                    continue;
                }
                // Null and empty compare equal after defaultString, so a configured value ""
                // matches an empty string value. Whitespace is not trimmed, so " " does not match
                // "".
                String fieldVal = bill.getString(field);
                // 空值(null/空串)统一按空值处理，不区分字符串空白
                String expected = obj.getString("value");
                if (Objects.equals(StringUtils.defaultString(fieldVal), StringUtils.defaultString(expected))) {
                    // A matched status that is not a BillStatusEnum code resolves to the
                    // no-approval code, and the fallback is logged.
                    String resolved = getBillStatus(status);
                    if (!status.equals(resolved)) {
                        LOGGER.warn("getBillStatusByFieldCondition illegal status [{}], fallback to {}", status, resolved);
                    }
                    return resolved;
                }
            }

            // With no match and no "other" entry, null tells the caller to use the table-level
            // configuration.
            if (null == otherStatus) {
                return null;
            }
            String resolved = getBillStatus(otherStatus);
            if (!otherStatus.equals(resolved)) {
                LOGGER.warn("getBillStatusByFieldCondition illegal other status [{}], fallback to {}", otherStatus, resolved);
            }
            return resolved;
        } catch (Exception e) {
            // Malformed JSON or any other failure is logged with the configuration text and
            // treated as "no rule", so the caller falls back.
            LOGGER.error("getBillStatusByFieldCondition parse config failed, config=" + configStr, e);
            return null;
        }
    }

    /**
     * Only string or numeric values qualify. A null value fails both instanceof checks, so a field
     * whose current value is null is skipped by the rule matching.
     */
    private static boolean isTextOrNumberField(DynamicObject bill, String field) {
        try {
            Object value = bill.get(field);
            return value instanceof CharSequence || value instanceof Number;
        } catch (Exception ignore) {
            // 取值异常时视为不支持
            return false;
        }
    }

    private static String getBillStatus(String billStatusStr) {
        // Returns the code unchanged when it belongs to BillStatusEnum, otherwise the no-approval
        // code.
        if (Arrays.stream(BillStatusEnum.values()).anyMatch(status -> status.getCode().equals(billStatusStr))) {
            return billStatusStr;
        }
        return BillStatusEnum.NO_APPROVAL_REQUIRED.getCode();
    }

    /**
     * 根据单据状态获取综合状态
     **/
    public static String getComprehensiveStatusByBillStatus(String billStatus) {
        // Maps bill status to the combined status. Temporary save gives "11" and in-audit gives
        // "12". Audit success and no-approval both give "01". Blank or any other status gives an
        // empty string.
        if (StringUtils.isBlank(billStatus)) {
            return "";
        } else {
            if (BillStatusEnum.TEMP_SAVE.getCode().equals(billStatus)) {
                // 综合单据状态  暂存
                return "11";
            } else if (BillStatusEnum.IN_AUDIT.getCode().equals(billStatus)) {
                // 综合单据状态  审核中
                return "12";
            } else if (BillStatusEnum.AUDIT_SUCCESS.getCode().equals(billStatus)) {
                // 综合单据状态  已审核（审核通过）
                return "01";
            }
            if (BillStatusEnum.NO_APPROVAL_REQUIRED.getCode().equals(billStatus)) {
                // 综合单据状态  无需审批
                return "01";
            }
            return "";
        }
    }

    /**
     * 获取批次号后缀
     *
     * @param index 批次号的顺序
     * @return 批次号后缀
     */
    public static String getBatchNumbersuffix(int index) {
        // Left-pads the decimal index with zeros to four characters: 7 gives "0007" and 123 gives
        // "0123". Values with four or more digits, such as 12345, are returned unchanged.
        StringBuilder suffix = new StringBuilder(String.valueOf(index));
        int digit = suffix.toString().length();
        for (int i = digit; i < 4; i++) {
            suffix.insert(0, '0');
        }
        return suffix.toString();
    }

    /**
     * 发票特定商品编码备注校验（已停用，始终返回null）
     **/
    @Deprecated
    public static ErrorMsgDTO checkInvoiceSpecialGoodCodeRemark(DynamicObject invoiceDynamicObject) {
        return null;
    }

    /**
     * 发票list特定商品编码备注校验（已停用，始终返回null）
     **/
    @Deprecated
    public static ErrorMsgDTO checkInvoiceListSpecialGoodCodeRemark(List<DynamicObject> batchSourceInvoiceList) {
        return null;
    }

    /**
     * 勾选发票特定商品编码备注校验（已停用，始终返回null）
     **/
    @Deprecated
    public static ErrorMsgDTO checkInvoiceSpecialGoodCodeRemark(ListSelectedRowCollection rows) {
        return null;
    }

    /**
     * 勾选红字信息表特定商品编码备注校验（已停用，始终返回null）
     **/
    @Deprecated
    public static ErrorMsgDTO checkRedInfoSpecialGoodCodeRemark(ListSelectedRowCollection rows) {
        return null;
    }

    /**
     * 勾选原始单据特定商品编码备注校验（已停用，始终返回null）
     **/
    public static ErrorMsgDTO checkBillSpecialGoodCodeRemark(DynamicObject[] dynamicObjects) {
        return null;
    }

    /**
     * 特定商品编码备注校验（已停用，始终返回null）
     */
    @Deprecated
    public static ErrorMsgDTO checkSpecialGoodCodeRemark(AbstractFormPlugin that, JSONObject dataArr, String from) {
        return null;
    }

    /**
     * 拆分后的备注校验（已停用，始终返回null）
     **/
    public static ErrorMsgDTO checkSplitSpecialGoodCodeRemark(String ars, String from) {
        return null;
    }

    /**
     * 以首张单据的开票人打开选择开票设备界面
     *
     * @param that    插件
     * @param bills   单据
     * @param typeSet 开票/重开
     */
    @SdkDeprecated
    public static void checkIssuePushSpecialCodeRemark(AbstractFormPlugin that, DynamicObject[] bills, HashSet<Object> typeSet) {
        // The first bill's drawer is used for the whole batch, so the array must contain at least
        // one bill.
        issuePushBill(that, Stream.of(bills).map(DataEntityBase::getPkValue).toArray(), typeSet, bills[0].getString("drawer"));
    }

    /**
     * 打开选择开票设备界面
     *
     * @param that    插件
     * @param pks     单据pks
     * @param typeSet 类型
     * @deprecated 请使用issuePushBill(that, pks, typeSet, drawer)方法
     */
    @Deprecated
    public static void issuePushBill(AbstractFormPlugin that, Object[] pks, HashSet<Object> typeSet) {
        // Delegates with a null drawer.
        issuePushBill(that, pks, typeSet, null);
    }

    /**
     * 打开选择开票设备界面
     *
     * @param that    插件
     * @param pks     单据pks
     * @param typeSet 类型
     * @param drawer  开票人
     */
    public static void issuePushBill(AbstractFormPlugin that, Object[] pks, HashSet<Object> typeSet, String drawer) {
        try {
            // The dialog receives the primary keys, the type set and the drawer. Its close
            // callback is identified by "btn_clickopeninvoice".
            HashMap<String, Object> params = Maps.newHashMap();
            params.put("pks", pks);
            params.put("typeSet", typeSet);
            params.put("drawer", drawer);
            ViewUtil.openDialog(that, params, SIM_SELECT_DEVICE, "btn_clickopeninvoice");
        } catch (Exception e) {
            // Any failure while opening the dialog is shown as a tip notification instead of being
            // thrown.
            that.getView().showTipNotification(e.getMessage());
        }
    }

    /**
     * 提交单据数量限制(单表)
     */
    @SdkDeprecated
    public static int getBillLimitCount() {
        // The default comes from the enum's default value parsed as an int; configuration can
        // override it through getLimitCount.
        return getLimitCount(CacheKeyEnum.SIM_ORIGINAL_BILL_SUBMIT_LIMIT.getConfigType(),
                CacheKeyEnum.SIM_ORIGINAL_BILL_SUBMIT_LIMIT.getConfigKey(),
                Integer.parseInt(CacheKeyEnum.SIM_ORIGINAL_BILL_SUBMIT_LIMIT.getDefaultValue()));
    }

    /**
     * 提交单据明细数量限制
     */
    public static int getBillItemLimitCount() {
        // Defaults to 30000 items when no valid configuration exists.
        return getLimitCount("sim_originalbill_config",
                "submit_item_limit_count",
                30000);
    }

    /**
     * 获取最大数量
     */
    public static int getLimitCount(String configType, String configKey, int defaultCount) {
        try {
            // A missing or non-numeric configuration keeps the passed default. For example, "abc"
            // with default 30000 returns 30000, and "-5" is clamped to 0 below.
            defaultCount = Integer.parseInt(ImcConfigUtil.getValue(configType, configKey));
        } catch (Exception ignore) {
            // 配置缺失或非法时使用默认值
        }
        if (defaultCount < 0) {
            defaultCount = 0;
        }
        return defaultCount;
    }

    /**
     * 关闭前检查单据关联关系
     *
     * @param relateOriginalBillPks 关联红字信息表的单据
     * @param relateInvoiceBillPks  关联发票的单据
     * @param redConfirmBillPks     关联红字确认单的单据
     */
    @SdkDeprecated
    public static void checkRelation(List<Object> relateOriginalBillPks, List<Object> relateInvoiceBillPks, List<Object> redConfirmBillPks) {
        //关联的发票存在未开具的，不支持关闭
        if (!relateInvoiceBillPks.isEmpty()) {
            // Target ids come from undeleted relation rows. If fewer issued invoices load than
            // there are distinct target ids, at least one related invoice is not issued, or is
            // missing, and closing is refused. For example, three targets with two issued invoices
            // throws.
            HashSet<Object> tBillPks = getRelatePks(relateInvoiceBillPks);
            QFilter issuedFilter = new QFilter("issuestatus", QCP.equals, IssueStatusEnum.ok.getCode());
            DynamicObject[] invoices = BusinessDataServiceHelper.load("sim_vatinvoice",
                    "invoiceno",
                    new QFilter("id", QCP.in, tBillPks.toArray()).and(issuedFilter).toArray());
            if (invoices.length != tBillPks.size()) {
                throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_10",
                        "imc-sim-common"));
            }
        }
        //关联的红字信息存在未开具的，不支持关闭
        if (!relateOriginalBillPks.isEmpty()) {
            // Each loaded red info row without an issue time blocks closing; ids that do not load
            // are not checked.
            HashSet<Object> redInfoPks = getRelatePks(relateOriginalBillPks);
            DynamicObject[] redInfos = BusinessDataServiceHelper.load("sim_red_info", "issuetime",
                    new QFilter("id", QCP.in, redInfoPks.toArray()).toArray());
            for (DynamicObject redInfo : redInfos) {
                Object issueTime = redInfo.get("issuetime");
                if (null == issueTime) {
                    throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_10",
                            "imc-sim-common"));
                }
            }
        }
        //关联的红字确认单存在未开具的，不支持关闭
        if (!redConfirmBillPks.isEmpty()) {
            // Each loaded red confirmation bill without an invoice number blocks closing.
            HashSet<Object> redConfirmPks = getRelatePks(redConfirmBillPks);
            DynamicObject[] redConfirms = BusinessDataServiceHelper.load("sim_red_confirm_bill", "invoiceno",
                    new QFilter("id", QCP.in, redConfirmPks.toArray()).toArray());
            for (DynamicObject redConfirm : redConfirms) {
                String invoiceNo = (String) redConfirm.get("invoiceno");
                if (StringUtils.isBlank(invoiceNo)) {
                    throw new KDBizException(ResManager.loadKDString("所选单据存在未开具的发票，不支持关闭", "BillHelper_10",
                            "imc-sim-common"));
                }
            }
        }
    }

    private static HashSet<Object> getRelatePks(List<Object> relateInvoicePks) {
        // Relation rows flagged isdelete "Y" are excluded. The result is the distinct set of
        // target ids for the given source bills.
        QFilter deleteFilter = new QFilter("isdelete", QCP.not_equals, "Y");
        QFilter filter = new QFilter("sbillid", QCP.in, relateInvoicePks.toArray()).and(deleteFilter);
        DynamicObject[] relations = BusinessDataServiceHelper.load("sim_bill_inv_relation",
                "tbillid",
                filter.toArray());
        HashSet<Object> tBillPks = new HashSet<>();
        for (DynamicObject relation : relations) {
            tBillPks.add(relation.get("tbillid"));
        }
        return tBillPks;
    }

    /**
     * Blanks the blue invoice and red info fields on the given object only; it does not save
     * anything.
     */
    public static void clearRedInvoiceData(DynamicObject reIssueBill) {
        reIssueBill.set("blueinvoicecode", "");
        reIssueBill.set("blueinvoiceno", "");
        reIssueBill.set("originalissuetime", null);
        reIssueBill.set("blueinvoicetype", "");
        reIssueBill.set("redreason", "");
        reIssueBill.set("applicant", "");
        reIssueBill.set("infocode", "");
    }

    /**
     * 蓝票关联附加单号的公共过滤条件
     */
    public static QFilter notCancelFilter() {
        // Shared condition that drops cancelled add-on invoice records from every lookup in this
        // class.
        return new QFilter("iscancel", QCP.not_equals, BillRelateInvoicesConstant.IsCancelEnum.YES);
    }

    /**
     * 是否是扫码单据
     *
     * @param billSource 单据来源
     * @return true:扫码单据
     */
    public static boolean isBillFromQrScan(String billSource) {
        // Billsource values "7" and "5" count as scan-created bills.
        return "7".equals(billSource) || "5".equals(billSource);
    }

    public static StringBuilder getNegativeBillDiffError(DynamicObject[] bills) {
        // The tolerance is read once from the first bill's organisation and applied to every bill
        // in the array, so the array must not be empty.
        BigDecimal negativeBillDiff = SystemParameterHelper.getSimParameterBigDecimal(DynamicObjectUtil.getDynamicObjectLongValue(bills[0].get("orgid")),
                "negativebilldiff");
        // 若为0不用校验
        if (MathUtils.isZero(negativeBillDiff)) {
            return new StringBuilder();
        }
        return getDescription(bills, negativeBillDiff);
    }

    /**
     * For each bill with an info code, the red confirmation bill numbered with that code is
     * compared on tax. The difference is | |confirmation tax| - |bill tax| |. Example:
     * confirmation -100.00, bill -99.50, tolerance 1 gives 0.50, which appends a warning. With
     * tolerance 0.3 the same bill throws, and earlier warnings are lost with the exception.
     */
    public static StringBuilder getDescription(DynamicObject[] bills, BigDecimal negativeBillDiff) {
        StringBuilder stringBuilder = new StringBuilder();
        for (DynamicObject bill : bills) {
            if (StringUtils.isEmpty(bill.getString("infocode"))) {
                continue;
            }
            // 找出原始单据关联的红字确认单
            DynamicObject redConfirm = QueryServiceHelper.queryOne("sim_red_confirm_bill",
                    "totaltax",
                    new QFilter("number", QCP.equals, bill.getString("infocode")).toArray());
            if (redConfirm != null) {
                BigDecimal configDiff = negativeBillDiff.abs();
                BigDecimal redConfirmDiff = redConfirm.getBigDecimal("totaltax").abs()
                        .subtract(bill.getBigDecimal("totaltax").abs()).abs();
                // configDiff minus the difference below zero means the difference exceeds the
                // tolerance. A difference exactly equal to the tolerance is only a warning.
                if (configDiff.subtract(redConfirmDiff).compareTo(BigDecimal.ZERO) < 0) {
                    // 税额差异超过容差范围，校验不通过
                    String error = String.format(ResManager.loadKDString("单据：%1$s,合计税额与红字确认单税额差异已超过容差范围，存在税额差异为%2$s,允许容差范围±%3$s,单据税额%4$s,红字确认单税额%5$s",
                            "BillHelper_13",
                            "imc-sim-common")
                            , bill.getString("billno")
                            , redConfirmDiff.stripTrailingZeros().toPlainString()
                            , configDiff
                            , bill.getBigDecimal("totaltax").stripTrailingZeros().toPlainString()
                            , redConfirm.getBigDecimal("totaltax").stripTrailingZeros().toPlainString());
                    throw new KDBizException(error);
                } else if (redConfirmDiff.compareTo(BigDecimal.ZERO) != 0) {
                    // 容差范围内存在税额差异，记录提示
                    String error = String.format(ResManager.loadKDString("单据：%1$s,合计税额与红字确认单存在税额差异为%2$s,允许容差范围±%3$s,单据税额%4$s,红字确认单税额%5$s",
                            "BillHelper_12",
                            "imc-sim-common")
                            , bill.getString("billno")
                            , redConfirmDiff.stripTrailingZeros().toPlainString()
                            , configDiff.stripTrailingZeros().toPlainString()
                            , bill.getBigDecimal("totaltax").stripTrailingZeros().toPlainString()
                            , redConfirm.getBigDecimal("totaltax").stripTrailingZeros().toPlainString());
                    stringBuilder.append(error).append("\n");
                }
            }
        }
        return stringBuilder;
    }

    /**
     * Applies the same tolerance check to match bills, comparing the match bill's applytax with
     * the confirmation tax. The tolerance is read from each match bill's own organisation, and
     * each match bill id is checked only once.
     */
    public static StringBuilder getMatchNegativeBillDiffError(DynamicObjectCollection matchBills) {
        StringBuilder stringBuilder = new StringBuilder();
        Set<Long> matchBillIds = new HashSet<>(1);
        // 匹配单识别，做差异校验
        for (DynamicObject matchBill : matchBills) {
            if (matchBillIds.contains(matchBill.getLong("id"))) {
                continue;
            }
            matchBillIds.add(matchBill.getLong("id"));
            //获取单据关联关系
            DynamicObjectCollection relationList = ImcQueryServiceHelper.queryDistinctCollection("sim_matchbill_relation"
                    , "sbillid", "tbillid", Collections.singletonList(matchBill.getLong("id")));
            // All original bills linked to the match bill are loaded with every property, but only
            // the first one's info code selects the red confirmation bill.
            List<Long> billPks = relationList.stream().map(relation -> relation.getLong("sbillid"))
                    .distinct().collect(Collectors.toList());
            QFilter qFilter = new QFilter("id", QCP.in, billPks);
            //获取原始单据详情
            DynamicObject[] bills = BusinessDataServiceHelper.load("sim_original_bill",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_original_bill"), qFilter.toArray());
            if (null == bills || bills.length == 0) {
                continue;
            }
            String infoCode = bills[0].getString("infocode");
            if (StringUtils.isEmpty(infoCode)) {
                continue;
            }
            // 找出原始单据关联的红字确认单
            DynamicObject redConfirm = BusinessDataServiceHelper.loadSingle("sim_red_confirm_bill",
                    PropertieUtil.getAllPropertiesSplitByComma("sim_red_confirm_bill"),
                    new QFilter("number", QCP.equals, infoCode).toArray());
            if (redConfirm != null) {
                //获取系统参数的税额差异
                BigDecimal negativeBillDiff = SystemParameterHelper.getSimParameterBigDecimal(
                        DynamicObjectUtil.getDynamicObjectLongValue(matchBill.get("org")), "negativebilldiff");
                // A zero tolerance disables the check for this match bill; it is read only after
                // the confirmation bill has been found.
                if (MathUtils.isZero(negativeBillDiff)) {
                    continue;
                }
                BigDecimal configDiff = negativeBillDiff.abs();
                //计算合计税额和红字确认单的税额差
                BigDecimal redConfirmDiff = redConfirm.getBigDecimal("totaltax").abs()
                        .subtract(matchBill.getBigDecimal("applytax").abs()).abs();
                // Exceeding the tolerance throws at the first failing match bill, and warnings
                // gathered so far are discarded.
                if (configDiff.subtract(redConfirmDiff).compareTo(BigDecimal.ZERO) < 0) {
                    // 税额差异超过容差范围，校验不通过
                    String error = String.format(ResManager.loadKDString("单据：%1$s,合计税额与红字确认单税额差异已超过容差范围，存在税额差异为%2$s,允许容差范围±%3$s,单据税额%4$s,红字确认单税额%5$s",
                            "BillHelper_13",
                            "imc-sim-common")
                            , matchBill.getString("billno")
                            , redConfirmDiff.stripTrailingZeros().toPlainString()
                            , configDiff
                            , matchBill.getBigDecimal("applytax").stripTrailingZeros().toPlainString()
                            , redConfirm.getBigDecimal("totaltax").stripTrailingZeros().toPlainString());
                    throw new KDBizException(error);
                } else if (redConfirmDiff.compareTo(BigDecimal.ZERO) != 0) {
                    // 容差范围内存在税额差异，记录提示
                    String error = String.format(ResManager.loadKDString("单据：%1$s,合计税额与红字确认单存在税额差异为%2$s,允许容差范围±%3$s,单据税额%4$s,红字确认单税额%5$s",
                            "BillHelper_12",
                            "imc-sim-common")
                            , matchBill.getString("billno")
                            , redConfirmDiff.stripTrailingZeros().toPlainString()
                            , configDiff.stripTrailingZeros().toPlainString()
                            , matchBill.getBigDecimal("applytax").stripTrailingZeros().toPlainString()
                            , redConfirm.getBigDecimal("totaltax").stripTrailingZeros().toPlainString());
                    stringBuilder.append(error).append("\n");
                }
            }
        }
        return stringBuilder;
    }

    /**
     * 获取批量处理状态描述
     *
     * @param code 状态code
     * @return 状态描述
     */
    public static String getBatchStatusDescription(String code) {
        // Codes "0", "1" and "-1" have their own texts, matching the pending and processing codes
        // in dealBatchStatusSet. Any other code, including null, is described as completed.
        if ("0".equals(code)) {
            return ResManager.loadKDString("待处理", "AbstractInvoiceOriginalBillWorkbenchPlugin_191", "imc-sim-formplugin");
        } else if ("1".equals(code)) {
            return ResManager.loadKDString("处理中", "AbstractInvoiceOriginalBillWorkbenchPlugin_192", "imc-sim-formplugin");
        } else if ("-1".equals(code)) {
            return ResManager.loadKDString("处理失败", "AbstractInvoiceOriginalBillWorkbenchPlugin_193", "imc-sim-formplugin");
        }
        return ResManager.loadKDString("处理完成", "AbstractInvoiceOriginalBillWorkbenchPlugin_194", "imc-sim-formplugin");

    }
}
