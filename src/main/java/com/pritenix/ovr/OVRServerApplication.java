/*
 * Starts the Spring Boot application with scheduling enabled and supplies a UTC clock and a BCrypt
 * password encoder as beans.
 */
package com.pritenix.ovr;

import java.time.Clock;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

@SpringBootApplication
@EnableScheduling
public class OVRServerApplication {
    public static void main(String[] args) {
        // Sets the JVM default time zone to UTC before Spring starts, so code that relies on the
        // default zone agrees with the UTC clock bean.
        final TimeZone timeZone = TimeZone.getTimeZone(ZoneOffset.UTC);
        TimeZone.setDefault(timeZone);
        SpringApplication.run(OVRServerApplication.class, args);
    }

    @Bean
    public Clock clock() {
        return Clock.systemUTC();
    }

    @Bean
    public BCryptPasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }
}
