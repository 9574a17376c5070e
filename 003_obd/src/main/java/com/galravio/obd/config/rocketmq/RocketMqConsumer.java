/*
 * Builds and starts the RocketMQ push consumer for base-data messages, with BaseProcessorImpl
 * wired behind a MessageListener. The group, name server address, topic, tag and thread counts all
 * come from the injected RocketMqConstant.
 */
package com.galravio.obd.config.rocketmq;

import com.galravio.obd.config.rocketmq.processor.MessageListener;
import com.galravio.obd.config.rocketmq.processor.impl.BaseProcessorImpl;
import com.galravio.obd.constants.RocketMqConstant;

import javax.annotation.Resource;

import org.apache.rocketmq.client.consumer.DefaultMQPushConsumer;
import org.apache.rocketmq.common.protocol.heartbeat.MessageModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 消息消费者
 **/
@Component
public class RocketMqConsumer {
    private static final Logger log = LoggerFactory.getLogger(RocketMqConsumer.class);

    @Resource
    private BaseProcessorImpl baseProcessorImpl;
    @Autowired
    private RocketMqConstant rocketMqConstant;

    /**
     * 启动所有消费者
     */
    public void start() {
        try {
           // Any startup failure is printed and swallowed, so start() returns normally even when
           // no consumer is running.
           this.baseMQConsumer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 基础数据消息（广播模式）
     */
    private void baseMQConsumer() throws Exception {
        DefaultMQPushConsumer consumer = new DefaultMQPushConsumer(rocketMqConstant.cidObdBase);
        // Broadcasting delivers every message to each consumer instance in the group, so every
        // running instance updates its own local caches.
        consumer.setMessageModel(MessageModel.BROADCASTING);
        consumer.setNamesrvAddr(rocketMqConstant.addr);
        consumer.setConsumeThreadMin(rocketMqConstant.consumeThreadMin);
        consumer.setConsumeThreadMax(rocketMqConstant.consumeThreadMax);
        consumer.setInstanceName("obd-web-base");
        MessageListener messageListener = new MessageListener();
        messageListener.setMessageProcessor(baseProcessorImpl);
        // The listener must be registered and the subscription set before start(), which begins
        // receiving messages.
        consumer.registerMessageListener(messageListener);
        // Only messages whose tag matches the consumeTag expression reach the processor.
        consumer.subscribe(rocketMqConstant.topicObdBase, rocketMqConstant.consumeTag);
        consumer.start();
        log.info("consumer is start !!! groupName:{},topic:{},namesrvAddr:{}", rocketMqConstant.cidObdBase, rocketMqConstant.topicObdBase, rocketMqConstant.addr);
    }



}
