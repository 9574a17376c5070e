/*
 * Starts the Spring Boot application with auto-configuration, registers MyBatis mapper interfaces
 * found in the mapper package, and turns on scheduled task methods.
 */
package com.galravio.obd;

import org.mybatis.spring.annotation.MapperScan;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@MapperScan(basePackages = "com.galravio.obd.mapper")
@SpringBootApplication
@EnableScheduling
public class ObdWebApplication {
    private static final Logger log = LoggerFactory.getLogger(ObdWebApplication.class);

    public static void main(String[] args) {
        // Command-line arguments are passed on to Spring, so they can override configuration
        // properties.
        SpringApplication.run(ObdWebApplication.class, args);
    }
}
