package kd.imc.bdm.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Saving of the module's data objects.
 */
public class ImcSaveServiceHelper {

    public static void save(DynamicObject dataEntity) {
        save(new DynamicObject[]{dataEntity});
    }

    public static void save(List<DynamicObject> dataEntities) {
        save(dataEntities.toArray(new DynamicObject[0]));
    }

    /** Writes the changed values of objects already stored (here: saves them again). */
    public static void update(DynamicObject dataEntity) {
        save(dataEntity);
    }

    public static void update(DynamicObject[] dataEntities) {
        save(dataEntities);
    }

    /** Saves the objects; an empty array does nothing. */
    public static void save(DynamicObject[] dataEntities) {
        if (dataEntities != null && dataEntities.length > 0) {
            SaveServiceHelper.save(dataEntities);
        }
    }
}
