/* Host platform stand-in: deletes data objects from the in-memory store (DataStore). */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {

    /** Deletes the objects passing the filters; how many were deleted. */
    public static int delete(String entityName, QFilter[] filters) {
        int count = 0;
        for (DynamicObject obj : DataStore.find(entityName, filters)) {
            count += DataStore.delete(entityName, obj.getPkValue()) ? 1 : 0;
        }
        return count;
    }

    /** Deletes the objects of these ids; how many were deleted. */
    public static int delete(DynamicObjectType type, Object[] pks) {
        int count = 0;
        for (Object pk : pks) {
            count += DataStore.delete(type.getName(), pk) ? 1 : 0;
        }
        return count;
    }
}
