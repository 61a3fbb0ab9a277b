package kd.imc.bdm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Saving of the module's data objects.
 */
public class ImcSaveServiceHelper {

    /** Saves the objects; an empty array does nothing. */
    public static void save(DynamicObject[] dataEntities) {
        if (dataEntities != null && dataEntities.length > 0) {
            SaveServiceHelper.save(dataEntities);
        }
    }
}
