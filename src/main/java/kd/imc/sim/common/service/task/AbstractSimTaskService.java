/*
 * Base for asynchronous task handlers: newInstance picks the handler for a task type, and each
 * handler's toTask returns a JSON result whose errcode "0000" SimTaskService reads as success.
 */
package kd.imc.sim.common.service.task;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;

public abstract class AbstractSimTaskService {

    /**
     * Only "syncCr" is mapped; any other type yields null.
     */
    public static AbstractSimTaskService newInstance(String taskType) {
        if ("syncCr".equals(taskType)) {
            return new SyncCrossRegionTaskService();
        }
        return null;
    }

    public abstract JSONObject toTask(DynamicObject taskObject);

    protected JSONObject success(Object data) {
        JSONObject result = new JSONObject();
        result.put("errcode", "0000");
        result.put("description", ResManager.loadKDString("请求成功", "ResultContant_0", "imc-sim-common", new Object[0]));
        return result;
    }
}
