/*
 * Runs plain queries (rows, not full data objects) against an entity, either by one filter or by a
 * list of key values. A value list is split into slices of 1000, and the slices' results are
 * appended in order. The distinct variants then post-process the rows, keeping the first row for
 * each combination of the selected field values.
 */
package kd.imc.bdm.common.helper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Queries by a list of key values, run in batches so that a long list never makes one huge "in".
 */
public class ImcQueryServiceHelper {

    /**
     * Upper bound on the values in one "in" condition; 2500 ids run three queries.
     */
    private static final int BATCH_SIZE = 1000;

    /** Rows of the entity whose id is one of the ids. */
    public static DynamicObjectCollection queryListByIds(String entityName, String fields, List<?> ids) {
        return queryListByIds(entityName, fields, "id", ids);
    }

    public static DynamicObject queryOne(String entityName, String fields, QFilter[] filters) {
        return QueryServiceHelper.queryOne(entityName, fields, filters);
    }

    /** Rows of the entity passing the filter, rows of equal selected values given once. */
    public static DynamicObjectCollection queryDistinctCollection(String entityName, String fields, QFilter filter) {
        // Not batched: runs one query with the given filter, then removes duplicates.
        return distinct(entityName, fields, QueryServiceHelper.query(entityName, fields, filter.toArray()));
    }

    /** Rows of the entity whose keyField is one of the values. */
    public static DynamicObjectCollection queryListByIds(String entityName, String fields, String keyField, List<?> values) {
        return queryListByIds(entityName, fields, keyField, values, null);
    }

    /** Rows of the entity whose keyField is one of the values and that pass the filter (any, for null). */
    public static DynamicObjectCollection queryListByIds(String entityName, String fields, String keyField, List<?> values, QFilter filter) {
        // An empty values list runs no query and returns an empty collection.
        DynamicObjectCollection result = new DynamicObjectCollection(entityName);
        for (int from = 0; from < values.size(); from += BATCH_SIZE) {
            QFilter batch = new QFilter(keyField, "in", new ArrayList<>(values.subList(from, Math.min(values.size(), from + BATCH_SIZE))));
            // An extra filter is combined with each slice's in-condition, so it applies to every
            // batch.
            result.addAll(QueryServiceHelper.query(entityName, fields, filter == null ? batch.toArray() : new QFilter[]{filter, batch}));
        }
        return result;
    }

    /** As queryListByIds, with rows of equal selected values given once. */
    public static DynamicObjectCollection queryDistinctCollection(String entityName, String fields, String keyField, List<?> values) {
        return distinct(entityName, fields, queryListByIds(entityName, fields, keyField, values));
    }

    private static DynamicObjectCollection distinct(String entityName, String fields, DynamicObjectCollection rows) {
        // A linked map keeps the surviving rows in the order they were first seen.
        Map<List<Object>, DynamicObject> distinct = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            List<Object> key = new ArrayList<>();
            // The key is the values of every field named in fields, each name trimmed first. So
            // "org, name" keys on org and name, and two rows equal in both collapse to the first.
            for (String field : fields.split(",")) {
                key.add(row.get(field.trim()));
            }
            // putIfAbsent keeps the earliest row for a key and drops later duplicates.
            distinct.putIfAbsent(key, row);
        }
        DynamicObjectCollection result = new DynamicObjectCollection(entityName);
        result.addAll(distinct.values());
        return result;
    }
}
