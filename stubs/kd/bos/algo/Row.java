/* Host platform stand-in: one row of a DataSet, fields read by name (case-insensitive). */
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Map;

public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public String getString(String name) {
        Object v = values.get(name);
        return v == null ? null : v.toString();
    }

    public Long getLong(String name) {
        Object v = values.get(name);
        return v == null ? null : v instanceof Number ? ((Number) v).longValue() : Long.valueOf(v.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = values.get(name);
        return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }
}
