/* Host platform stand-in: the list control of a list view; it clears the view's selection and reloads. */
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.Control;

public class BillList extends Control {

    private final ListSelectedRowCollection selection;
    private int refreshCount;

    public BillList(String key, ListSelectedRowCollection selection) {
        super(key);
        this.selection = selection;
    }

    public void clearSelection() {
        selection.clear();
    }

    public void refresh() {
        refreshCount++;
    }

    public int getRefreshCount() {
        return refreshCount;
    }
}
