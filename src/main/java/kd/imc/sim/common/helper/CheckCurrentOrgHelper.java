/*
 * Checks that the user holds a given permission on every organization referenced by the selected
 * rows, and can also require that all rows share one organization. The organization field is
 * chosen from the first row's entity name, and the distinct organization ids are collected. Each
 * id is checked through PermissionHelper, and the first failure raises an error naming that
 * organization. The ids are returned so the same-organization check can count them.
 */
package kd.imc.sim.common.helper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;
import kd.imc.bdm.common.helper.PermissionHelper;
import kd.imc.bdm.common.util.DynamicObjectUtil;
import kd.sdk.annotation.SdkDeprecated;

/**
 * 当前组织校验帮助类
 */
public class CheckCurrentOrgHelper {

    /**
     * 校验是否拥有组织权限，并要求所选数据属于同一组织
     */
    @SdkDeprecated
    public static void checkPermissonAndIsSameOrg(AbstractFormPlugin plugin, ImcPermItemEnum permission,
        DynamicObject[] objs) {
        // More than one distinct id means the rows span several organizations; permission failures
        // are raised before this count is checked.
        Set<Long> orgSet = checkSelectRowsCurrentAuthor(plugin, permission, objs);
        if(orgSet.size() > 1){
            throw new KDBizException(ResManager.loadKDString("当前操作数据来源于多个不同“核算组织”，请选择同一“核算组织”的数据操作",
                "CheckCurrentOrgHelper_0", "imc-sim-common"));
        }
    }
    /**
     * 校验是否拥有组织权限
     * @return 所选数据的组织id
     */
    @SdkDeprecated
    public static Set<Long> checkSelectRowsCurrentAuthor(AbstractFormPlugin plugin,
        ImcPermItemEnum permission, DynamicObject[] objs) {
        return checkSelectRowsCurrentAuthor(plugin, permission, "", objs);
    }
    /**
     * 校验是否拥有组织权限
     * @return 所选数据的组织id
     */
    public static Set<Long> checkSelectRowsCurrentAuthor(AbstractFormPlugin plugin,
        ImcPermItemEnum permission, String entityId, DynamicObject[] objs) {
        // An empty selection checks nothing and returns an empty set, so the same-organization
        // check passes.
        if (objs.length == 0) {
            return new HashSet<>(1);
        }
        // The key is taken from the first row only and then applied to every row, so all rows are
        // expected to be of one entity type.
        String orgKey = getOrgKey(objs[0].getDynamicObjectType().getName());
        // 权限校验
        Set<Long> orgIds = Arrays.stream(objs)
            .map(obj -> DynamicObjectUtil.getDynamicObjectLongValue(obj.get(orgKey))).collect(Collectors.toSet());
        for (Long orgId : orgIds) {
            if (!PermissionHelper.checkOrgPermission(plugin, permission, entityId, orgId)) {
                // The organization name is loaded only for the message; if no bos_org record
                // exists, the name shows as an empty string.
                DynamicObject bosOrg =
                    BusinessDataServiceHelper.loadSingle("bos_org", "name", new QFilter("id", "=", orgId).toArray());
                throw new KDBizException(String.format(
                    ResManager.loadKDString("您没有“%1$s”组织的“%2$s”权限，请重新选择数据。", "CheckCurrentOrgHelper_1", "imc-sim-common"),
                    bosOrg == null ? "" : bosOrg.getString("name"), permission.getDescription()));
            }
        }
        return orgIds;
    }

    private static String getOrgKey(String entityName) {
        // sim_red_info and sim_lqpt_summary keep the organization under org; every other entity
        // name, listed or not, uses orgid.
        switch (entityName) {
            case "sim_vatinvoice":
                return "orgid";
            case "sim_original_bill":
                return "orgid";
            case "sim_red_info":
                return "org";
            case "sim_lqpt_summary":
                return "org";
            default:
                return "orgid";
        }
    }
}
