/* Host platform stand-in: base of form plug-ins, with a model whose values a caller can set. */
package kd.bos.form.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public class AbstractFormPlugin {

    private IDataModel model = new MapDataModel();

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    /** The plainest model: field values kept by name. */
    public static class MapDataModel implements IDataModel {
        private final Map<String, Object> values = new HashMap<>();

        public Object getValue(String name) {
            return values.get(name);
        }

        public void setValue(String name, Object value) {
            values.put(name, value);
        }
    }
}
