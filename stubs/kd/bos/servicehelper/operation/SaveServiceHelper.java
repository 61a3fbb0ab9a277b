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

    /** Writes the properties set on the object onto its stored record (an unstored object is saved as it is). */
    public static void update(DynamicObject dataEntity) {
        DynamicObject stored = DataStore.load(dataEntity.getDataEntityType().getName(), dataEntity.getPkValue());
        if (stored != null) {
            dataEntity.getDataEntityType().getPropertyNames().forEach(name -> stored.set(name, dataEntity.get(name)));
        }
        DataStore.save(stored != null ? stored : dataEntity);
    }

    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            update(obj);
        }
    }
}
