/* Host platform stand-in: an entity type; with no fixed schema its properties are those an object holds. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.Set;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType {

    private final String name;
    private final Set<String> properties;

    public DynamicObjectType(String name) {
        this(name, Collections.emptySet());
    }

    public DynamicObjectType(String name, Set<String> properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public Set<String> getPropertyNames() {
        return properties;
    }

    public DataEntityPropertyCollection getProperties() {
        return new DataEntityPropertyCollection(properties);
    }
}
