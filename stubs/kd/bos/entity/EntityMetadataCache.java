/*
 * Host platform stand-in: entity metadata by name; entities have no fixed schema here, so an entity's
 * properties are those its stored objects hold ("entry.property" for entry rows).
 */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.DataStore;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entityName) {
        return new DynamicObjectType(entityName, DataStore.propertyNames(entityName));
    }
}
