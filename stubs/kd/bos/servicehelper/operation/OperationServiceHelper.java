/*
 * Host platform stand-in: runs a bill operation. Operations of the save kind ("save", "writebacksave"
 * and other keys ending in "save") save the objects, "delete" deletes them; other operation keys
 * succeed with no side effect.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DataStore;

public class OperationServiceHelper {

    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
                                                 OperateOption option) {
        // No validation runs in this stub, so this result never holds an error, unlike the
        // platform's operation, which checks each bill and reports the failures in the result.
        OperationResult result = new OperationResult();
        for (DynamicObject obj : dataEntities) {
            if (operationKey.endsWith("save")) {
                DataStore.save(obj);
            } else if ("delete".equals(operationKey)) {
                DataStore.delete(entityNumber, new QFilter("id", "=", obj.getPkValue()).toArray());
            }
        }
        return result;
    }

    /** The operation on the stored objects of these ids; an id with no stored object fails the operation. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] pks,
                                                 OperateOption option) {
        OperationResult result = new OperationResult();
        for (Object pk : pks) {
            DynamicObject obj = DataStore.load(entityNumber, pk);
            if (obj == null) {
                result.addErrorInfo(new ValidationErrorInfo(pk, null, String.format("数据不存在：%s", pk)));
                continue;
            }
            executeOperate(operationKey, entityNumber, new DynamicObject[]{obj}, option);
        }
        return result;
    }
}
