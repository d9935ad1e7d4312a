package com.pritenix.ovr.device.service;

import com.pritenix.ovr.configuration.model.DeviceKey;

/**
 * Each status report replaces the device's previous status.
 */
public interface DeviceService {

    /**
     * configChecksum is the checksum of the device's configuration, or null when it sent none.
     */
    void setConnectionStatus(DeviceKey deviceKey, boolean online, Long configChecksum);

    /**
     * False until the device reports online.
     */
    boolean getConnectionStatus(DeviceKey deviceKey);
}
