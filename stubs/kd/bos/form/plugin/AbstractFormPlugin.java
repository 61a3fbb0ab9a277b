/* Host platform stand-in: base of form plug-ins, with a view and a model whose values a caller can set. */
package kd.bos.form.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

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

    /** The plainest view: the form of one entity, showing a model; it keeps the notices, forms and operations it was given. */
    public static class EntityFormView implements IFormView {
        private final String entityId;
        private final IDataModel model;
        private final List<String> tips = new ArrayList<>();
        private final List<String> successes = new ArrayList<>();
        private final List<FormShowParameter> shownForms = new ArrayList<>();
        private final List<String> operations = new ArrayList<>();
        protected final Map<String, Control> controls = new HashMap<>();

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

        public void showTipNotification(String message) {
            tips.add(message);
        }

        /**
         * The display time is ignored and the message is only recorded, where the host view shows
         * the tip for that many milliseconds.
         */
        public void showTipNotification(String message, Integer millis) {
            tips.add(message);
        }

        public void showSuccessNotification(String message, Integer millis) {
            successes.add(message);
        }

        /**
         * Only recorded for later checks, where the host view opens the form.
         */
        public void showForm(FormShowParameter parameter) {
            shownForms.add(parameter);
        }

        /**
         * Only records the key, where the host view runs the operation.
         */
        public void invokeOperation(String operationKey) {
            operations.add(operationKey);
        }

        public Control getControl(String key) {
            return controls.get(key);
        }

        public List<String> getTips() {
            return tips;
        }

        public List<String> getSuccesses() {
            return successes;
        }

        public List<FormShowParameter> getShownForms() {
            return shownForms;
        }

        public List<String> getInvokedOperations() {
            return operations;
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
