/* Host platform stand-in: saves data objects into the in-memory store (DataStore), new ones getting ids. */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            DataStore.save(obj);
        }
        return dataEntities;
    }
}
