/* Host platform stand-in: entity metadata by name; entities have no fixed schema here, their properties are those stored objects hold. */
package kd.bos.entity;

import kd.bos.servicehelper.DataStore;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName, DataStore.propertyNames(entityName));
    }
}
