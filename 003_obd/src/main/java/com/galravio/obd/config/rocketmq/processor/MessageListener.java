/*
 * RocketMQ concurrent listener that hands each message to the processor given through
 * setMessageProcessor. That setter must be called before consumption starts, or handleMessage is
 * invoked on null.
 */
package com.galravio.obd.config.rocketmq.processor;

import java.util.List;

import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyContext;
import org.apache.rocketmq.client.consumer.listener.ConsumeConcurrentlyStatus;
import org.apache.rocketmq.client.consumer.listener.MessageListenerConcurrently;
import org.apache.rocketmq.common.message.MessageExt;

/**
 * 把消息交给处理器，处理器返回true时视为已消费
 */
public class MessageListener implements MessageListenerConcurrently {

    private MessageProcessor messageProcessor;

    public void setMessageProcessor(MessageProcessor messageProcessor) {
        this.messageProcessor = messageProcessor;
    }

    @Override
    public ConsumeConcurrentlyStatus consumeMessage(List<MessageExt> msgs, ConsumeConcurrentlyContext context) {
        for (MessageExt msg : msgs) {
            // The first false stops the loop and asks for the whole batch to be redelivered, so
            // messages already handled in it arrive again.
            if (!messageProcessor.handleMessage(msg)) {
                return ConsumeConcurrentlyStatus.RECONSUME_LATER;
            }
        }
        return ConsumeConcurrentlyStatus.CONSUME_SUCCESS;
    }
}
