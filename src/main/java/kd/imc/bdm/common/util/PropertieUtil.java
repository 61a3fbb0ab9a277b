/*
 * Builds comma-separated field lists from the entity's cached metadata, for use as the select list
 * of queries and loads.
 */
package kd.imc.bdm.common.util;

import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;

/**
 * Field lists of an entity for queries and loads.
 */
public class PropertieUtil {

    /** The entity's header fields, comma-separated. */
    public static String getAllPropertiesSplitByComma(String entityName) {
        return getAllPropertiesSplitByComma(entityName, false);
    }

    /** The entity's fields, comma-separated; with entries also its entry fields ("entry.field"). */
    public static String getAllPropertiesSplitByComma(String entityName, boolean withEntries) {
        // Names containing a dot belong to entries and are kept only when withEntries is true. For
        // example, "billno" is always kept, but "items.amount" only with entries.
        return EntityMetadataCache.getDataEntityType(entityName).getPropertyNames().stream()
                .filter(name -> withEntries || name.indexOf('.') < 0)
                .collect(Collectors.joining(","));
    }
}
