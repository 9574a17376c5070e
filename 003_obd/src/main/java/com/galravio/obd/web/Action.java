/*
 * Runs once after Spring Boot startup: the vehicle initializer is called first, then the RocketMQ
 * consumer is started, and bean destruction only writes a log line.
 */
package com.galravio.obd.web;

import com.galravio.obd.config.rocketmq.RocketMqConsumer;
import com.galravio.obd.web.threadAction.VehicleInitialization;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * @Description 程序在启动的时候开启 初始化用户、车辆信息
 */

@Component
public class Action implements CommandLineRunner {
    private final static Logger log = LoggerFactory.getLogger(Action.class);
    @Autowired
    private VehicleInitialization vehicleInitialization;
    @Autowired
    private RocketMqConsumer rocketMqConsumer;

    @Override
    public void run(String... args) {
        // If this throws, the consumer start below is never reached and Spring Boot treats the
        // failed runner as a failed startup.
        vehicleInitialization.init();
        rocketMqConsumer.start();
    }

    @PreDestroy
    public void destroy() {
        log.info("结束关闭");
    }
}
