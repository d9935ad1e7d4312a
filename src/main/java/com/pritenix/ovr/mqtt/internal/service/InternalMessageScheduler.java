/*
 * Drives the live MQTT push: a thread started from the constructor calls ThrottleService once per
 * interval until the bean is destroyed, and a cron job publishes status counts for all assets
 * every hour. The class is not created under the test profile.
 */
package com.pritenix.ovr.mqtt.internal.service;

import com.pritenix.ovr.measurement.service.MeasurementService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Profile("!test")
@Service
public class InternalMessageScheduler implements Runnable, DisposableBean {
    private static final Logger LOGGER = LoggerFactory.getLogger(InternalMessageScheduler.class);

    private final ThrottleService throttleService;
    private final StatisticMqttService statisticMqttService;
    private final MeasurementService measurementService;
    private final int intervalInMilliSeconds;
    private volatile boolean running = true;


    @Autowired
    public InternalMessageScheduler(
            @Value("${throttle.scheduler.intervalInSeconds:1}")
            int intervalInSeconds,
            ThrottleService throttleService,
            StatisticMqttService statisticMqttService, MeasurementService measurementService) {
        // The interval property is in seconds and defaults to 1, so rounds are spaced 1000 ms
        // apart.
        this.intervalInMilliSeconds = intervalInSeconds * 1_000;
        this.throttleService = throttleService;
        this.statisticMqttService = statisticMqttService;
        this.measurementService = measurementService;
        new Thread(this).start();
    }

    @Override
    public void run() {
        while ( running ) {
            var start = System.currentTimeMillis();
            try {
                throttleService.throttle();
            } catch ( RuntimeException ex ) {
                // The next round publishes again, so one failed round does not end the live push.
                LOGGER.error( "Publishing measurements and statuses failed", ex );
            }
            var end = System.currentTimeMillis();
            var duration = end - start;
            LOGGER.debug( "Took {} ms", duration );
            // Sleeps only for the rest of the interval: a 300 ms round sleeps 700 ms, while a 1200
            // ms round starts the next one at once.
            if ( duration < intervalInMilliSeconds ) {
                try {
                    Thread.sleep( intervalInMilliSeconds - duration );
                } catch ( InterruptedException ex ) {
                    // The interrupt flag is restored and the exception ends this loop thread.
                    Thread.currentThread().interrupt();
                    throw new RuntimeException( ex );
                }
            }
        }
    }

    @Override
    public void destroy() throws Exception {
        // The loop thread sees this volatile write and stops after finishing its current round and
        // sleep.
        running = false;
    }

    /**
     * Spring cron with a seconds field: fires at second 0 of minute 0, once every hour.
     */
    @Scheduled(cron = "0 0 * * * *")
    public void scheduleStatusCounts(){
        statisticMqttService.sendStatusCountsForAllAssets(measurementService);
    }

}
