package kd.imc.bdm.common.util;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.entity.EntityMetadataCache;

/**
 * Select lists of entities.
 */
public class PropertieUtil {

    /** The id and every property the entity's metadata names, comma-separated; entry properties are among those names. */
    public static String getAllPropertiesSplitByComma(String entity, boolean withEntries) {
        Set<String> names = new LinkedHashSet<>();
        names.add("id");
        names.addAll(EntityMetadataCache.getDataEntityType(entity).getPropertyNames());
        return String.join(",", names);
    }
}
