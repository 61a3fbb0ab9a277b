/* Host platform stand-in: queries on the in-memory store (DataStore) giving plain rows of the selected fields. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.select(entityName, selectFields, filters);
    }

    /** As query, at most top rows (the order is the store's). */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys, int top) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        while (top >= 0 && rows.size() > top) {
            rows.remove(rows.size() - 1);
        }
        return rows;
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.find(entityName, filters).isEmpty();
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * orderBys is ignored in this stub, so the rows come in the store's order, unlike the
     * platform, which sorts them by it.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        String[] names = selectFields.split(",");
        List<Row> rows = new ArrayList<>();
        for (DynamicObject obj : query(entityName, selectFields, filters)) {
            Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : names) {
                String[] parts = name.trim().split("(?i)\\s+as\\s+");
                String key = parts[parts.length - 1].trim();
                values.put(key, obj.get(key));
            }
            rows.add(new Row(values));
        }
        return new DataSet(rows);
    }
}
