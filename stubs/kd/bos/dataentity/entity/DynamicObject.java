/*
 * Host platform stand-in: a data object, an entity name and a property map with no fixed schema.
 * Typed getters answer the empty value of their type for a property never set; "a.b" reads through references.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject extends DataEntityBase {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.entityName = type.getName();
    }

    /**
     * A name that was never set gives null here, while the platform's DynamicObject throws for a
     * property its type does not define.
     */
    public Object get(String name) {
        if (values.containsKey(name) || name.indexOf('.') < 0) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        Object ref = values.get(name.substring(0, dot));
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(name.substring(dot + 1));
        }
        // a reference held as its id answers "x.id" with that id
        return "id".equals(name.substring(dot + 1)) ? ref : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? "" : v.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v == null || "".equals(v)) {
            return BigDecimal.ZERO;
        }
        return v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
    }

    public long getLong(String name) {
        Object v = get(name);
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        return v == null || "".equals(v) ? 0L : v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        return v instanceof Boolean ? (Boolean) v : "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        // Reading an entry that does not exist creates and keeps an empty one in this stub,
        // whereas the platform throws for an undefined property.
        return (DynamicObjectCollection) values.computeIfAbsent(name, DynamicObjectCollection::new);
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return getDynamicObjectType();
    }

    public DynamicObjectType getDynamicObjectType() {
        return new DynamicObjectType(entityName, values.keySet());
    }

    /** A deep copy: entry rows and referenced objects are copied too. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(new DynamicObjectType(entityName));
        values.forEach((k, v) -> copy.values.put(k, copyValue(v)));
        return copy;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).copy();
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getName());
            ((DynamicObjectCollection) v).forEach(row -> rows.add(row.copy()));
            return rows;
        }
        return v instanceof Date ? new Date(((Date) v).getTime()) : v;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
