/*
 * Describes one device configuration as an immutable value: an OmtInfo, a DeviceInfo and an
 * optional checksum. Jackson reads and writes it through the generated ImmutableConfigurationInfo,
 * never the abstract type. Ordering and equalsTo look at the device first and then the OmtInfo.
 * doesConfigurationInfoHaveSameSource is looser for online devices, where the device alone
 * decides.
 */
package com.pritenix.ovr.configuration.model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;

import java.util.Comparator;

import javax.annotation.Nullable;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonSerialize(as = ImmutableConfigurationInfo.class)
@JsonDeserialize(as = ImmutableConfigurationInfo.class)
@JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
public abstract class ConfigurationInfo implements Comparable<ConfigurationInfo> {

    @JsonView(OVRJsonViews.Internal.class)
    public abstract OmtInfo getOmtInfo();

    @JsonView(OVRJsonViews.Internal.class)
    public abstract DeviceInfo getDeviceInfo();

    // May be null, and Jackson then leaves it out of the JSON; neither compareTo nor
    // doesConfigurationInfoHaveSameSource reads it.
    @JsonView(OVRJsonViews.Internal.class)
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Nullable
    public abstract Long getChecksum();

    @Override
    public int compareTo(ConfigurationInfo other) {
        // The device comes first, so sorted configurations of one device stay together, and
        // OmtInfo only breaks ties between equal devices.
        return Comparator.comparing(ConfigurationInfo::getDeviceInfo)
                .thenComparing(ConfigurationInfo::getOmtInfo)
                .compare(this, other);
    }

    /**
     * consistent with compareTo (the checksum is ignored)
     */
    public boolean equalsTo(ConfigurationInfo other) {
        // Unlike the generated equals, which also compares checksums, two configurations that
        // differ only in checksum count as equal here.
        return this.compareTo(other) == 0;
    }

    /**
     * checks if two ConfigurationInfo objects have the same source (same device, and for offline devices also the same OmtInfo)
     */
    public boolean doesConfigurationInfoHaveSameSource(ConfigurationInfo other) {
        final boolean isThisConfigurationForOnlineDevice = this.getDeviceInfo().isOnlineDevice();
        final boolean isOtherConfigurationForOnlineDevice = other.getDeviceInfo().isOnlineDevice();
        boolean result = false;
        // both must be online or both offline, and the device must be equal;
        // for offline devices the OmtInfo must be the same as well
        if (isThisConfigurationForOnlineDevice == isOtherConfigurationForOnlineDevice) {
            // isSameDevice compares serial number and device type only, so names and topics may
            // differ.
            result = this.getDeviceInfo().isSameDevice(other.getDeviceInfo());
            if (!isThisConfigurationForOnlineDevice) {
                // Only offline devices also need equal OmtInfo: two VIBSCANNER_2 configurations
                // with serial 5 but different OmtInfo give false, while two VIBGUARD ones give
                // true.
                result &= this.getOmtInfo().equals(other.getOmtInfo());
            }
        }
        return result;
    }

    @Override
    public String toString() {
        Long workspaceId = getOmtInfo().getWorkspaceId();
        Long projectId = getOmtInfo().getProjectId();
        Long routeId = getOmtInfo().getRouteId();
        DeviceType deviceType = getDeviceInfo().getDeviceType();
        Long serialNumber = getDeviceInfo().getSerialNumber();
        return String.format("Workspace: %s, Project: %s, Route: %s, DeviceType: %s, DeviceSerial: %s",
                workspaceId, projectId, routeId, deviceType, serialNumber);
    }

    // Needed because the generated builder's constructor throws unless the instance is this
    // subclass, so builder() is the way in.
    public static class Builder extends ImmutableConfigurationInfo.Builder {
    }

    public static Builder builder() {
        return new Builder();
    }

}
