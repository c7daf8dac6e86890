/*
 * Stand-in for the hosting platform: the application caches, one for each app.
 */
package kd.hr.hbp.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HRAppCache {

    private static final Map<String, HRAppCacheImpl> CACHES = new ConcurrentHashMap<>();

    public static HRAppCache get(String appName) {
        return CACHES.computeIfAbsent(appName, name -> new HRAppCacheImpl());
    }
}
