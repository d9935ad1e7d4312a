/*
 * Consumes measurement messages forwarded from the data topic. The device key comes from the
 * device and serial headers that IncomingMessagesHandler sets, and the JSON body gives a database
 * reference, a timestamp and the measurements. Each measurement is converted with that reference
 * and timestamp and passed to both the measurement service and the version-1 service. The average
 * handling time is logged every 100 messages.
 */
package com.pritenix.ovr.mqtt.external.vertx;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.service.MeasurementService;
import com.pritenix.ovr.mqtt.external.dto.DeviceMeasurementMessage;
import com.pritenix.ovr.version.Version1Service;

import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.OffsetDateTime;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IncomingMeasurementsHandler implements Handler<Message<String>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IncomingMeasurementsHandler.class);

    private final ObjectMapper mapper;
    private final MeasurementService measurementService;
    private final Version1Service version1Service;

    public IncomingMeasurementsHandler(ObjectMapper mapper, MeasurementService measurementService, Version1Service version1Service) {
        this.mapper = mapper;
        this.measurementService = measurementService;
        this.version1Service = version1Service;
    }

    /**
     * Timing accumulators for the average logged every 100 calls; both are reset after each log.
     */
    private int avgCounter = 0;
    private double durationSum = 0;

    @Override
    public void handle(Message<String> event) {
        long start = System.nanoTime();

        String payload = event.body();
        DeviceKey deviceKey = DeviceKey.of(event.headers().get("device"), event.headers().get("serial"));
        try {
            final DeviceMeasurementMessage measurementMessage = mapper.readValue(payload, DeviceMeasurementMessage.class);
            final Long dbIdRef = measurementMessage.getDbIdRef();
            final OffsetDateTime ts = measurementMessage.getTs();
            // The device time offset is stored from the message timestamp before any of the
            // message's measurements are added.
            saveDeviceTimeOffset(deviceKey, ts);
            measurementMessage
                    .getMeasurements()
                    .stream()
                    .map(dm -> Measurement.fromDeviceMeasurement(dbIdRef, ts, dm))
                    .forEach(this::addMeasurement);

        } catch (IOException ex) {
            LOGGER.error("Could not handle message " + payload, ex);
            // Rethrown so the exception leaves handle(); the timing below is skipped for that
            // message.
            throw new UncheckedIOException(ex);
        }
        long end = System.nanoTime();
        // Dividing nanoseconds by 1000 gives microseconds.
        long duration = (end - start) / 1000;
        durationSum = durationSum + duration;
        avgCounter++;
        if (avgCounter >= 100) {
            // Example: 100 calls of 2,500 µs each sum to 250,000; divided by 1000 that is 250 ms,
            // so over 100 calls the average is 2.5 ms.
            LOGGER.debug("Average handle() time in ms: {}", (durationSum / 1000.0) / avgCounter);
            avgCounter = 0;
            durationSum = 0;
        }
    }

    private void addMeasurement(Measurement m) {
        measurementService.addMeasurement(m);
        version1Service.addMeasurement(m);
    }

    private void saveDeviceTimeOffset(DeviceKey deviceKey, OffsetDateTime timestamp) {
        measurementService.storeDeviceTimeOffset(deviceKey, timestamp);
    }
}
