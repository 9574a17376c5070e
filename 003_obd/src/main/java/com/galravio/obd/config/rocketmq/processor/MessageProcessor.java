/*
 * Callback contract for handling one consumed RocketMQ message and reporting a boolean outcome.
 */
package com.galravio.obd.config.rocketmq.processor;

import org.apache.rocketmq.common.message.MessageExt;

public interface MessageProcessor {
    boolean handleMessage(MessageExt msg);
}
