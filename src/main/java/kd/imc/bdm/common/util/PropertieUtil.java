package kd.imc.bdm.common.util;

import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;

/**
 * Select lists of every property of an entity, from its metadata.
 */
public class PropertieUtil {

    /** The entity's header properties, comma-separated. */
    public static String getAllPropertiesSplitByComma(String entityName) {
        return getAllPropertiesSplitByComma(entityName, false);
    }

    /** The entity's properties, comma-separated; with withEntry, its entry rows' properties too ("entry.property"). */
    public static String getAllPropertiesSplitByComma(String entityName, boolean withEntry) {
        return EntityMetadataCache.getDataEntityType(entityName).getPropertyNames().stream()
                .filter(name -> withEntry || name.indexOf('.') < 0)
                .collect(Collectors.joining(","));
    }
}
