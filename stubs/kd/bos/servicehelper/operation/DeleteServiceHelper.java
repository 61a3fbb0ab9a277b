/* Host platform stand-in: deletes data objects from the in-memory store (DataStore). */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class DeleteServiceHelper {

    /** Deletes the stored objects passing the filters; gives how many went. */
    public static int delete(String entityName, QFilter[] filters) {
        return DataStore.delete(entityName, filters);
    }

    public static void delete(DynamicObjectType type, Object[] pks) {
        for (Object pk : pks) {
            DataStore.delete(type.getName(), new QFilter("id", "=", pk).toArray());
        }
    }
}
