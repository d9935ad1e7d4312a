package com.pritenix.ovr.configuration.service;

/**
 * Thrown when a device configuration can not be parsed or is not valid.
 */
public class InvalidConfigurationException extends RuntimeException {

    /**
     * Unchecked, so parsers can throw it without declaring it.
     */
    public InvalidConfigurationException(String message) {
        super(message);
    }

    /**
     * Keeps the parse error as the cause.
     */
    public InvalidConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
