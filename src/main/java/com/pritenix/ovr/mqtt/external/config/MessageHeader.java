/*
 * Holds the string keys used as message header names for device type, device serial and route
 * database id.
 */
package com.pritenix.ovr.mqtt.external.config;

public final class MessageHeader {

    public static final String DEVICE_TYPE = "device";
    public static final String DEVICE_SERIAL = "serial";
    public static final String ROUTE_DATABASE_ID = "database_id";

    private MessageHeader() {
        throw new IllegalStateException("Header Constants class");
    }
}
