/* Host platform stand-in: the view of an open form. */
package kd.bos.form;

public interface IFormView {

    String getEntityId();
}
