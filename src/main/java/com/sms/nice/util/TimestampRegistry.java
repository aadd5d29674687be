/*
 * Records a long per key in one shared synchronized map, returning -1 for keys never stored or
 * already removed.
 */
package com.sms.nice.util;

import java.util.HashMap;

/**
 * 时间戳注册表
 */
public class TimestampRegistry {

    private static final HashMap<Object, Long> timestamps = new HashMap<>();

    public static synchronized long getTimestamp(Object obj) {
        Long timestamp = timestamps.get(obj);
        // A stored -1 reads the same as an absent key.
        return timestamp != null ? timestamp : -1L;
    }

    public static synchronized void putTimestamp(Object obj, long timestamp) {
        timestamps.put(obj, timestamp);
    }

    public static synchronized void removeTimestamp(Object obj) {
        timestamps.remove(obj);
    }
}
