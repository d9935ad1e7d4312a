/*
 * Handles event-bus messages that carry a JSON routes checksum. A non-empty body is read into a
 * RoutesChecksumMessage and passed, along with the database id from the "database_id" header, to
 * RoutesChecksumService, which compares it with the server's checksums. Errors thrown while
 * reading or verifying are logged and not rethrown.
 */
package com.pritenix.ovr.mqtt.external.vertx;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.pritenix.ovr.mqtt.external.dto.RoutesChecksumMessage;
import com.pritenix.ovr.mqtt.external.service.RoutesChecksumService;

import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IncomingRoutesChecksumHandler implements Handler<Message<String>> {

        private static final Logger LOGGER = LoggerFactory.getLogger(IncomingRoutesChecksumHandler.class);

        @Autowired
        private RoutesChecksumService checksumService;

        @Autowired
        ObjectMapper objectMapper;

        @Override
        public void handle(Message<String> event) {
            String payload = event.body();
            // A null or empty body is dropped silently, without reading the header or logging.
            if (!Strings.isNullOrEmpty(payload)) {
                // This conversion is outside the try, so a missing or non-numeric header throws
                // NumberFormatException out of handle instead of being logged.
                Long dbId = Long.valueOf(event.headers().get("database_id"));
                try {
                    RoutesChecksumMessage route = objectMapper.readValue(payload, RoutesChecksumMessage.class);
                    checksumService.verifyRoutesChecksumWithServersRouteChecksums(route, dbId);
                } catch (Exception e) {
                    LOGGER.error("Error occurs while handling route checksum from " + dbId + " database.", e);
                }
            }
        }
}
