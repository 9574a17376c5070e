/*
 * Builds the cluster client bean from redis.* properties. The node list is parsed into host/port
 * pairs and pool limits go into a commons-pool2 config. Both are passed, with timeouts, attempt
 * count, optional password and a parallelism value, to the client constructor.
 */
package com.galravio.obd.config;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.bsj.JedisClusterBSJ;
import redis.clients.jedis.HostAndPort;

/**
 * Redis 集群客户端（application.yml 的 redis 项）
 */
@Configuration
public class RedisClusterConfig {
    @Value("${redis.cluster.nodes}")
    private String nodes;
    @Value("${redis.connectionTimeout}")
    private int connectionTimeout;
    @Value("${redis.soTimeout}")
    private int soTimeout;
    @Value("${redis.maxAttempts}")
    private int maxAttempts;
    /**
     * Defaults to null when the property is absent, so an unset password reaches the client as
     * null, not as an empty string.
     */
    @Value("${redis.password:#{null}}")
    private String password;
    @Value("${redis.pool.maxTotal}")
    private int maxTotal;
    @Value("${redis.pool.maxIdle}")
    private int maxIdle;
    @Value("${redis.pool.minIdle}")
    private int minIdle;
    @Value("${redis.pool.maxWaitMillis}")
    private long maxWaitMillis;
    @Value("${redis.parallelNum}")
    private int parallelNum;

    @Bean
    public JedisClusterBSJ jedisClusterBSJ() {
        Set<HostAndPort> hostAndPorts = new HashSet<>();
        // Expects host:port entries separated by commas, e.g. host1:7000,host2:7001. Spaces around
        // entries are trimmed. An entry without a port throws ArrayIndexOutOfBoundsException and a
        // non-numeric port throws NumberFormatException while the bean is created.
        for (String node : nodes.split(",")) {
            String[] hp = node.trim().split(":");
            hostAndPorts.add(new HostAndPort(hp[0], Integer.parseInt(hp[1])));
        }
        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        poolConfig.setMaxTotal(maxTotal);
        poolConfig.setMaxIdle(maxIdle);
        poolConfig.setMinIdle(minIdle);
        poolConfig.setMaxWaitMillis(maxWaitMillis);
        return new JedisClusterBSJ(hostAndPorts, connectionTimeout, soTimeout, maxAttempts, password, poolConfig, parallelNum);
    }
}
