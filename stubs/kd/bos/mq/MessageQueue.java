/* Host platform stand-in: the message queue; published messages are kept in order per region and queue for a consumer to read. */
package kd.bos.mq;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MessageQueue {

    private static final Map<String, List<Object>> QUEUES = new ConcurrentHashMap<>();

    private MessageQueue() {
    }

    public static void publish(String region, String queue, Object message) {
        QUEUES.computeIfAbsent(region + "/" + queue, k -> new ArrayList<>()).add(message);
    }

    /** The messages published to the queue so far, oldest first. */
    public static List<Object> messages(String region, String queue) {
        return new ArrayList<>(QUEUES.getOrDefault(region + "/" + queue, new ArrayList<>()));
    }

    /** Empties every queue (tests start from nothing). */
    public static void reset() {
        QUEUES.clear();
    }
}
