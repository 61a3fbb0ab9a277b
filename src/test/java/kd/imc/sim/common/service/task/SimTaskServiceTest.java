/*
 * Exercises SimTaskService, which stores tasks in sim_task, runs them after start() and reports
 * them through queryTask, together with SyncCrossRegionTaskService, which copies a seller's
 * cross-region records into sim_cross_region. setUp registers S1 as a tax-platform seller ("1")
 * with 60 records on TaxPlatformServer and S2 ("") with two on EInvoiceServer, so the seller's
 * registration decides which server is read. Status "0" is the state await() waits out; the tests
 * then expect "1" for a finished task and "2" for a failed one.
 */
package kd.imc.sim.common.service.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.stubs.allele.EInvoiceServer;
import kd.imc.stubs.lqpt.TaxPlatformServer;
import testsupport.Host;
import testsupport.TaxServers;

class SimTaskServiceTest {

    private final SimTaskService service = new SimTaskService();

    @BeforeEach
    void setUp() {
        Host.reset();
        TaxServers.start();
        TaxServers.seller("S1", Host.ORG_ID, "1");
        TaxServers.seller("S2", 200L, "");
        TaxPlatformServer.addTaxpayer("S1", "D1");
        for (int i = 0; i < 60; i++) {
            // Sixty records, KQ0 to KQ59; the first test expects all of them stored for S1.
            TaxPlatformServer.addCrossRegion("S1", record("kqysssxbyglbh", "KQ" + i, "gcxmmc", "项目" + i));
        }
        EInvoiceServer.addCrossRegion("S2", record("crossCityTaxVerifyNo", "KE1", "projectName", "工程"));
        EInvoiceServer.addCrossRegion("S2", record("crossCityTaxVerifyNo", "KE2", "projectName", "工程"));
    }

    private static JSONObject record(String noField, String no, String nameField, String name) {
        return new JSONObject(Map.of(noField, no, nameField, name));
    }

    private DynamicObject await(String taskNo) throws InterruptedException {
        // Polls at most 100 times with 50 ms pauses (about 5 s) while the status is "0", then
        // returns the latest row whatever its status, leaving the check to the caller.
        for (int i = 0; i < 100 && "0".equals(service.queryTask(taskNo).getString("status")); i++) {
            Thread.sleep(50);
        }
        return service.queryTask(taskNo);
    }

    private static DynamicObject task(String taskNo, Map<String, Object> content) {
        // toTask reads its parameters from content_tag, so the map is stored as a JSON string
        // there.
        return Host.object("sim_task", "taskno", taskNo, "content_tag", JSONObject.toJSONString(content));
    }

    private static int crossRegions(String taxNo) {
        return QueryServiceHelper.query("sim_cross_region", "id", new QFilter("taxno", "=", taxNo).toArray()).size();
    }

    @Test
    void taskCreatedStartedQueriedAndOldOnesCleared() throws InterruptedException {
        // A finished task created two days ago; once started, the service deletes it, which is
        // polled for because it happens in the background.
        Host.save("sim_task", "taskno", "OLD", "status", "1", "createtime", DateUtils.addDay(new java.util.Date(), -2));
        service.createTask("T1", "m1", "syncCr", Map.of("taxNo", "S1"));
        service.start(1);
        // start returns before the task runs, so the status is read through await.
        assertEquals("1", await("T1").getString("status"));
        assertEquals(60, crossRegions("S1"));
        for (int i = 0; i < 100 && service.queryTask("OLD") != null; i++) {
            Thread.sleep(50);
        }
        assertNull(service.queryTask("OLD"));
    }

    @Test
    void finishedContentSkippedAndUnknownTypeFails() throws InterruptedException {
        service.createTask("T1", "m1", "syncCr", Map.of("taxNo", "S2"));
        // Type "other" has no handler, so T2 ends with status "2".
        service.createTask("T2", "", "other", Map.of("taxNo", "S2"));
        service.start(1);
        assertEquals("1", await("T1").getString("status"));
        assertEquals("2", await("T2").getString("status"));
        service.createTask("T3", "m1", "syncCr", Map.of("taxNo", "S2"));
        // T3 has the same type and content as the finished T1, so createTask stores nothing and
        // queryTask returns null.
        assertNull(service.queryTask("T3"));
    }

    @Test
    void crossRegionsSyncedThroughTheSellersChannel() {
        SyncCrossRegionTaskService sync = new SyncCrossRegionTaskService();
        // toTask runs synchronously and returns errcode 0000; S2's records come from
        // EInvoiceServer and each row gets the task number B1 as batchno.
        assertEquals("0000", sync.toTask(task("B1", Map.of("taxNo", "S2"))).getString("errcode"));
        assertEquals(2, crossRegions("S2"));
        DynamicObject row = QueryServiceHelper.queryOne("sim_cross_region", "crosscitytaxverifyno,projectname,batchno",
                new QFilter("taxno", "=", "S2").toArray());
        assertEquals("KE1", row.getString("crosscitytaxverifyno"));
        assertEquals("B1", row.getString("batchno"));

        // With crossRegionTaxVerifyNo only KQ7 is fetched; running the same task twice still
        // leaves a single row.
        sync.toTask(task("B2", Map.of("taxNo", "S1", "crossRegionTaxVerifyNo", "KQ7")));
        sync.toTask(task("B2", Map.of("taxNo", "S1", "crossRegionTaxVerifyNo", "KQ7")));
        assertEquals(1, crossRegions("S1"));
        assertEquals("项目7", QueryServiceHelper.queryOne("sim_cross_region", "projectname", new QFilter("taxno", "=", "S1").toArray()).getString("projectname"));

        TaxServers.seller("S3", 300L, "1");
        // S3 is a tax-platform seller never added as a taxpayer, so toTask returns 1001 with a
        // description naming S3.
        JSONObject failed = sync.toTask(task("B3", Map.of("taxNo", "S3")));
        assertEquals("1001", failed.getString("errcode"));
        assertTrue(failed.getString("description").contains("S3"));
    }
}
