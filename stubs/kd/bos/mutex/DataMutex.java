/*
 * Host platform stand-in: in-process mutexes on data objects. A data object is taken per group
 * (entity + key + group); a second require is refused until release by the operation that took it.
 */
package kd.bos.mutex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataMutex implements AutoCloseable {

    private static final Map<String, String> HELD = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    public boolean require(String dataObjId, String groupId, String entityKey, String operationKey) {
        return HELD.putIfAbsent(entityKey + "|" + dataObjId + "|" + groupId, operationKey) == null;
    }

    public boolean release(String dataObjId, String entityKey, String operationKey) {
        String prefix = entityKey + "|" + dataObjId + "|";
        return HELD.entrySet().removeIf(e -> e.getKey().startsWith(prefix) && e.getValue().equals(operationKey));
    }

    @Override
    public void close() {
    }
}
