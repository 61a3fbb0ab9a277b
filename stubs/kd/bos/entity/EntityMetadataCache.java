/* Host platform stand-in: entity metadata by name; entities have no fixed schema here, their properties are those stored objects hold. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.servicehelper.DataStore;

public class EntityMetadataCache {

    public static DynamicObjectType getDataEntityType(String entityName) {
        return new DynamicObjectType(entityName, DataStore.propertyNames(entityName));
    }
}
