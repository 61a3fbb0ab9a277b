/*
 * Lists the stored values of a combo field's items by reading the entity's cached metadata, in the
 * order the metadata gives them.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;

/**
 * The items of combo fields, from the entity metadata.
 */
public class ComboEditUtil {

    /** The values of a combo field ("field" or "entry.field"); empty when the field is not a combo. */
    public static List<String> getComboValues(String entity, String field) {
        List<String> values = new ArrayList<>();
        // An entry field is addressed as "entry.field"; a null property also fails the instanceof
        // test below and gives the empty list.
        DynamicProperty property = EntityMetadataCache.getDataEntityType(entity).getProperty(field);
        if (property instanceof ComboProp) {
            for (ValueMapItem item : ((ComboProp) property).getComboItems()) {
                // Only the stored value of each item is collected, not its display name.
                values.add(item.getValue());
            }
        }
        return values;
    }
}
