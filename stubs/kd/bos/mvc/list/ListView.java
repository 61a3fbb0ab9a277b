/*
 * Host platform stand-in: the list view of one bill form, with its selected rows and its list control
 * "billlistap"; it keeps the notices, forms and operations it was given.
 */
package kd.bos.mvc.list;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.IListView;

public class ListView extends AbstractFormPlugin.EntityFormView implements IListView {

    private final String billFormId;
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();

    public ListView(String billFormId) {
        super("bos_list");
        this.billFormId = billFormId;
        controls.put("billlistap", new BillList("billlistap", selectedRows));
    }

    /** Selects the rows of these primary keys, as the user would. */
    public void select(Object... pks) {
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public String getEntityTypeId() {
        return billFormId;
    }
}
