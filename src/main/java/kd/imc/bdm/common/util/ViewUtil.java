/*
 * Opens lists and dialogs through the plug-in's own view; each method fills a show parameter and
 * hands it to showForm. The list opener limits the list to the given ids. The dialog opener shows
 * the form as modal and routes its close back to the plug-in under the action id.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Opening forms and lists from a plug-in.
 */
public class ViewUtil {

    /**
     * Opens the list with no caption and no custom parameters.
     */
    public static void openTrackListPage(AbstractFormPlugin plugin, String billFormId, Collection<?> ids) {
        openTrackListPage(plugin, billFormId, ids, null, null);
    }

    /** Opens, in a new tab, the list of the bill form filtered to these ids, with a caption and custom parameters when given. */
    public static void openTrackListPage(AbstractFormPlugin plugin, String billFormId, Collection<?> ids, String caption,
                                         Map<String, Object> customParams) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId(billFormId);
        parameter.setCaption(caption);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The ids are copied into a new list for the "in" filter, so ids must not be null.
        parameter.getListFilterParameter().setFilter(new QFilter("id", "in", new ArrayList<>(ids)));
        // With null, the parameter keeps whatever custom parameters it starts with.
        if (customParams != null) {
            parameter.setCustomParams(customParams);
        }
        plugin.getView().showForm(parameter);
    }

    /** Opens the form as a dialog with these parameters; on closing it calls back the plug-in with the action id. */
    public static void openDialog(AbstractFormPlugin plugin, Map<String, Object> params, String formId, String actionId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCustomParams(params);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The plug-in's close handler receives actionId, which tells it which dialog closed.
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        plugin.getView().showForm(parameter);
    }
}
