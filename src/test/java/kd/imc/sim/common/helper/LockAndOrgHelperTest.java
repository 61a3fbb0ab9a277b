/*
 * Tests two helpers. ImcMutexLockHelper holds a mutex per entity, key and operation.
 * CheckCurrentOrgHelper checks the user's permission and that all selected rows share one org. A
 * lock stays held until it is released, and different keys never conflict. The org check throws
 * KDBizException naming the first org that lacks permission, and once permission holds it rejects
 * rows from several orgs.
 */
package kd.imc.sim.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import testsupport.Host;

class LockAndOrgHelperTest {

    @BeforeEach
    void setUp() {
        Host.reset();
    }

    @Test
    void secondRequireOfSameKeyRefusedUntilRelease() {
        // The first acquisition of (sim_vatinvoice, 36, issue) succeeds; repeating it fails while
        // the lock is held, yet key 37 is free.
        assertTrue(ImcMutexLockHelper.requireMutexDefaultGroup("sim_vatinvoice", "36", "issue"));
        assertFalse(ImcMutexLockHelper.requireMutexDefaultGroup("sim_vatinvoice", "36", "issue"));
        assertTrue(ImcMutexLockHelper.requireMutexDefaultGroup("sim_vatinvoice", "37", "issue"));
        assertTrue(ImcMutexLockHelper.releaseMutex("sim_vatinvoice", "36", "issue"));
        assertTrue(ImcMutexLockHelper.requireMutexDefaultGroup("sim_vatinvoice", "36", "issue"));
        // Releases both keys so that no lock outlives the test.
        ImcMutexLockHelper.releaseMutex("sim_vatinvoice", "36", "issue");
        ImcMutexLockHelper.releaseMutex("sim_vatinvoice", "37", "issue");
    }

    @Test
    void orgPermissionAndOneOrg() {
        DynamicObject orgA = Host.save("bos_org", "name", "组织A");
        DynamicObject orgB = Host.save("bos_org", "name", "组织B");
        // Only org A has query permission on sim_vatinvoice, so the check fails on org B and
        // quotes its name in the message.
        Host.save("perm_userperm", "user", Host.USER_ID, "org", orgA, "entity", "sim_vatinvoice", "permitem", "imc_query");
        AbstractFormPlugin plugin = new AbstractFormPlugin();
        plugin.setView(new AbstractFormPlugin.EntityFormView("sim_vatinvoice"));
        DynamicObject[] rows = {Host.object("sim_vatinvoice", "orgid", orgA.getPkValue()),
            Host.object("sim_vatinvoice", "orgid", orgB.getPkValue())};

        assertEquals("您没有“组织B”组织的“查询”权限，请重新选择数据。", assertThrows(KDBizException.class,
                () -> CheckCurrentOrgHelper.checkPermissonAndIsSameOrg(plugin, ImcPermItemEnum.IMC_PRE_QUERY, rows)).getMessage());
        // This grant for org B has no entity, yet the next failure is the multi-org one, so the
        // grant satisfies the permission check.
        Host.save("perm_userperm", "user", Host.USER_ID, "org", orgB, "permitem", "imc_query");
        assertEquals("当前操作数据来源于多个不同“核算组织”，请选择同一“核算组织”的数据操作", assertThrows(KDBizException.class,
                () -> CheckCurrentOrgHelper.checkPermissonAndIsSameOrg(plugin, ImcPermItemEnum.IMC_PRE_QUERY, rows)).getMessage());
        // red info rows keep the org as a reference in "org"
        DynamicObject[] redInfos = {Host.object("sim_red_info", "org", orgA)};
        // For red info rows the result is the set of org pks read from the "org" reference.
        assertEquals(Set.of(orgA.getPkValue()),
                CheckCurrentOrgHelper.checkSelectRowsCurrentAuthor(plugin, ImcPermItemEnum.IMC_PRE_QUERY, redInfos));
    }
}
