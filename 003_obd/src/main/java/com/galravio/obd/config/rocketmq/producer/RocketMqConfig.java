/*
 * Builds and starts the single RocketMQ producer bean that BaseMqPushUtil injects by the name
 * "baseMQProducer". The producer takes its group, name-server address, maximum message size and
 * send timeout from RocketMqConstant.
 */
package com.galravio.obd.config.rocketmq.producer;

import com.galravio.obd.constants.RocketMqConstant;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @Description RocketMQ生产者
 */
@Configuration
public class RocketMqConfig {

	private static final Logger log = LoggerFactory.getLogger(RocketMqConfig.class);

	@Autowired
	private RocketMqConstant rocketMqConstant;

	@Bean("baseMQProducer")
	public DefaultMQProducer baseMQProducer() throws Exception {
		// Every setter runs before start() so the started client uses these values.
		DefaultMQProducer producer = new DefaultMQProducer(rocketMqConstant.pidObdBase);
		producer.setNamesrvAddr(rocketMqConstant.addr);
		producer.setMaxMessageSize(rocketMqConstant.maxMessageSize);
		producer.setSendMsgTimeout(rocketMqConstant.sendMsgTimeout);
		// The producer is started here, so the bean is ready to send when it is injected; a start
		// failure throws and stops bean creation.
		producer.start();
		log.info("producer is start ! groupName:[{}],namesrvAddr:[{}]", rocketMqConstant.pidObdBase, rocketMqConstant.addr);
		return producer;
	}

}
