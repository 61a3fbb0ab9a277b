/* Host platform stand-in: the property names an entity type holds. */
package kd.bos.dataentity.metadata.clr;

import java.util.Set;

public class DataEntityPropertyCollection {

    private final Set<String> names;

    public DataEntityPropertyCollection(Set<String> names) {
        this.names = names;
    }

    public boolean containsKey(String name) {
        return names.contains(name);
    }
}
