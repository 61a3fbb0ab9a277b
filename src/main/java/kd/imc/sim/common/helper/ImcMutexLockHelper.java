package kd.imc.sim.common.helper;

import kd.bos.entity.RuntimeMetaType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;

import org.apache.commons.lang.StringUtils;

/**
 * 该类主要用来获取和释放分布式锁
 */
public class ImcMutexLockHelper {

	private static final Log logger = LogFactory.getLog(ImcMutexLockHelper.class);

    /**
     * 使用默认分组获取分布式锁
     * 
     * @param entityName
     *            实体ID
     * @param key
     *            主键ID
     * @param operationKey
     *            操作
     * @return 锁
     */
    public static boolean requireMutexDefaultGroup(String entityName, String key, String operationKey) {
        // The group is fixed to "default_netctrl", so no entity-and-operation group is derived
        // here.
        String groupId = "default_netctrl";
        return requireMutex(entityName, key, operationKey, groupId);
    }

    /**
     * 获取分布式锁
     *
     * @param entityName
     *            实体
     * @param key
     *            实体主键
     * @param operationKey
     *            操作
     * @param netGroupId
     *            分组，为空时按实体和操作生成
     * @return 锁
     */
    public static boolean requireMutex(String entityName, String key, String operationKey, String netGroupId) {
        try (DataMutex dataMutex = DataMutex.create();) {
            if (StringUtils.isBlank(netGroupId)) {

                // A blank group becomes NetCtrlOperate.entity.operation. For example, entity
                // sim_match_bill with operation save shares one group with every other save on
                // that entity.
                netGroupId = RuntimeMetaType.NetCtrlOperate + "." + entityName + "." + operationKey;
            }
            return dataMutex.require(key, netGroupId, entityName, operationKey);
        } catch (Exception e) {
        	// Any exception is logged and reported as false, so callers cannot tell an error from
        	// a lock that was not granted.
        	logger.info("require mutex lock error :" + e);
            return false;
        }
    }

    /**
     * 释放分布式锁
     *
     * @param entityName
     *            实体
     * @param key
     *            实体主键
     * @param operationKey
     *            操作
     * @return 是否释放成功
     */
    public static boolean releaseMutex(String entityName, String key, String operationKey) {
        // Release takes no group. Callers pass the same key, entity and operation they used when
        // requiring the lock.
        try (DataMutex dataMutex = DataMutex.create();) {
            return dataMutex.release(key, entityName, operationKey);
        } catch (Exception e) {
        	logger.info("require mutex lock error :" + e);
            return false;
        }
    }

}
