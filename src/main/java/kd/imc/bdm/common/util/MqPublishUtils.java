/*
 * Publishes a message to a named queue and logs the region and queue once the publish call
 * returns.
 */
package kd.imc.bdm.common.util;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageQueue;

/**
 * Publishes messages to a queue of the host's message queue.
 */
public class MqPublishUtils {

    private static final Log LOG = LogFactory.getLog(MqPublishUtils.class);

    public static void publish(String region, String queue, Object message) {
        // If publish throws, nothing is logged, so a log line marks a publish that returned.
        MessageQueue.publish(region, queue, message);
        LOG.info(String.format("发布消息到队列%s.%s", region, queue));
    }
}
