/*
 * Identifies a device by a type prefix string and a serial string, and travels through JSON as one
 * type:serial string via asString and parse. Equality, hashing and ordering all use both parts,
 * serial first.
 */
package com.pritenix.ovr.configuration.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Comparator;
import java.util.Objects;

import org.immutables.value.Value;

@Value.Immutable(builder = false)
@Value.Style(jdkOnly = true)
public abstract class DeviceKey implements Comparable<DeviceKey> {

    public static DeviceKey of(String deviceType, String deviceSerial) {
        return ImmutableDeviceKey.of(deviceType, deviceSerial);
    }

    @Value.Parameter
    public abstract String getDeviceType();

    @Value.Parameter
    public abstract String getDeviceSerial();

    @Override
    public int compareTo(DeviceKey o) {
        // Both parts compare as strings, so serial 10 sorts before serial 9.
        return Comparator.comparing(DeviceKey::getDeviceSerial)
                .thenComparing(DeviceKey::getDeviceType)
                .compare(this, o);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof DeviceKey) {
            return this.compareTo((DeviceKey)o) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDeviceSerial(), getDeviceType());
    }

    @JsonCreator
    public static DeviceKey parse(String value) {
        Objects.requireNonNull(value, "Can not parse DeviceKey from null");
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Can not parse DeviceKey from empty string");
        }
        // A serial that itself holds a colon splits into three parts and is rejected. vgd: with a
        // trailing colon also fails, because split drops trailing empty strings and leaves one
        // part.
        String[] splitted = value.split(":");
        if (splitted.length != 2) {
            throw new IllegalArgumentException("Can not parse string " + value + " to DeviceKey");
        }

        String deviceType = splitted[0];
        String deviceSerial = splitted[1];
        return of(deviceType, deviceSerial);
    }

    /**
     * Jackson writes the key as this string, and parse reverses it for any key whose parts hold no
     * colon.
     */
    @JsonValue
    public String asString() {
        return getDeviceType() + ":" + getDeviceSerial();
    }

    @Override
    public String toString() {
        return asString();
    }

}
