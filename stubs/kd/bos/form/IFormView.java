/* Host platform stand-in: the view of an open form. */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getEntityId();

    IDataModel getModel();

    void showTipNotification(String message);

    void showTipNotification(String message, Integer millis);

    void showSuccessNotification(String message, Integer millis);

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operationKey);

    Control getControl(String key);
}
