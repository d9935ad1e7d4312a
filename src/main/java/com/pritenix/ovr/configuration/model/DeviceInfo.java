/*
 * Describes a device by serial number and type, with optional system and route names and three
 * topic strings. Identity, hashing and ordering rest on serial number and type alone, and
 * getDeviceKey turns the same pair into a DeviceKey.
 */
package com.pritenix.ovr.configuration.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;

import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
@JsonSerialize(as = ImmutableDeviceInfo.class)
@JsonDeserialize(as = ImmutableDeviceInfo.class)
@JsonView({OVRJsonViews.Internal.class, OVRJsonViews.Public.class})
public abstract class DeviceInfo implements Comparable<DeviceInfo> {

    @JsonView(OVRJsonViews.Internal.class)
    public abstract Optional<String> getSystemName();

    @JsonView(OVRJsonViews.Internal.class)
    public abstract Optional<String> getRouteName();

    @JsonView(OVRJsonViews.Internal.class)
    public abstract DeviceType getDeviceType();

    @JsonView(OVRJsonViews.Internal.class)
    public abstract String getOrderTopic();

    @JsonView(OVRJsonViews.Internal.class)
    public abstract String getConfigTopic();

    @JsonView(OVRJsonViews.Internal.class)
    public abstract String getDataTopic();

    @JsonView(OVRJsonViews.Internal.class)
    public abstract Long getSerialNumber();

    // Derived from the device type; JsonIgnore keeps it out of the JSON so it is not read back as
    // an attribute.
    @JsonIgnore
    public boolean isOnlineDevice() {
        return getDeviceType().isOnlineDevice();
    }

    @Override
    public boolean equals(Object other) {
        // Names and topics are ignored, so instances with the same serial and type but different
        // topics are equal; hashCode hashes the same two fields to match.
        if (other instanceof DeviceInfo) {
            return this.isSameDevice((DeviceInfo) other);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getSerialNumber(), getDeviceType());
    }

    public boolean isSameDevice(DeviceInfo other) {
        if (other != null) {
            // A null argument gives false instead of the exception compareTo would throw when it
            // reads the serial number.
            return this.compareTo(other) == 0;
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(DeviceInfo other) {
        // Serial number first, then type in enum declaration order: serial 7 VIBGUARD sorts before
        // serial 7 VIBGUARD_COMPACT, and both sort after serial 6 of any type.
        return Comparator.comparing(DeviceInfo::getSerialNumber)
                .thenComparing(DeviceInfo::getDeviceType)
                .compare(this, other);
    }

    @JsonIgnore
    public DeviceKey getDeviceKey() {
        // For a VIBGUARD with serial 1234 this gives type vgd and serial 1234, written as
        // vgd:1234.
        return DeviceKey.of(getDeviceType().getDevicePrefix(), getSerialNumber().toString());
    }

    @JsonView(OVRJsonViews.Internal.class)
    public static class Builder extends ImmutableDeviceInfo.Builder {
    }

    @JsonView(OVRJsonViews.Internal.class)
    public static Builder builder() {
        return new Builder();
    }
}
