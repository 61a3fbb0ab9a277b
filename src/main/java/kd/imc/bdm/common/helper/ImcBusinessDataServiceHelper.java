/*
 * Loads full data objects of an entity by a list of key values. The list is split into slices,
 * each slice runs one load, and the results are joined in slice order. The shorter overload uses a
 * fixed slice size of 1000, which getSingleSize also gives to callers.
 */
package kd.imc.bdm.common.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Loads by a list of key values, run in batches so that a long list never makes one huge "in".
 */
public class ImcBusinessDataServiceHelper {

    private static final int SINGLE_SIZE = 1000;

    public static int getSingleSize() {
        return SINGLE_SIZE;
    }

    public static DynamicObject[] batchLoad(String entityName, String fields, String keyField, List<?> values) {
        return batchLoad(entityName, fields, SINGLE_SIZE, keyField, values);
    }

    /** The objects of the entity whose keyField is one of the values, loaded batchSize values at a time. */
    public static DynamicObject[] batchLoad(String entityName, String fields, int batchSize, String keyField, List<?> values) {
        // Sized for the whole list. An empty list runs no load and yields an empty array. Example:
        // 2500 values with batchSize 1000 run three loads, over values 0–999, 1000–1999 and
        // 2000–2499.
        List<DynamicObject> found = new ArrayList<>(values.size());
        for (int from = 0; from < values.size(); from += batchSize) {
            // Copies the slice so the filter holds its own list rather than a view into values.
            List<?> batch = new ArrayList<>(values.subList(from, Math.min(values.size(), from + batchSize)));
            found.addAll(List.of(BusinessDataServiceHelper.load(entityName, fields, new QFilter(keyField, "in", batch).toArray())));
        }
        return found.toArray(new DynamicObject[0]);
    }
}
