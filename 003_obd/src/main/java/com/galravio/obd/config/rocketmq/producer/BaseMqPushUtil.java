/*
 * Wraps the RocketMQ producer bean "baseMQProducer" to publish messages on the topic held in
 * RocketMqConstant.topicObdBase under a caller-chosen tag. sendBase serializes a map to JSON
 * bytes, and sendBytes sends raw bytes. Both go through send, which rejects any result whose
 * status is not SEND_OK and keeps a running count of successful sends for logging.
 */
package com.galravio.obd.config.rocketmq.producer;

import com.alibaba.fastjson.JSON;
import com.galravio.obd.constants.RocketMqConstant;

import java.util.Map;
import java.util.concurrent.atomic.LongAdder;

import org.apache.rocketmq.client.producer.DefaultMQProducer;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.client.producer.SendStatus;
import org.apache.rocketmq.common.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * @Description 发送OBD基础内容util
 */
@Component
public class BaseMqPushUtil {

	private static final Logger log = LoggerFactory.getLogger(BaseMqPushUtil.class);


	@Autowired
	@Qualifier("baseMQProducer")
	private DefaultMQProducer baseMQProducer;

	@Autowired
	private RocketMqConstant rocketMqConstant;

	/**
	 * Holds the successful sends since this bean was created; LongAdder lets concurrent senders
	 * increment it without locking.
	 */
	private LongAdder msgSerNum = new LongAdder();


	/**
	 * Serializes the map with fastjson; send failures propagate to the caller as exceptions.
	 */
	public void sendBase(Map<String,Object> map,String tag) throws Exception{
		Message msg = new Message(rocketMqConstant.topicObdBase,tag,JSON.toJSONBytes(map));
		send(msg);
	}

	public void sendBytes(byte[] bytes,String tag){
		Message msg = new Message(rocketMqConstant.topicObdBase,tag, bytes);
		try {
			// Failures are printed here and not rethrown, so callers of sendBytes cannot tell
			// whether the message went out.
			send(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// 发送消息并校验发送状态
	private void send(Message msg) throws Exception {
		SendResult result = baseMQProducer.send(msg);
		// A result that returns without throwing but carries a status other than SEND_OK is still
		// treated as a failure, and the counter is not incremented.
		if(!SendStatus.SEND_OK.equals(result.getSendStatus())){
			throw new Exception("MQ发送失败");
		}
		String messageId = result.getMsgId();
		msgSerNum.increment();
		// The body is decoded with the platform default charset.
		log.info("消息发送成功数量：{},消息ID：{},发送的值：{}",msgSerNum.sum(),messageId,new String(msg.getBody()));
	}

}
