/*
 * Host platform stand-in: permission checks against grants kept in the store as "perm_userperm"
 * records (user, org, entity - blank for every entity -, permitem).
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class PermissionServiceHelper {

    /** 1 when the user holds the permission item on the org for the entity, else 0. */
    public static int checkPermission(long userId, long orgId, String entityNum, String permItemId) {
        QFilter filter = new QFilter("user", "=", userId).and("org", "=", orgId).and("permitem", "=", permItemId)
                .and(new QFilter("entity", "=", entityNum).or(new QFilter("entity", "is null", null)));
        return QueryServiceHelper.queryOne("perm_userperm", "id", filter.toArray()) == null ? 0 : 1;
    }
}
