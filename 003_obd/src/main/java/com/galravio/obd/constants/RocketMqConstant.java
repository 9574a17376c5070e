/*
 * RocketMQ settings injected from rocketmq.* properties into public fields that other beans read
 * directly. No key has a default, so a missing one fails startup, as does a non-numeric value for
 * an int field.
 */
package com.galravio.obd.constants;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * RocketMQ 配置（application.yml 的 rocketmq 项）
 */
@Component
public class RocketMqConstant {
    @Value("${rocketmq.addr}")
    public String addr;
    @Value("${rocketmq.pidObdBase}")
    public String pidObdBase;
    @Value("${rocketmq.cidObdBase}")
    public String cidObdBase;
    @Value("${rocketmq.topicObdBase}")
    public String topicObdBase;
    @Value("${rocketmq.consumeTag}")
    public String consumeTag;
    /**
     * Lower and upper bounds on consumer threads.
     */
    @Value("${rocketmq.consumeThreadMin}")
    public int consumeThreadMin;
    @Value("${rocketmq.consumeThreadMax}")
    public int consumeThreadMax;
    @Value("${rocketmq.maxMessageSize}")
    public int maxMessageSize;
    @Value("${rocketmq.sendMsgTimeout}")
    public int sendMsgTimeout;
    /**
     * Tags name the vehicle and user event kinds sent on the topic.
     */
    @Value("${rocketmq.tagAddVehicle}")
    public String tagAddVehicle;
    @Value("${rocketmq.tagMoveVehicle}")
    public String tagMoveVehicle;
    @Value("${rocketmq.tagDelVehicle}")
    public String tagDelVehicle;
    @Value("${rocketmq.tagGateMoveVehicle}")
    public String tagGateMoveVehicle;
    @Value("${rocketmq.tagAddUserId}")
    public String tagAddUserId;
    @Value("${rocketmq.tagDelUser}")
    public String tagDelUser;
}
