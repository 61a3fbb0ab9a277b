/*
 * Host platform stand-in: the one in-memory store behind the data services,
 * entity name -> id -> object, copies in and copies out. A load with a select list gives only the
 * selected properties; saving a loaded object writes what was changed on it since it was loaded (or last saved),
 * saving a new one all it holds. Not a platform class.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DB;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<String, DynamicObject>> TABLES = new ConcurrentHashMap<>();
    /** Each object handed out by a load (or saved), with a copy of what it held then. */
    private static final Map<DynamicObject, DynamicObject> LOADED = new WeakHashMap<>();

    private DataStore() {
    }

    /** Empties the store (tests start from nothing). */
    public static synchronized void reset() {
        TABLES.clear();
        LOADED.clear();
    }

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    /**
     * Stores a copy of the object, first giving it and its entry rows new ids where they have none;
     * an object already stored has the properties it holds written onto the stored record, a loaded
     * object only those changed since it was loaded.
     */
    public static synchronized void save(DynamicObject obj) {
        giveIds(obj);
        String id = String.valueOf(obj.getPkValue());
        DynamicObject stored = table(obj.getDataEntityType().getName()).get(id);
        table(obj.getDataEntityType().getName()).put(id, stored == null ? obj.copy() : merge(stored.copy(), obj.copy(), LOADED.get(obj)));
        LOADED.put(obj, obj.copy());
    }

    /**
     * Writes the object's properties that differ from what it held when loaded (all of them when
     * loaded is null). An entry the object holds is the entry's full set of rows, each merged onto
     * the stored row of its id.
     */
    private static DynamicObject merge(DynamicObject stored, DynamicObject obj, DynamicObject loaded) {
        for (String name : obj.getDynamicObjectType().getPropertyNames()) {
            Object v = obj.get(name);
            if (loaded != null && same(v, loaded.get(name))) {
                continue;
            }
            if (v instanceof DynamicObjectCollection && stored.get(name) instanceof DynamicObjectCollection) {
                Map<String, DynamicObject> old = rowsById(stored.get(name));
                Map<String, DynamicObject> loadedRows = rowsById(loaded == null ? null : loaded.get(name));
                DynamicObjectCollection rows = new DynamicObjectCollection(name);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    String rowId = String.valueOf(row.getPkValue());
                    DynamicObject was = old.get(rowId);
                    rows.add(was == null ? row : merge(was, row, loadedRows.get(rowId)));
                }
                v = rows;
            }
            stored.set(name, v);
        }
        return stored;
    }

    private static Map<String, DynamicObject> rowsById(Object entry) {
        Map<String, DynamicObject> rows = new LinkedHashMap<>();
        if (entry instanceof DynamicObjectCollection) {
            ((DynamicObjectCollection) entry).forEach(row -> rows.put(String.valueOf(row.getPkValue()), row));
        }
        return rows;
    }

    /** Equal values, objects and rows compared by what they hold; an entry never touched (empty) is the same as none. */
    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObjectCollection || b instanceof DynamicObjectCollection) {
            List<?> x = a instanceof List ? (List<?>) a : List.of();
            List<?> y = b instanceof List ? (List<?>) b : List.of();
            return x.size() == y.size() && IntStream.range(0, x.size()).allMatch(i -> same(x.get(i), y.get(i)));
        }
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            DynamicObject x = (DynamicObject) a;
            DynamicObject y = (DynamicObject) b;
            Set<String> names = new LinkedHashSet<>(x.getDynamicObjectType().getPropertyNames());
            names.addAll(y.getDynamicObjectType().getPropertyNames());
            return names.stream().allMatch(name -> same(x.get(name), y.get(name)));
        }
        return Objects.equals(a, b);
    }

    /**
     * A copy holding the id and the selected properties (all of them when nothing is selected): "ref.x" selects
     * the reference, "entry.x" (or x alone, x being a field of the entry or of its sub-entry) gives the entry's
     * rows with their id and x, a bare entry its rows whole.
     */
    private static DynamicObject narrow(DynamicObject obj, String select) {
        DynamicObject copy = obj.copy();
        if (select == null || select.isBlank()) {
            return copy;
        }
        Set<String> held = copy.getDynamicObjectType().getPropertyNames();
        DynamicObject out = new DynamicObject(new DynamicObjectType(copy.getDataEntityType().getName()));
        out.set("id", copy.getPkValue());
        Map<String, Set<String>> entries = new LinkedHashMap<>();
        for (String name : select.split(",")) {
            String[] path = name.trim().split("\\.");
            if (copy.get(path[0]) instanceof DynamicObjectCollection) {
                entries.computeIfAbsent(path[0], k -> new LinkedHashSet<>(List.of("id"))).add(path.length > 1 ? path[1] : "*");
            } else if (held.contains(path[0])) {
                out.set(path[0], copy.get(path[0]));
            } else {
                // field names are unique in an entity: a name the header lacks is the field of the entry holding it
                for (String entry : held) {
                    if (copy.get(entry) instanceof DynamicObjectCollection && copy.getDynamicObjectCollection(entry).stream()
                            .anyMatch(row -> holds(row, path[0]))) {
                        entries.computeIfAbsent(entry, k -> new LinkedHashSet<>(List.of("id"))).add(path[0]);
                    }
                }
            }
        }
        entries.forEach((entry, fields) -> {
            DynamicObjectCollection rows = new DynamicObjectCollection(entry);
            for (DynamicObject row : copy.getDynamicObjectCollection(entry)) {
                rows.add(fields.contains("*") ? row : narrow(row, String.join(",", fields)));
            }
            out.set(entry, rows);
        });
        return out;
    }

    private static DynamicObject loaded(DynamicObject obj) {
        LOADED.put(obj, obj.copy());
        return obj;
    }

    /** Whether the object, or a row of one of its entries, holds the property. */
    private static boolean holds(DynamicObject obj, String name) {
        return obj.getDynamicObjectType().getPropertyNames().stream().anyMatch(held -> held.equals(name)
                || obj.get(held) instanceof DynamicObjectCollection && obj.getDynamicObjectCollection(held).stream().anyMatch(row -> holds(row, name)));
    }

    private static void giveIds(DynamicObject obj) {
        Object id = obj.getPkValue();
        if (id == null || "".equals(id) || "0".equals(id.toString())) {
            obj.set("id", DB.genGlobalLongIds(1)[0]);
        }
        for (String name : new ArrayList<>(obj.getDynamicObjectType().getPropertyNames())) {
            if (obj.get(name) instanceof DynamicObjectCollection) {
                obj.getDynamicObjectCollection(name).forEach(DataStore::giveIds);
            }
        }
    }

    /** The property names stored objects of the entity hold, entry fields as "entry.field". */
    public static synchronized Set<String> propertyNames(String entity) {
        Set<String> names = new LinkedHashSet<>();
        for (DynamicObject obj : table(entity).values()) {
            for (String name : obj.getDynamicObjectType().getPropertyNames()) {
                names.add(name);
                if (obj.get(name) instanceof DynamicObjectCollection) {
                    obj.getDynamicObjectCollection(name).forEach(row ->
                            row.getDynamicObjectType().getPropertyNames().forEach(field -> names.add(name + "." + field)));
                }
            }
        }
        return names;
    }

    /** Removes the stored objects that pass every filter; gives how many went. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> found = find(entity, filters);
        found.forEach(obj -> table(entity).remove(String.valueOf(obj.getPkValue())));
        return found.size();
    }

    public static synchronized DynamicObject load(String entity, Object id) {
        return load(entity, id, null);
    }

    /** A copy of the stored object holding the selected properties (see narrow), or null. */
    public static synchronized DynamicObject load(String entity, Object id, String select) {
        DynamicObject obj = id == null ? null : table(entity).get(String.valueOf(id));
        return obj == null ? null : loaded(narrow(obj, select));
    }

    /** Copies of the stored objects that pass every filter (null filters are skipped). */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        return find(entity, filters, null);
    }

    /** As find, the copies holding the selected properties (see narrow). */
    public static synchronized List<DynamicObject> find(String entity, QFilter[] filters, String select) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : table(entity).values()) {
            if (matches(obj, filters, null, null)) {
                found.add(loaded(narrow(obj, select)));
            }
        }
        return found;
    }

    /**
     * Plain rows keyed by the selected names ("a.b as c" keys the row by c); one row per entry row
     * when an entry field ("items.x") is selected. A reference selected gives its id.
     */
    public static synchronized DynamicObjectCollection select(String entity, String fields, QFilter[] filters) {
        List<String[]> selected = new ArrayList<>();
        for (String field : fields.split(",")) {
            if (!field.isBlank()) {
                String[] parts = field.trim().split("(?i)\\s+as\\s+");
                selected.add(new String[]{parts[0].trim(), parts.length > 1 ? parts[1].trim() : parts[0].trim()});
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(entity);
        for (DynamicObject obj : table(entity).values()) {
            String entry = null;
            for (String[] field : selected) {
                int dot = field[0].indexOf('.');
                if (dot > 0 && obj.get(field[0].substring(0, dot)) instanceof DynamicObjectCollection) {
                    entry = field[0].substring(0, dot);
                    break;
                }
            }
            List<DynamicObject> rows = entry == null || obj.getDynamicObjectCollection(entry).isEmpty()
                    ? Collections.singletonList(null) : obj.getDynamicObjectCollection(entry);
            for (DynamicObject row : rows) {
                if (!matches(obj, filters, entry, row)) {
                    continue;
                }
                DynamicObject out = new DynamicObject(new DynamicObjectType(entity));
                for (String[] field : selected) {
                    List<Object> values = values(obj, field[0], entry, row);
                    Object v = values.isEmpty() ? null : values.get(0);
                    out.set(field[1], v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
                }
                result.add(out);
            }
        }
        return result;
    }

    private static boolean matches(DynamicObject obj, QFilter[] filters, String entry, DynamicObject row) {
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null && !filter.test(path -> values(obj, path, entry, row))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Every value a path reaches: through references, through all entry rows, or through the bound entry row. */
    private static List<Object> values(DynamicObject obj, String path, String entry, DynamicObject row) {
        List<Object> current = Collections.singletonList(obj);
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length; i++) {
            List<Object> next = new ArrayList<>();
            for (Object o : current) {
                if (i == 0 && names[0].equals(entry) && names.length > 1) {
                    next.add(row);
                } else if (o instanceof DynamicObject) {
                    Object v = ((DynamicObject) o).get(names[i]);
                    if (v instanceof DynamicObjectCollection) {
                        next.addAll((DynamicObjectCollection) v);
                    } else {
                        next.add(v);
                    }
                } else {
                    // a reference held as its id answers "x.id" with that id
                    next.add("id".equals(names[i]) ? o : null);
                }
            }
            current = next;
        }
        return current;
    }
}
