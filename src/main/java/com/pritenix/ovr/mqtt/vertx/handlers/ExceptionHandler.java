/*
 * Logs each error raised by the internal MQTT client at error level, with its stack trace, and
 * does nothing else.
 */
package com.pritenix.ovr.mqtt.vertx.handlers;

import io.vertx.core.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExceptionHandler implements Handler<Throwable> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExceptionHandler.class);

    @Override
    public void handle(Throwable event) {
        LOGGER.error("Error in internal mqtt client", event);
    }
}
