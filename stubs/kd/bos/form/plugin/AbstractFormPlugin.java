/* Host platform stand-in: base of form plug-ins, with a view and a model whose values a caller can set. */
package kd.bos.form.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class AbstractFormPlugin {

    private IDataModel model = new MapDataModel();
    private IFormView view = new EntityFormView("", model);

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public IDataModel getModel() {
        return model;
    }

    public void setModel(IDataModel model) {
        this.model = model;
    }

    /** The plainest view: the form of one entity, showing a model. */
    public static class EntityFormView implements IFormView {
        private final String entityId;
        private final IDataModel model;

        public EntityFormView(String entityId) {
            this(entityId, new MapDataModel());
        }

        public EntityFormView(String entityId, IDataModel model) {
            this.entityId = entityId;
            this.model = model;
        }

        public String getEntityId() {
            return entityId;
        }

        public IDataModel getModel() {
            return model;
        }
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
