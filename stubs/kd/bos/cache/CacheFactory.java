/* Host platform stand-in: hands out the shared caches, one per region, kept in-process. */
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();
    /**
     * These regions are kept in this JVM only, while the platform's cache is shared between
     * servers.
     */
    private static final Map<String, DistributeSessionlessCache> REGIONS = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return REGIONS.computeIfAbsent(region, k -> new DistributeSessionlessCache());
    }

    /** Empties every region (tests start from nothing). */
    public static void reset() {
        REGIONS.clear();
    }
}
