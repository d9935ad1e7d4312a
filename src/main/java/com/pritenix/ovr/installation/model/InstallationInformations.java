/*
 * Declares the installation statistics value; ImmutableInstallationInformations implements it and
 * holds the fields, and builder() returns its Builder.
 */
package com.pritenix.ovr.installation.model;

import com.pritenix.ovr.configuration.model.DeviceType;

import java.util.Map;
import java.util.UUID;

import org.immutables.value.Value;

@Value.Immutable
public interface InstallationInformations {
    UUID getId();
    String getOSType();
    String getOSVersion();
    String getOVRVersion();

    Map<DeviceType, Long> getDeviceCounts();

    long getDatabaseCount();
    long getProjectCount();
    long getAssetCount();
    long getTaskCount();
    long getUserCount();

    static InstallationInformations.Builder builder() {
        return new Builder();
    }

    /**
     * Lets the parent builder's instanceof check in its constructor pass; instantiating the parent
     * builder directly throws.
     */
    class Builder extends ImmutableInstallationInformations.Builder { }
}
