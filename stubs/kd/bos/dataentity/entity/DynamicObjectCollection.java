/* Host platform stand-in: the rows of an entry (or of a query result). */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private final String name;

    public DynamicObjectCollection() {
        this("");
    }

    public DynamicObjectCollection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Adds a new empty row and gives it back. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(new DynamicObjectType(name));
        add(row);
        return row;
    }
}
