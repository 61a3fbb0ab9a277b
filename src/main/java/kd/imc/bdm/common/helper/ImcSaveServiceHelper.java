/*
 * Saves data objects through the platform save service. It updates stored records by loading each
 * one, copying the given object's properties onto it and saving it. The collection and
 * single-object overloads all funnel into the array versions.
 */
package kd.imc.bdm.common.helper;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Saving of the module's data objects.
 */
public class ImcSaveServiceHelper {

    /** Saves the objects; an empty array does nothing. */
    public static void save(DynamicObject[] dataEntities) {
        // Null or empty input returns without calling the save service.
        if (dataEntities != null && dataEntities.length > 0) {
            SaveServiceHelper.save(dataEntities);
        }
    }

    public static void save(DynamicObject dataEntity) {
        save(new DynamicObject[]{dataEntity});
    }

    /**
     * Writes the properties set on each object onto its stored record (an object holding only the
     * id and one field changes that field alone); an object not stored yet is saved as it is.
     */
    public static void update(DynamicObject[] dataEntities) {
        for (DynamicObject obj : dataEntities) {
            // Looks the record up by the object's primary key and entity name, so the object must
            // carry its id.
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(obj.getPkValue(), obj.getDataEntityType().getName());
            if (stored != null) {
                // Every property of the object's type is copied, not only the ones that were
                // changed.
                for (String name : obj.getDataEntityType().getPropertyNames()) {
                    stored.set(name, obj.get(name));
                }
            }
            // Each object is saved on its own, with one save call per element.
            save(stored != null ? stored : obj);
        }
    }

    public static void update(DynamicObject dataEntity) {
        update(new DynamicObject[]{dataEntity});
    }

    /** As update, for many objects at once. */
    public static void batchUpdate(DynamicObject[] dataEntities) {
        update(dataEntities);
    }

    public static void save(Collection<DynamicObject> dataEntities) {
        save(dataEntities.toArray(new DynamicObject[0]));
    }

    public static void update(Collection<DynamicObject> dataEntities) {
        update(dataEntities.toArray(new DynamicObject[0]));
    }
}
