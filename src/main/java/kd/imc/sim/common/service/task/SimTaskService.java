/*
 * Persists asynchronous tasks as sim_task rows and runs them in pooled background workers.
 * createTask writes a pending row (status "0") with its content as JSON, unless a matching row is
 * already finished (status "1"). Workers started by start poll pending rows and pass each one to
 * doTask. doTask locks the row, hands it to the handler AbstractSimTaskService.newInstance picks
 * for its tasktype, and saves status "1" or "2". When polling ends, a worker calls clearTask
 * unless clearTask's cache flag is still set.
 */
package kd.imc.sim.common.service.task;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.imc.bdm.common.util.CacheHelper;
import kd.imc.bdm.common.util.DateUtils;
import kd.imc.bdm.common.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class SimTaskService {

    private static Log LOGGER = LogFactory.getLog(SimTaskService.class);

    /**
     * Random id created once for this class and shared by all instances; it is part of every
     * worker lock key built in start.
     */
    private static String reqId = null;

    /**
     * 创建任务
     * @param taskNo
     * @param md5code 内容md5
     * @param taskType
     * @param contentMap
     */
    public void createTask(String taskNo, String md5code, String taskType, Map<String, Object> contentMap) {
        //根据批次号查询是否已经创建过，并且已经处理成功则直接不处理。
        QFilter filter1 = new QFilter("taskno", "=", taskNo);
        QFilter filter2 = new QFilter("tasktype", "=", taskType);
        QFilter filter3 = new QFilter("md5code", "=", md5code);
        //如果md5为空，则根据批次号查询；不为空，则根据MD5以及任务类型查询
        DynamicObject simTak;
        // Without an md5 the lookup is by task number and type; with one it is by type and md5, so
        // the same content under a new task number also counts as done.
        if (StringUtils.isEmpty(md5code)) {
            simTak = QueryServiceHelper.queryOne("sim_task", "status,errormsg", new QFilter[] {filter1, filter2});
        } else {
            simTak = QueryServiceHelper.queryOne("sim_task", "status,errormsg", new QFilter[] {filter2, filter3});
        }

        // Only a finished row stops creation; a pending or failed row is deleted below by number
        // and type and replaced by a fresh pending row.
        if (null != simTak && "1".equals(simTak.getString("status"))) {
            LOGGER.info("任务批次号{},执行内容{}已处理结束", taskNo, JSONObject.toJSONString(contentMap));
            return;
        }
        // 删除任务
        DeleteServiceHelper.delete("sim_task", new QFilter[] {filter1, filter2});
        //创建任务
        DynamicObject taskObject = BusinessDataServiceHelper.newDynamicObject("sim_task");
        taskObject.set("taskno", taskNo);
        taskObject.set("tasktype", taskType);
        taskObject.set("md5code", md5code);
        taskObject.set("status", "0");
        taskObject.set("content_tag", SerializationUtils.toJsonString(contentMap));
        SaveServiceHelper.save(new DynamicObject[] {taskObject});
    }

    /**
     * 线程启动
     */
    public void start(int threadNo) {
        for (int thread = 0; thread < threadNo; thread++) {
            String lockKey = "simTaskServiceThread" + getReqId() + thread;
            // The lock is closed when this try block ends, right after the worker is submitted, so
            // it covers the submission rather than the worker's run; a busy slot is skipped.
            try (DLock lock  = DLock.create(lockKey, "simTaskServiceThread") ;){
                if (lock.tryLock()) {
                    ThreadPools.executeOnceIncludeRequestContext("simTaskServiceThread", () -> {
                        int pageSize = 200;
                        boolean iscotinue = true;
                        int times = 0;
                        while (iscotinue) {
                            QFilter filter1 = new QFilter("status", "=", "0");
                            // Pending rows older than 12 hours are never picked up again;
                            // clearTask deletes them once they are a day old.
                            QFilter filter2 = new QFilter("createtime", ">", DateUtils.addHour(new Date(),-12));
                            // Each round re-runs the query; doTask moves every row it locks out of
                            // status "0", so rows whose lock was busy are the only ones returned
                            // again.
                            DynamicObjectCollection collect = QueryServiceHelper.query("sim_task", "id,taskno,tasktype", new QFilter[] {filter1,filter2}, "", pageSize);
                            for (DynamicObject obj :collect) {
                                this.doTask(obj.getLong("id"));
                            }
                            // A non-empty page resets the counter and any page under 200 rows adds
                            // one, so the loop ends only after an empty query follows a short page
                            // or two empty queries come in a row: 200 rows gives 0, 30 rows gives
                            // 1, then 0 rows gives 2 and the loop stops.
                            if(collect.size() > 0){
                                times = 0;
                            }
                            if (collect.size() < pageSize) {
                                times++;
                            }
                            if (times > 1) {
                                iscotinue = false;
                            }
                        }

                        // Once one worker has run clearTask, later workers skip the delete until
                        // the cached flag expires.
                        String clearFlag = CacheHelper.get("simTaskServiceThread_clear");
                        if (clearFlag == null) {
                            clearTask();
                        }
                    });
                }
            }
        }
    }



    /**
     * 查询任务
     * @param taskNo
     * @return
     */
    public DynamicObject queryTask(String taskNo) {
        if (StringUtils.isNotEmpty(taskNo)) {
            QFilter filter = new QFilter("taskno", "=", taskNo);
            DynamicObject obj = QueryServiceHelper.queryOne("sim_task", "status,errormsg", new QFilter[] {filter});
            return obj;
        } else {
            return null;
        }
    }

    /**
     * 清理一天前创建的任务
     */
    public void clearTask() {
        // Deletes every row created at least a day ago whatever its status, then caches the flag
        // with a timeout of 82800.
        QFilter filter = new QFilter("createtime", "<=", DateUtils.addDay(new Date(), -1));
        DeleteServiceHelper.delete("sim_task", new QFilter[] {filter});
        CacheHelper.put("simTaskServiceThread_clear", "1", 82800);
    }

    /**
     * The unsynchronized check skips locking once the id is set, and setReqId checks again under
     * the class lock so racing callers share one id.
     */
    private static String getReqId() {
        if (reqId == null) {
            setReqId();
        }
        return reqId;
    }

    private static synchronized void setReqId() {
        if (reqId == null) {
            reqId = UUID.randomUUID();
        }
    }

    /**
     * 处理任务
     * @param taskId
     */
    private void doTask(Long taskId) {
        // Per-row lock keeps two workers from running the same row at once; a busy row is left
        // pending for a later query.
        String lockKey = "simTaskService" + taskId;
        try (DLock lock = DLock.create(lockKey, "simTaskService");){
            if (lock.tryLock()) {
                // 查询
                DynamicObject taskObject = BusinessDataServiceHelper.loadSingle(taskId,"sim_task");
                if ("0".equals(taskObject.getString("status"))) {
                    try {
                        AbstractSimTaskService service = AbstractSimTaskService.newInstance(taskObject.getString("tasktype"));
                        // Set to failed before dispatch, so an unknown task type (null service) or
                        // an exception from toTask leaves status "2" rather than a pending row
                        // that would be polled again.
                        taskObject.set("status", "2");
                        if (service != null) {
                            JSONObject result = service.toTask(taskObject);
                            // Only errcode "0000" counts as success; otherwise the description cut
                            // to its first 50 characters, or "run fail" for a null result, is
                            // stored.
                            if (null != result && "0000".equals(result.getString("errcode"))) {
                                taskObject.set("status", "1");
                            } else {
                                taskObject.set("status", "2");
                                if (null != result) {
                                    taskObject.set("errormsg", StringUtils.substring(result.getString("description"), 0, 50));
                                }else{
                                    taskObject.set("errormsg", "run fail");
                                }
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error("开票异步任务处理失败：", e);
                        taskObject.set("errormsg", StringUtils.substring(e.getMessage(), 0, 50));
                    }
                    taskObject.set("traceid", RequestContext.get().getTraceId());
                }
                SaveServiceHelper.save(new DynamicObject[] {taskObject});
            }

        }

    }

}
