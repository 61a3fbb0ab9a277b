/* Host platform stand-in: a shared string cache whose entries expire after their timeout. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    /**
     * Kept in this JVM only, unlike the platform cache, which server nodes share.
     */
    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    public String get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null || (Long) entry[1] < System.currentTimeMillis()) {
            entries.remove(key);
            return null;
        }
        return (String) entry[0];
    }

    public void put(String key, String value, int timeoutSeconds) {
        entries.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    public void remove(String key) {
        entries.remove(key);
    }
}
