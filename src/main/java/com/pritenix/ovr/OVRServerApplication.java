package com.pritenix.ovr;

import java.time.ZoneOffset;
import java.util.TimeZone;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
public class OVRServerApplication {
    public static void main(String[] args) {
        // Sets the JVM default zone to UTC before Spring starts, so that every time value created
        // afterwards uses UTC.
        final TimeZone timeZone = TimeZone.getTimeZone(ZoneOffset.UTC);
        TimeZone.setDefault(timeZone);
        SpringApplication.run(OVRServerApplication.class, args);
    }
}
