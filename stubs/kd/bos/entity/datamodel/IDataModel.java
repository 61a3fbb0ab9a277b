/* Host platform stand-in: the data model behind a form. */
package kd.bos.entity.datamodel;

public interface IDataModel {

    Object getValue(String name);

    void setValue(String name, Object value);
}
