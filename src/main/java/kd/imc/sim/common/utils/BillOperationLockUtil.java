/*
 * Guards invoice bill operations with three kinds of lock. An organisation-wide distributed lock
 * serialises callers of the same org while they run. Inside it, getBillsDbLock and
 * getMatchBillsDbLock write one row per bill into t_sim_data_lock under a batch number, which
 * releaseDbLock later removes. getBillsLock places one cache entry per bill keyed orgId!!!billNo,
 * which unOperationLook later removes when given the same value. getBillsDbLock and getBillsLock
 * also check that each bill exists in the org and that it is not already applied (confirmstate 2).
 */
package kd.imc.sim.common.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.helper.ImcQueryServiceHelper;
import kd.imc.bdm.common.util.BigDecimalUtil;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.ImcConfigUtil;

public class BillOperationLockUtil {
    private static final Log LOGGER = LogFactory.getLog(BillOperationLockUtil.class);

    public static final String SAVE_INVOICE = "SAVE_INVOICE";

    /**
     * 锁记录过期 时间
     */
    public static final int TIME_OUT = 3 * 60 * 60;
    /**
     * 尝试获取锁时间
     */
    private static final int DEFAULT_TRY_LOCK_TIME = 30 * 60;

    /**
     * 30000, the wait passed to tryLock by the two DB-lock methods.
     */
    private static final int DB_LOCK_TRY_LOCK_TIME = 30 * 1000;

    @SuppressWarnings("unchecked")
    public static void getBillsDbLock(String batchNo, List<String> billNos, long orgId) {
        // The lock name joins the org id with SAVE_INVOICE (org 100 gives 100SAVE_INVOICE) and is
        // shared with getBillsLock, so these two methods exclude each other for one org;
        // try-with-resources closes the lock when the block ends.
        try (DLock lock = DLock.create(orgId + SAVE_INVOICE, SAVE_INVOICE)) {
            boolean getLock = lock.tryLock(DB_LOCK_TRY_LOCK_TIME);
            if (!getLock) {
                // On timeout the org name is looked up only to word the message; an unknown org
                // gets the generic one.
                DynamicObject org = QueryServiceHelper.queryOne("bdm_org", "name", new QFilter("id", "=", orgId).toArray());
                if (org != null) {
                    LOGGER.info("获取锁失败，组织被占用");
                    throw new KDBizException(
                        String.format(ResManager.loadKDString("组织[%s]正在操作业务，请稍后再试", "BillOperationLockUtil_3", "imc-sim-common"), org.getString("name")));
                }
                throw new KDBizException(ResManager.loadKDString("正在操作业务，请稍后再试", "BillOperationLockUtil_4", "imc-sim-common"));
            }
            // Rows are written in their own transaction before the checks below, so if a bill is
            // missing or already applied, the exception leaves them committed; releaseDbLock with
            // the same batchNo removes them.
            writeDbLock(batchNo, billNos, "sim_original_bill");
            DynamicObjectCollection bills = getBillByBillNos(billNos, orgId);
            Map<String, String> billConfirmStates = bills.stream()
                    .collect(Collectors.toMap(k -> k.getString("billno"), v -> v.getString("confirmstate"), (v1, v2) -> v1));
            for (String billNo : billNos) {
                String confirmState = billConfirmStates.get(billNo);
                //判断单据存在，且申请状态改变，而不是单据存在，且得到锁
                if (StringUtils.isBlank(confirmState)) {
                    throw new KDBizException(String.format(ResManager.loadKDString("单据“%s”不存在。", "BillOperationLockUtil_2", "imc-sim-common"), billNo));
                }
                if ("2".equals(confirmState)) {
                    LOGGER.info(String.format("单据%s状态已被确认", billNo));
                    throw new KDBizException(String.format(ResManager.loadKDString("单据“%s”申请状态为“已申请”，不能提交。", "BillOperationLockUtil_0", "imc-sim-common"), billNo));
                }
            }
        }
    }

    /**
     * 获取红票匹配单据锁
     *
     * @param batchNo
     * @param billNos
     * @param orgId
     */
    public static void getMatchBillsDbLock(String batchNo, List<String> billNos, long orgId) {
        // Uses its own lock name, so red-invoice matching does not wait on saving; it writes rows
        // under sim_match_bill without checking bill states.
        try (DLock lock = DLock.create(orgId + "matchbill_red", "matchbill_red")) {
            if (!lock.tryLock(DB_LOCK_TRY_LOCK_TIME)) {
                DynamicObject org = QueryServiceHelper.queryOne("bdm_org", "name", new QFilter("id", "=", orgId).toArray());
                if (org != null) {
                    LOGGER.info("获取锁失败，组织被占用");
                    throw new KDBizException(String.format(ResManager.loadKDString("组织[%s]正在操作业务，请稍后再试", "BillOperationLockUtil_3", "imc-sim-common"), org.getString("name")));
                }
                throw new KDBizException(ResManager.loadKDString("正在操作业务，请稍后再试", "BillOperationLockUtil_4", "imc-sim-common"));
            }
            writeDbLock(batchNo, billNos, "sim_match_bill");
        }
    }



    /**
     * 写入数据锁
     *
     * @param batchNo
     * @param billNos
     * @param entityKey
     */
    private static void writeDbLock(String batchNo, List<String> billNos, String entityKey) {
        // 通过独立事务写入锁记录
        Date today = new Date();
        long userId = Long.parseLong(RequestContext.get().getUserId());
        String insertSql = "insert into t_sim_data_lock(fid, fbatchno, fcreatedate, fcreater, foperatekey, funiquekey, fentitykey) values (?,?,?,?,?,?,?)";
        List<Object[]> paramsList = new ArrayList<>(billNos.size());
        // One global id per bill; row i pairs id i with billNos.get(i), and foperatekey stays
        // empty.
        long[] idArr = DB.genGlobalLongIds(billNos.size());
        for (int i = 0; i < idArr.length; i++) {
            Object[] array = new Object[]{idArr[i], batchNo, today, userId, "", billNos.get(i), entityKey};
            paramsList.add(array);
        }
        // requiresNew makes the insert commit apart from the caller's transaction, so the rows
        // persist even if the caller later rolls back; on failure only this transaction is rolled
        // back, and it is always closed.
        TXHandle tx = TX.requiresNew();
        try {
            DB.executeBatch(DBRoute.of("taxc"), insertSql, paramsList);
        } catch (Exception e) {
            LOGGER.error("获取锁失败", e);
            // 回滚独立事务
            tx.markRollback();
            throw new KDBizException(ResManager.loadKDString("获取锁失败", "BillOperationLockUtil_5", "imc-sim-common"));
        } finally {
            tx.close();
        }
    }

    public static void releaseDbLock(String batchNo) {
        // Deletes every row of the batch, whichever entity wrote it, again in a transaction of its
        // own.
        String deleteSql = "delete from t_sim_data_lock where fbatchno = ?";
        TXHandle tx = TX.requiresNew();
        try {
            DB.execute(DBRoute.of("taxc"), deleteSql, new Object[]{batchNo});
        } catch (Exception e) {
            LOGGER.error("获取锁失败", e);
            tx.markRollback();
            throw new KDBizException(ResManager.loadKDString("获取锁失败", "BillOperationLockUtil_5", "imc-sim-common"));
        } finally {
            tx.close();
        }
    }

    /**
     * 解锁票据锁
     *
     * @param orgId
     * @param billNos
     */
    public static void unOperationLook(String orgId, List<String> billNos, String lockCacheVal) {

        for (String billNo : billNos) {
            String cacheKey = orgId + "!!!" + billNo;
            String cache = CacheHelper.get(cacheKey);
            // An entry is removed only when it holds the same value the caller locked with, so
            // another holder's entry is left alone.
            if (StringUtils.isNotBlank(cache) && cache.equals(lockCacheVal)) {
                CacheHelper.remove(cacheKey);
            }
        }
    }

    /**
     * 解锁票据锁
     *
     * @param orgId
     * @param billNos
     */
    @Deprecated
    public static void unOperationLook(String orgId, List<String> billNos) {
        // Uses the current trace id as the value, matching the deprecated getBillsLock, so both
        // must run under the same trace for the entry to be removed.
        unOperationLook(orgId, billNos, RequestContext.get().getTraceId());

    }

    @Deprecated
    public static boolean getBillsLock(List<String> billNos, boolean isSaved, long orgId) {
        return getBillsLock(billNos, isSaved, orgId, RequestContext.get().getTraceId());
    }

    /**
     * 1. 获取票据锁。
     * 2. 检测票据存在，未保存时已申请的单据报错。
     *
     * @param billNos     申请单据编号集合
     * @param orgId       组织id
     * @param lockCacheVal lock_cache 组装缓存的val，只有val相同，才能解锁
     * @param isSaved     是否已申请 false 未申请
     * @return 是否获取到锁
     */
    @SuppressWarnings("unchecked")
    public static boolean getBillsLock(List<String> billNos, boolean isSaved, long orgId, String lockCacheVal) {
        LOGGER.info("run getBillsLock");
        Map<String, Boolean> billLocks = new HashMap<>(billNos.size());
        // Same org lock as getBillsDbLock, but with the longer DEFAULT_TRY_LOCK_TIME wait.
        try (DLock lock = DLock.create(orgId + SAVE_INVOICE, SAVE_INVOICE)) {
            boolean getLock = lock.tryLock(DEFAULT_TRY_LOCK_TIME);
            if (!getLock) {
                DynamicObject org = QueryServiceHelper.queryOne("bdm_org", "name", new QFilter("id", "=", orgId).toArray());
                if (org != null) {
                    LOGGER.info("获取锁失败，组织被占用");
                    throw new KDBizException(
                            String.format(ResManager.loadKDString("组织[%s]正在操作业务，请稍后再试", "BillOperationLockUtil_3", "imc-sim-common"),
                                    org.getString("name")));
                }
                throw new KDBizException(ResManager.loadKDString("正在操作业务，请稍后再试", "BillOperationLockUtil_4", "imc-sim-common"));
            }
            //获取缓存锁记录
            for (String billNo : billNos) {
                // getLock is reset for each bill: any non-blank cached value means another holder,
                // otherwise the entry is stored with lockCacheVal. With a non-blank lockCacheVal,
                // a bill number listed twice finds its own first entry and is then reported as
                // occupied.
                getLock = true;
                String cacheKey = orgId + "!!!" + billNo;
                if (StringUtils.isNotBlank(CacheHelper.get(cacheKey))) {
                    //获取锁失败
                    getLock = false;
                } else {
                    //成功
                    CacheHelper.put(cacheKey, lockCacheVal, TIME_OUT);
                }
                billLocks.put(billNo, getLock);
            }

            // Entries placed above stay in the cache if a later check throws; unOperationLook with
            // the same lockCacheVal removes them.
            DynamicObjectCollection bills = getBillByBillNos(billNos, orgId);
            Map<String, String> billConfirmStates = bills.stream()
                .collect(Collectors.toMap(k -> k.getString("billno"), v -> v.getString("confirmstate"), (v1, v2) -> v1));
            for (String billNo : billNos) {
                // Bills are checked in list order and the first failure throws; e.g. for [A, B]
                // with B occupied, A is checked for existence first, then B throws 被占用.
                if (billLocks.get(billNo)) {
                    String confirmState = billConfirmStates.get(billNo);
                    //判断单据存在，且申请状态改变，而不是单据存在，且得到锁
                    if (StringUtils.isBlank(confirmState)) {
                        throw new KDBizException(String.format(ResManager.loadKDString("单据“%s”不存在。", "BillOperationLockUtil_2", "imc-sim-common"), billNo));
                    }
                    // With isSaved true, an already-applied bill is allowed.
                    if (!isSaved && "2".equals(confirmState)) {
                        LOGGER.info(String.format("单据%s状态已被确认", billNo));
                        throw new KDBizException(String.format(ResManager.loadKDString("单据“%s”申请状态为“已申请”，不能提交。", "BillOperationLockUtil_0", "imc-sim-common"), billNo));
                    }
                } else {
                    LOGGER.info("获取锁失败，单据被占用");
                    throw new KDBizException(String.format(ResManager.loadKDString("单据“%s”被占用。", "BillOperationLockUtil_1", "imc-sim-common"), billNo));
                }
            }
        }
        // Every failure throws, so true is the only value returned.
        return true;
    }

    //获取单据申请状态，根据配置的size查询
    private static DynamicObjectCollection getBillByBillNos(List<String> billNos, long org) {
        // 按单据号查询
        String fields = String.join(",", "confirmstate", "billno");
        QFilter orgFilter = new QFilter("orgid", "=", org);
        // If the configured size is positive and billNos is larger, queryListByIds is used, which
        // queries the numbers in batches, within the org. A size of zero or less always uses the
        // single in-query.
        int size = BigDecimalUtil.transDecimal(ImcConfigUtil.getValue("sim_orginal_bill_query", "sim_orginal_bill_query_size")).intValue();
        // E.g. with size 500, 1200 bill numbers go through queryListByIds and 300 go through one
        // in-query.
        if (size > 0 && billNos.size() > size) {
            //sim_original_bill  单据表识
            return ImcQueryServiceHelper.queryListByIds("sim_original_bill", fields, "billno", billNos, orgFilter);
        } else {
            return  QueryServiceHelper.query("sim_original_bill", fields, new QFilter[]{orgFilter, new QFilter("billno", "in", billNos)});
        }
    }

}
