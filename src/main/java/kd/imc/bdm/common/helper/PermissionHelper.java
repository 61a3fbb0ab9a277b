/*
 * Checks whether the current request's user holds a permission item for an entity on an
 * organisation.
 */
package kd.imc.bdm.common.helper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.imc.bdm.common.constant.ImcPermItemEnum;

/**
 * Permission checks of the current user.
 */
public class PermissionHelper {

    /**
     * Whether the current user holds the permission item on the org. A blank entityId means the
     * entity of the plug-in's form.
     */
    public static boolean checkOrgPermission(AbstractFormPlugin plugin, ImcPermItemEnum permission, String entityId, Long orgId) {
        String entity = StringUtils.isBlank(entityId) ? plugin.getView().getEntityId() : entityId;
        // Only a service result of 1 counts as granted; any other value gives false.
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), orgId, entity,
                permission.getPermItemId()) == 1;
    }
}
