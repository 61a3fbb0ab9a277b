/*
 * Reads and writes string entries in the platform's distributed sessionless cache under one shared
 * region, looking the cache up again on each call, so every key shares one namespace with the rest
 * of the module's entries.
 */
package kd.imc.bdm.common.util;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/**
 * The module's shared cache of string values, entries expiring after their timeout in seconds.
 */
public class CacheHelper {

    private static final String REGION = "imc";

    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION);
    }

    public static String get(String key) {
        return cache().get(key);
    }

    public static void put(String key, String value, int timeoutSeconds) {
        cache().put(key, value, timeoutSeconds);
    }

    /** Kept until removed. */
    public static void put(String key, String value) {
        // Integer.MAX_VALUE seconds is the timeout that stands for no expiry.
        cache().put(key, value, Integer.MAX_VALUE);
    }

    public static void remove(String key) {
        cache().remove(key);
    }
}
