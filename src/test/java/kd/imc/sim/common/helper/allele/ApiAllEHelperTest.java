/*
 * Checks, on a freshly reset host with the stub tax servers running, how ApiAllEHelper reports a
 * seller's e-invoice login state and whether an enterprise holds an authorised issue-invoice
 * permission. The login test works from the stub server's login records and its seller registry.
 * The permission test saves one permission row per enterprise and expects a MsgException when no
 * enterprise is given.
 */
package kd.imc.sim.common.helper.allele;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.imc.bdm.common.constant.ApiErrCodeEnum;
import kd.imc.bdm.common.constant.PermissionEnum;
import kd.imc.bdm.common.message.exception.MsgException;
import kd.imc.stubs.allele.EInvoiceServer;
import testsupport.Host;
import testsupport.TaxServers;

class ApiAllEHelperTest {

    /**
     * Resetting the host and restarting the stub servers before each test keeps logins and saved
     * rows from one test out of the next.
     */
    @BeforeEach
    void setUp() {
        Host.reset();
        TaxServers.start();
    }

    @Test
    void loggedInGivesNullOtherwiseItsCode() {
        // Account a1 logs in with the flag false and a3 with it true, while a2 never logs in, so
        // the calls below cover each kind of result.
        EInvoiceServer.login("S1", "a1", false);
        EInvoiceServer.login("S1", "a3", true);
        assertNull(ApiAllEHelper.alleLoginCheck("S1", "a1"));

        // For a missing login the result's message names the tax number and its data carries a
        // login path for that tax number.
        ApiResult notLoggedIn = ApiAllEHelper.alleLoginCheck("S1", "a2");
        assertEquals(ApiErrCodeEnum.ALLE_NOT_LOGIN.getCode(), notLoggedIn.getErrorCode());
        assertTrue(notLoggedIn.getMessage().contains("S1"));
        assertTrue(String.valueOf(notLoggedIn.getData()).contains("/login?taxNo=S1"));
        assertEquals(ApiErrCodeEnum.ALLE_NOT_AUTH.getCode(), ApiAllEHelper.alleLoginCheck("S1", "a3").getErrorCode());

        // S2 has no login records but is registered as a seller with flag "1", and the check then
        // returns null even for an account that never logged in.
        TaxServers.seller("S2", 200L, "1");
        assertNull(ApiAllEHelper.alleLoginCheck("S2", "a9"));
    }

    @Test
    void issuePermissionNeedsAnAuthorisedIssueService() {
        DynamicObject epInfo = Host.save("bdm_enterprise_baseinfo", "number", "S1");
        DynamicObject other = Host.save("bdm_enterprise_baseinfo", "number", "S2");
        // Both enterprises get the same issue-service permission and differ only in auth state:
        // "1" for S1 and "0" for S2.
        Host.save("bdm_invoice_permission", "epinfo", epInfo.getPkValue(), "authstate", "1",
                "servergroup", PermissionEnum.ISSUE_INVOICE_SERVICE.getPermissionNo());
        Host.save("bdm_invoice_permission", "epinfo", other.getPkValue(), "authstate", "0",
                "servergroup", PermissionEnum.ISSUE_INVOICE_SERVICE.getPermissionNo());
        assertTrue(ApiAllEHelper.checkIssueInvoicePermission(epInfo));
        assertFalse(ApiAllEHelper.checkIssueInvoicePermission(other));
        assertThrows(MsgException.class, () -> ApiAllEHelper.checkIssueInvoicePermission(null));
    }
}
