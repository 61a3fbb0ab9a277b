/*
 * Tests BillOperationLockUtil's two locks. getBillsLock takes a cache lock on bill numbers held by
 * a value such as v1, which only that value frees through unOperationLook, after checking that
 * each bill exists for the org and has a lockable confirmstate. getBillsDbLock writes rows to
 * t_sim_data_lock under a batch number, and releaseDbLock deletes them. setUp stores B35-1 (state
 * 1) and B35-2 (state 2) for org 35 and B35-9 for org 99.
 */
package kd.imc.sim.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import testsupport.Host;

class BillOperationLockUtilTest {

    @BeforeEach
    void setUp() {
        Host.reset();
        Host.save("sim_original_bill", "billno", "B35-1", "confirmstate", "1", "orgid", 35L);
        Host.save("sim_original_bill", "billno", "B35-2", "confirmstate", "2", "orgid", 35L);
        Host.save("sim_original_bill", "billno", "B35-9", "confirmstate", "1", "orgid", 99L);
    }

    @Test
    void cacheLockTakenAndReleased() {
        List<String> bills = List.of("B35-1");
        // v1 takes the lock, so v2 on the same bill is refused with a message naming it.
        assertTrue(BillOperationLockUtil.getBillsLock(bills, false, 35L, "v1"));
        assertEquals("单据“B35-1”被占用。",
                assertThrows(KDBizException.class, () -> BillOperationLockUtil.getBillsLock(bills, false, 35L, "v2")).getMessage());
        // v2 does not hold the lock, so its release leaves it held; only v1's release frees the
        // bill.
        BillOperationLockUtil.unOperationLook("35", bills, "v2");
        assertThrows(KDBizException.class, () -> BillOperationLockUtil.getBillsLock(bills, false, 35L, "v2"));
        BillOperationLockUtil.unOperationLook("35", bills, "v1");
        assertTrue(BillOperationLockUtil.getBillsLock(bills, false, 35L, "v2"));
    }

    @Test
    void unknownAppliedAndOtherOrgBills() {
        assertEquals("单据“NOPE”不存在。", assertThrows(KDBizException.class,
                () -> BillOperationLockUtil.getBillsLock(List.of("NOPE"), false, 35L, "v")).getMessage());
        // With true, the already applied B35-2 can be locked; it is released so that the later
        // refusal comes from its state, not from the lock.
        assertTrue(BillOperationLockUtil.getBillsLock(List.of("B35-2"), true, 35L, "w"));
        BillOperationLockUtil.unOperationLook("35", List.of("B35-2"), "w");
        assertEquals("单据“B35-2”申请状态为“已申请”，不能提交。", assertThrows(KDBizException.class,
                () -> BillOperationLockUtil.getBillsLock(List.of("B35-2"), false, 35L, "v")).getMessage());
        // B35-9 belongs to org 99 and is not found for org 35.
        assertThrows(KDBizException.class, () -> BillOperationLockUtil.getBillsLock(List.of("B35-9"), false, 35L, "v"));
    }

    @Test
    void pastConfiguredSizeBillsReadInChunksOfTheOrg() {
        // A query size of 1 makes the bills read one at a time; B35-9 is still reported missing
        // because only org 35's bills are read.
        Host.save("bdm_imc_config", "type", "sim_orginal_bill_query", "key", "sim_orginal_bill_query_size", "value", "1");
        Host.save("sim_original_bill", "billno", "B35-3", "confirmstate", "1", "orgid", 35L);
        assertTrue(BillOperationLockUtil.getBillsLock(List.of("B35-1", "B35-3"), false, 35L, "x"));
        assertEquals("单据“B35-9”不存在。", assertThrows(KDBizException.class,
                () -> BillOperationLockUtil.getBillsLock(List.of("B35-9", "B35-1"), false, 35L, "y")).getMessage());
    }

    @Test
    void dbLockRowsWrittenAndDeletedByBatch() {
        List<String> bills = List.of("B35-1");
        // One row per bill is written with the bill number as funiquekey; a second batch on the
        // same bill fails until batch-1 is released.
        BillOperationLockUtil.getBillsDbLock("batch-1", bills, 35L);
        assertEquals(bills, lockedBills("batch-1"));
        assertEquals("获取锁失败", assertThrows(KDBizException.class,
                () -> BillOperationLockUtil.getBillsDbLock("batch-2", bills, 35L)).getMessage());
        BillOperationLockUtil.releaseDbLock("batch-1");
        assertTrue(lockedBills("batch-1").isEmpty());
        BillOperationLockUtil.getBillsDbLock("batch-3", bills, 35L);
        assertEquals(bills, lockedBills("batch-3"));
        BillOperationLockUtil.releaseDbLock("batch-3");
    }

    private static List<String> lockedBills(String batchNo) {
        List<String> bills = new ArrayList<>();
        // Reads funiquekey of every lock row of the batch from t_sim_data_lock on route taxc;
        // try-with-resources closes the DataSet.
        try (DataSet rows = DB.queryDataSet("test", DBRoute.of("taxc"),
                "select funiquekey from t_sim_data_lock where fbatchno = ?", new Object[]{batchNo})) {
            for (Row row : rows) {
                bills.add(row.getString("funiquekey"));
            }
        }
        return bills;
    }
}
