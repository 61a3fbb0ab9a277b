/* Host platform stand-in: saves data objects into the in-memory store (DataStore), new ones getting ids and their create time. */
package kd.bos.servicehelper.operation;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            Object id = obj.getPkValue();
            if ((id == null || "".equals(id) || "0".equals(id.toString())) && obj.get("createtime") == null) {
                obj.set("createtime", new Date());
            }
            DataStore.save(obj);
        }
        return dataEntities;
    }

    /** Saves the object as DataStore.save does, with no create time. */
    public static void update(DynamicObject dataEntity) {
        DataStore.save(dataEntity);
    }

    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            update(obj);
        }
    }
}
