/*
 * Builds in-filters on id lists and queries rows by key values, handing the batched query to
 * ImcQueryServiceHelper.
 */
package kd.imc.bdm.common.helper;

import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Filters and queries by lists of ids.
 */
public class OrgHelper {

    public static QFilter getIdFilter(Collection<?> ids) {
        // The field defaults to the primary key, id.
        return getIdFilter(ids, "id");
    }

    /** field in values. */
    public static QFilter getIdFilter(Collection<?> values, String field) {
        return new QFilter(field, "in", values);
    }

    /** Rows of the entity whose keyField is one of the ids. */
    public static DynamicObjectCollection getListByIds(String entityName, String fields, List<?> ids, String keyField) {
        // The argument order differs from the delegate, with keyField last here; the query runs in
        // slices of 1000.
        return ImcQueryServiceHelper.queryListByIds(entityName, fields, keyField, ids);
    }
}
