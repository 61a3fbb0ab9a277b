/* Host platform stand-in: entity metadata by name; entities have no fixed schema here. */
package kd.bos.entity;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityName) {
        return new MainEntityType(entityName);
    }
}
