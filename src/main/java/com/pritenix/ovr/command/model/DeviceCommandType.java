/*
 * Lists the command kinds CommandFactory can turn into executable commands.
 */
package com.pritenix.ovr.command.model;

public enum DeviceCommandType {
    RESET_ALARMS,
    RESEND_CONFIGURATION,
    FORCE_DATA_PUBLISH_BURST,
    FORCE_DATA_PUBLISH_HAMSTER,;
}
