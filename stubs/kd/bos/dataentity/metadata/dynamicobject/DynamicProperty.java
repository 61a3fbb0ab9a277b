/* Host platform stand-in: a property (field) of an entity type, known by its name. */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicProperty {

    private final String name;

    public DynamicProperty(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
