package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableBrokerConnectionStatusMessage extends BrokerConnectionStatusMessage {
    private final ConnectionStatus connectionStatus;
    private final String version;
    @Nullable
    private final DeviceSystemInfo systemInfo;

    /**
     * This is the public path through of(). It rejects a null status and takes the version from
     * the abstract type's default.
     */
    private ImmutableBrokerConnectionStatusMessage(
            ConnectionStatus connectionStatus,
            @Nullable DeviceSystemInfo systemInfo) {
        this.connectionStatus = Objects.requireNonNull(connectionStatus, "connectionStatus");
        this.systemInfo = systemInfo;
        this.version = Objects.requireNonNull(super.getVersion(), "version");
    }

    /**
     * This path is for copies only. It takes values that were already checked, so it does no null
     * checks.
     */
    private ImmutableBrokerConnectionStatusMessage(
            ConnectionStatus connectionStatus,
            String version,
            @Nullable DeviceSystemInfo systemInfo) {
        this.connectionStatus = connectionStatus;
        this.version = version;
        this.systemInfo = systemInfo;
    }

    /**
     * @return The value of the {@code connectionStatus} attribute
     */
    @JsonProperty("connection_status")
    @Override
    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * @return The value of the {@code version} attribute
     */
    @JsonProperty("version")
    @Override
    public String getVersion() {
        return version;
    }

    /**
     * @return The value of the {@code systemInfo} attribute
     */
    @JsonProperty("system_info")
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @Nullable
    @Override
    public DeviceSystemInfo getSystemInfo() {
        return systemInfo;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link BrokerConnectionStatusMessage#getConnectionStatus() connectionStatus} attribute.
     * An equals check used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for connectionStatus
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableBrokerConnectionStatusMessage withConnectionStatus(ConnectionStatus value) {
        // Reference comparison is enough because ConnectionStatus is an enum. A null value is
        // rejected only when it differs from the current status, and the current status is never
        // null.
        if (this.connectionStatus == value) {
            return this;
        }
        ConnectionStatus newValue = Objects.requireNonNull(value, "connectionStatus");
        return new ImmutableBrokerConnectionStatusMessage(newValue, this.version, this.systemInfo);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link BrokerConnectionStatusMessage#getVersion() version} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for version
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableBrokerConnectionStatusMessage withVersion(String value) {
        // When value is null, equals returns false, so requireNonNull below then throws.
        if (this.version.equals(value)) {
            return this;
        }
        String newValue = Objects.requireNonNull(value, "version");
        return new ImmutableBrokerConnectionStatusMessage(this.connectionStatus, newValue, this.systemInfo);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link BrokerConnectionStatusMessage#getSystemInfo() systemInfo} attribute.
     * A reference check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for systemInfo (can be {@code null})
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableBrokerConnectionStatusMessage withSystemInfo(@Nullable DeviceSystemInfo value) {
        // The reference check means an equal but distinct DeviceSystemInfo still yields a new
        // copy.
        if (this.systemInfo == value) {
            return this;
        }
        return new ImmutableBrokerConnectionStatusMessage(
                this.connectionStatus,
                this.version,
                value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableBrokerConnectionStatusMessage} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableBrokerConnectionStatusMessage
                && equalTo((ImmutableBrokerConnectionStatusMessage) another);
    }

    private boolean equalTo(ImmutableBrokerConnectionStatusMessage another) {
        return connectionStatus.equals(another.connectionStatus)
                && version.equals(another.version)
                && Objects.equals(systemInfo, another.systemInfo);
    }

    /**
     * Computes a hash code from attributes: {@code connectionStatus}, {@code version}, {@code systemInfo}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Each step multiplies by 33 (h + h<<5) and adds the next attribute hash, starting from
        // 5381. Overflow wraps silently, which is acceptable for hashing. Changing this order
        // changes every hash value.
        int h = 5381;
        h += (h << 5) + connectionStatus.hashCode();
        h += (h << 5) + version.hashCode();
        h += (h << 5) + Objects.hashCode(systemInfo);
        return h;
    }

    /**
     * Prints the immutable value {@code BrokerConnectionStatusMessage} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return "BrokerConnectionStatusMessage{"
                + "connectionStatus=" + connectionStatus
                + ", version=" + version
                + ", systemInfo=" + systemInfo
                + "}";
    }

    /**
     * This is an intermediate bean that Jackson fills via setters. Its getters are never meant to
     * be called.
     */
    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json extends BrokerConnectionStatusMessage {
        @Nullable ConnectionStatus connectionStatus;
        @Nullable String version;
        @Nullable DeviceSystemInfo systemInfo;

        @JsonProperty("connection_status")
        public void setConnectionStatus(ConnectionStatus connectionStatus) { this.connectionStatus = connectionStatus; }

        @JsonProperty("version")
        public void setVersion(String version) { this.version = version; }

        @JsonProperty("system_info")
        @JsonInclude(value = JsonInclude.Include.NON_NULL)
        public void setSystemInfo(@Nullable DeviceSystemInfo systemInfo) { this.systemInfo = systemInfo; }

        @Override public ConnectionStatus getConnectionStatus() { throw new UnsupportedOperationException(); }
        @Override public String getVersion() { throw new UnsupportedOperationException(); }
        @Override public DeviceSystemInfo getSystemInfo() { throw new UnsupportedOperationException(); }
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableBrokerConnectionStatusMessage fromJson(Json json) {
        // A missing "connection_status" leaves the field null, and of() then throws
        // NullPointerException. The version is applied afterwards so the default is kept when the
        // key is absent.
        ImmutableBrokerConnectionStatusMessage instance = ImmutableBrokerConnectionStatusMessage.of(json.connectionStatus, json.systemInfo);
        if (json.version != null) {
            instance = instance.withVersion(json.version);
        }
        return instance;
    }

    /**
     * Creates an immutable copy of a {@link BrokerConnectionStatusMessage} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable BrokerConnectionStatusMessage instance
     */
    public static ImmutableBrokerConnectionStatusMessage copyOf(BrokerConnectionStatusMessage instance) {
        if (instance instanceof ImmutableBrokerConnectionStatusMessage) {
            return (ImmutableBrokerConnectionStatusMessage) instance;
        }
        // Version is set with a copy because of() always starts from the default version.
        return ImmutableBrokerConnectionStatusMessage.of(instance.getConnectionStatus(), instance.getSystemInfo())
                .withVersion(instance.getVersion());
    }

    /**
     * Construct a new immutable {@code BrokerConnectionStatusMessage} instance.
     * @param connectionStatus The value for the {@code connectionStatus} attribute
     * @param systemInfo The value for the {@code systemInfo} attribute (can be {@code null})
     * @return An immutable BrokerConnectionStatusMessage instance
     */
    public static ImmutableBrokerConnectionStatusMessage of(ConnectionStatus connectionStatus, @Nullable DeviceSystemInfo systemInfo) {
        return new ImmutableBrokerConnectionStatusMessage(connectionStatus, systemInfo);
    }
}
