/*
 * Handles JSON connection-status messages for a single device, named by the "device" and "serial"
 * headers. The body is parsed and the status is logged. The online flag then goes to both the
 * device service and the measurement service, and the device service also receives the config
 * checksum from the optional system info. A body that cannot be parsed is logged together with its
 * text and then rethrown as an unchecked exception.
 */
package com.pritenix.ovr.mqtt.external.vertx;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.device.service.DeviceService;
import com.pritenix.ovr.measurement.service.MeasurementService;
import com.pritenix.ovr.mqtt.external.dto.BrokerConnectionStatusMessage;
import com.pritenix.ovr.mqtt.external.dto.DeviceSystemInfo;

import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IncomingStatusHandler implements Handler<Message<String>> {

    private static final Logger LOGGER = LoggerFactory.getLogger(IncomingStatusHandler.class);

    private final ObjectMapper mapper;
    private final DeviceService deviceService;
    private final MeasurementService measurementService;

    public IncomingStatusHandler(ObjectMapper mapper, DeviceService deviceService,
                                 MeasurementService measurementService) {
        this.mapper = mapper;
        this.deviceService = deviceService;
        this.measurementService = measurementService;
    }

    @Override
    public void handle(Message<String> event) {
        String payload = event.body();
        try {
            BrokerConnectionStatusMessage connectionStatusMessage =
                    mapper.readValue(payload, BrokerConnectionStatusMessage.class);
            // The headers are read only after the body has parsed, so a bad body fails before any
            // device key is built.
            DeviceKey deviceKey = DeviceKey.of(event.headers().get("device"), event.headers().get("serial"));
            LOGGER.info("Device Status {}-{}: {}", deviceKey.getDeviceType(), deviceKey.getDeviceSerial(),
                    connectionStatusMessage.getConnectionStatus());
            // System info may be missing from the message, in which case configHash is null rather
            // than an error.
            Optional<DeviceSystemInfo> systemInfo = Optional.ofNullable(connectionStatusMessage.getSystemInfo());
            Long configHash = systemInfo.map(DeviceSystemInfo::getConfigChecksum).orElse(null);
            // The device service is updated before the measurement service, so if it throws, the
            // measurement service is never told.
            deviceService.setConnectionStatus(deviceKey, connectionStatusMessage.isOnline(), configHash);
            measurementService.setConnectionStatus(deviceKey, connectionStatusMessage.isOnline());
        } catch (IOException ex) {
            LOGGER.error("Could not handle message " + payload, ex);
            // Wrapping the exception keeps handle free of checked exceptions while still passing
            // the failure up to the caller.
            throw new UncheckedIOException(ex);
        }
    }
}
