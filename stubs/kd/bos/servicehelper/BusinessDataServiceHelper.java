/* Host platform stand-in: loads data objects from the in-memory store (DataStore), whole or with the selected properties. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> found = new ArrayList<>(pks.length);
        for (Object pk : pks) {
            DynamicObject obj = DataStore.load(type.getName(), pk);
            if (obj != null) {
                found.add(obj);
            }
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return DataStore.load(entityName, pk);
    }

    /** The stored objects passing the filters, holding the selected properties. */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return DataStore.find(entityName, filters, selectProperties).toArray(new DynamicObject[0]);
    }

    /** The stored object of this id holding the selected properties (this stand-in keeps no separate cache), or null. */
    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return DataStore.load(entityName, pk, selectProperties);
    }

    /** The first stored object passing the filters, holding the selected properties, or null. */
    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        List<DynamicObject> found = DataStore.find(entityName, filters, selectProperties);
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        return loadSingle(entityName, null, filters);
    }

    /** The stored objects of these ids, keyed by id. */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> found = new LinkedHashMap<>();
        for (DynamicObject obj : load(pks, EntityMetadataCache.getDataEntityType(entityName))) {
            found.put(obj.getPkValue(), obj);
        }
        return found;
    }
}
