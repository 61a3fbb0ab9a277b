/*
 * Tests BwServerInvoiceHelper and HostModeInvoiceHelper against a stub tax control server whose
 * address is stored as the bdm_ismc url config. The tests cover blank stock counts and voids,
 * invoice queries and voiding, red info upload, download and revocation, and how server refusals
 * map to error codes and messages. setUp seeds machine J1 with type-026 stock under code 044001,
 * and invoice 00000090.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.message.model.MsgResponse;
import kd.imc.stubs.ismc.TaxControlServer;
import testsupport.Host;

class TaxControlServerHelperTest {

    @BeforeEach
    void setUp() throws Exception {
        Host.reset();
        Host.save("bdm_imc_config", "type", "bdm_ismc", "key", "url", "value", TaxControlServer.start());
        TaxControlServer.addStock("J1", "026", "044001", 100, 3);
        TaxControlServer.addInvoice(new JSONObject().fluentPut("invoicecode", "044001").fluentPut("invoiceno", "00000090"));
    }

    /**
     * Builds a query payload for machine J1, code 044001 and the given number.
     */
    private static JSONObject query(String no) {
        return new JSONObject().fluentPut("jqbh", "J1").fluentPut("invoicecode", "044001").fluentPut("invoiceno", no);
    }

    @Test
    void stockVoidsAndRedInfo() {
        // The stock starts at 3; the two blank voids that follow, one per helper, leave 1.
        assertEquals(3, BwServerInvoiceHelper.getStockIntValue("J1", "T1", "026", "D1", "S1"));
        assertEquals("0000", HostModeInvoiceHelper.blankInvoiceAbolish("S1", "026", "J1").getErrorCode());
        assertEquals("0000", BwServerInvoiceHelper.blankInvoiceAbolish("S1", "044001", "026", "00000102", "J1", "T1").getErrorCode());
        assertEquals(1, HostModeInvoiceHelper.getStockIntValue("S1", "026", "J1"));
        assertEquals("2", JSON.parseObject(BwServerInvoiceHelper.getInvoice(query("00000100")).getRespData()).getString("status"));

        DynamicObject invoice = Host.object("sim_vatinvoice", "jqbh", "J1", "invoicecode", "044001", "invoiceno", "00000090");
        // Voiding 00000090 returns response data with status "1".
        MsgResponse voided = HostModeInvoiceHelper.invoiceAbolish(invoice, new MsgResponse());
        assertEquals("1", JSON.parseObject(voided.getRespData()).getString("status"));

        DynamicObject redInfo = Host.save("sim_red_info", "salertaxno", "S1", "jqbh", "J1", "infoserialno", "R1");
        // Uploading returns an infocode and stamps the current user as submitter on the red info
        // object.
        String infoCode = JSON.parseObject(BwServerInvoiceHelper.redInfoUpload(redInfo).getRespData()).getString("infocode");
        assertEquals(Host.USER_ID, redInfo.getLong("submitter"));
        // A download by seller tax number S1 returns the code that was just uploaded.
        MsgResponse downloaded = HostModeInvoiceHelper.redInfoDownload(new JSONObject().fluentPut("salertaxno", "S1"));
        assertEquals(infoCode, JSON.parseArray(downloaded.getRespData()).getJSONObject(0).getString("infocode"));

        redInfo.set("infocode", infoCode);
        List<DynamicObject> revoked = new ArrayList<>();
        // Revocation adds the form to the list and stores status "5". Afterwards a download for S1
        // fails with "1111", so revoked forms are no longer returned.
        HostModeInvoiceHelper.revokeRedInfo(revoked, redInfo, new OperationResult());
        assertEquals(1, revoked.size());
        assertEquals("5", BusinessDataServiceHelper.loadSingle(redInfo.getPkValue(), "sim_red_info").getString("status"));
        assertEquals("1111", HostModeInvoiceHelper.redInfoDownload(new JSONObject().fluentPut("salertaxno", "S1")).getErrorCode());
    }

    @Test
    void serverRefusalsAndBlankRepliesAreFailures() {
        DynamicObject invoice = Host.object("sim_vatinvoice", "invoicecode", "044001", "invoiceno", "00000090");
        // The first void succeeds; repeating it gets error code 2001 with the server's message.
        assertEquals("0000", BwServerInvoiceHelper.invoiceAbolish(invoice, new MsgResponse()).getErrorCode());
        MsgResponse again = BwServerInvoiceHelper.invoiceAbolish(invoice, new MsgResponse());
        assertEquals("2001", again.getErrorCode());
        assertEquals("发票已作废", again.getErrorMsg());

        // An unknown invoice number maps to "1111".
        MsgResponse unknown = BwServerInvoiceHelper.getInvoice(query("99999999"));
        assertEquals("1111", unknown.getErrorCode());
        assertEquals("获取未开票号失败。", unknown.getErrorMsg());
        assertEquals("未查询到红字信息表数据。", HostModeInvoiceHelper.redInfoDownload(new JSONObject().fluentPut("salertaxno", "S9")).getErrorMsg());

        OperationResult result = new OperationResult();
        List<DynamicObject> revoked = new ArrayList<>();
        // The server does not know infocode "1", so nothing is added to the list and the error
        // names the serial number R2.
        HostModeInvoiceHelper.revokeRedInfo(revoked, Host.object("sim_red_info", "infocode", "1", "infoserialno", "R2"), result);
        assertTrue(revoked.isEmpty());
        assertEquals("流水号“R2”税局撤销失败，红字信息表不存在", result.getAllErrorInfo().get(0).getMessage());

        // J2 has a single blank: the first void succeeds, the second reports that none is left,
        // and the stock ends at 0.
        TaxControlServer.addStock("J2", "026", "044002", 1, 1);
        assertEquals("0000", HostModeInvoiceHelper.blankInvoiceAbolish("S1", "026", "J2").getErrorCode());
        assertEquals("没有可作废的空白发票", HostModeInvoiceHelper.blankInvoiceAbolish("S1", "026", "J2").getErrorMsg());
        assertEquals(0, HostModeInvoiceHelper.getStockIntValue("S1", "026", "J2"));
    }

    @Test
    void noServerAddressFailsTheStockQuery() {
        // The reset drops the server address. The host-mode stock query then returns "9999", while
        // the Bw variant throws.
        Host.reset();
        assertEquals("9999", HostModeInvoiceHelper.getInvoiceStock("S1", "026", "J1").getErrorCode());
        assertThrows(KDBizException.class, () -> BwServerInvoiceHelper.getStockIntValue("J1", "T1", "026", "D1", "S1"));
    }
}
