/* Host platform stand-in: the view of an open form. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {

    String getEntityId();

    IDataModel getModel();
}
