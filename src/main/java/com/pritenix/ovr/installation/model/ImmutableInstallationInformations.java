package com.pritenix.ovr.installation.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Longs;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.configuration.model.DeviceType;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link InstallationInformations}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new InstallationInformations.Builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableInstallationInformations implements InstallationInformations {
    private final UUID id;
    private final String oSType;
    private final String oSVersion;
    private final String oVRVersion;
    private final ImmutableMap<DeviceType, Long> deviceCounts;
    private final long databaseCount;
    private final long projectCount;
    private final long assetCount;
    private final long taskCount;
    private final long userCount;

    private ImmutableInstallationInformations(
            UUID id,
            String oSType,
            String oSVersion,
            String oVRVersion,
            ImmutableMap<DeviceType, Long> deviceCounts,
            long databaseCount,
            long projectCount,
            long assetCount,
            long taskCount,
            long userCount) {
        this.id = id;
        this.oSType = oSType;
        this.oSVersion = oSVersion;
        this.oVRVersion = oVRVersion;
        this.deviceCounts = deviceCounts;
        this.databaseCount = databaseCount;
        this.projectCount = projectCount;
        this.assetCount = assetCount;
        this.taskCount = taskCount;
        this.userCount = userCount;
    }

    /**
     * @return The value of the {@code id} attribute
     */
    @Override
    public UUID getId() {
        return id;
    }

    /**
     * @return The value of the {@code oSType} attribute
     */
    @Override
    public String getOSType() {
        return oSType;
    }

    /**
     * @return The value of the {@code oSVersion} attribute
     */
    @Override
    public String getOSVersion() {
        return oSVersion;
    }

    /**
     * @return The value of the {@code oVRVersion} attribute
     */
    @Override
    public String getOVRVersion() {
        return oVRVersion;
    }

    /**
     * @return The value of the {@code deviceCounts} attribute
     */
    @Override
    public ImmutableMap<DeviceType, Long> getDeviceCounts() {
        return deviceCounts;
    }

    /**
     * @return The value of the {@code databaseCount} attribute
     */
    @Override
    public long getDatabaseCount() {
        return databaseCount;
    }

    /**
     * @return The value of the {@code projectCount} attribute
     */
    @Override
    public long getProjectCount() {
        return projectCount;
    }

    /**
     * @return The value of the {@code assetCount} attribute
     */
    @Override
    public long getAssetCount() {
        return assetCount;
    }

    /**
     * @return The value of the {@code taskCount} attribute
     */
    @Override
    public long getTaskCount() {
        return taskCount;
    }

    /**
     * @return The value of the {@code userCount} attribute
     */
    @Override
    public long getUserCount() {
        return userCount;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getId() id} attribute.
     * A reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for id (can not be {@code null})
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withId(UUID value) {
        // Reference check only, so an equal but distinct UUID still produces a new copy.
        if (this.id == value) return this;
        UUID newValue = Objects.requireNonNull(value, "id");
        return new ImmutableInstallationInformations(
                newValue,
                this.oSType,
                this.oSVersion,
                this.oVRVersion,
                this.deviceCounts,
                this.databaseCount,
                this.projectCount,
                this.assetCount,
                this.taskCount,
                this.userCount);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getOSType() oSType} attribute.
     * An equals check used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for oSType (can not be {@code null})
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withOSType(String value) {
        // The equality check runs before the null check, so a null value reaches requireNonNull
        // and fails with "oSType".
        if (this.oSType.equals(value)) return this;
        String newValue = Objects.requireNonNull(value, "oSType");
        return new ImmutableInstallationInformations(
                this.id,
                newValue,
                this.oSVersion,
                this.oVRVersion,
                this.deviceCounts,
                this.databaseCount,
                this.projectCount,
                this.assetCount,
                this.taskCount,
                this.userCount);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getOSVersion() oSVersion} attribute.
     * An equals check used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for oSVersion (can not be {@code null})
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withOSVersion(String value) {
        if (this.oSVersion.equals(value)) return this;
        String newValue = Objects.requireNonNull(value, "oSVersion");
        return new ImmutableInstallationInformations(
                this.id,
                this.oSType,
                newValue,
                this.oVRVersion,
                this.deviceCounts,
                this.databaseCount,
                this.projectCount,
                this.assetCount,
                this.taskCount,
                this.userCount);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getOVRVersion() oVRVersion} attribute.
     * An equals check used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for oVRVersion (can not be {@code null})
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withOVRVersion(String value) {
        if (this.oVRVersion.equals(value)) return this;
        String newValue = Objects.requireNonNull(value, "oVRVersion");
        return new ImmutableInstallationInformations(
                this.id,
                this.oSType,
                this.oSVersion,
                newValue,
                this.deviceCounts,
                this.databaseCount,
                this.projectCount,
                this.assetCount,
                this.taskCount,
                this.userCount);
    }

    /**
     * Copy the current immutable object by replacing the {@link InstallationInformations#getDeviceCounts() deviceCounts} map with the specified map.
     * Nulls are not permitted as keys or values.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param entries The entries to be added to the deviceCounts map
     * @return A modified copy of {@code this} object
     */
    public final ImmutableInstallationInformations withDeviceCounts(Map<DeviceType, ? extends Long> entries) {
        // Reference check only; a different map with equal entries is still copied.
        if (this.deviceCounts == entries) return this;
        // Copied into an enum-keyed immutable map, so later changes to the argument do not affect
        // this instance.
        ImmutableMap<DeviceType, Long> newValue = Maps.immutableEnumMap(entries);
        return new ImmutableInstallationInformations(
                this.id,
                this.oSType,
                this.oSVersion,
                this.oVRVersion,
                newValue,
                this.databaseCount,
                this.projectCount,
                this.assetCount,
                this.taskCount,
                this.userCount);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getDatabaseCount() databaseCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for databaseCount
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withDatabaseCount(long value) {
        if (this.databaseCount == value) return this;
        return new ImmutableInstallationInformations(
                this.id,
                this.oSType,
                this.oSVersion,
                this.oVRVersion,
                this.deviceCounts,
                value,
                this.projectCount,
                this.assetCount,
                this.taskCount,
                this.userCount);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getProjectCount() projectCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for projectCount
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withProjectCount(long value) {
        if (this.projectCount == value) return this;
        return new ImmutableInstallationInformations(
                this.id,
                this.oSType,
                this.oSVersion,
                this.oVRVersion,
                this.deviceCounts,
                this.databaseCount,
                value,
                this.assetCount,
                this.taskCount,
                this.userCount);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getAssetCount() assetCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for assetCount
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withAssetCount(long value) {
        if (this.assetCount == value) return this;
        return new ImmutableInstallationInformations(
                this.id,
                this.oSType,
                this.oSVersion,
                this.oVRVersion,
                this.deviceCounts,
                this.databaseCount,
                this.projectCount,
                value,
                this.taskCount,
                this.userCount);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getTaskCount() taskCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for taskCount
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withTaskCount(long value) {
        if (this.taskCount == value) return this;
        return new ImmutableInstallationInformations(
                this.id,
                this.oSType,
                this.oSVersion,
                this.oVRVersion,
                this.deviceCounts,
                this.databaseCount,
                this.projectCount,
                this.assetCount,
                value,
                this.userCount);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link InstallationInformations#getUserCount() userCount} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for userCount
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableInstallationInformations withUserCount(long value) {
        if (this.userCount == value) return this;
        return new ImmutableInstallationInformations(
                this.id,
                this.oSType,
                this.oSVersion,
                this.oVRVersion,
                this.deviceCounts,
                this.databaseCount,
                this.projectCount,
                this.assetCount,
                this.taskCount,
                value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableInstallationInformations} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableInstallationInformations
                && equalTo((ImmutableInstallationInformations) another);
    }

    /**
     * All fields are non-null by construction, so the fields are compared without null guards.
     */
    private boolean equalTo(ImmutableInstallationInformations another) {
        return id.equals(another.id)
                && oSType.equals(another.oSType)
                && oSVersion.equals(another.oSVersion)
                && oVRVersion.equals(another.oVRVersion)
                && deviceCounts.equals(another.deviceCounts)
                && databaseCount == another.databaseCount
                && projectCount == another.projectCount
                && assetCount == another.assetCount
                && taskCount == another.taskCount
                && userCount == another.userCount;
    }

    /**
     * Computes a hash code from attributes: {@code id}, {@code oSType}, {@code oSVersion}, {@code oVRVersion}, {@code deviceCounts}, {@code databaseCount}, {@code projectCount}, {@code assetCount}, {@code taskCount}, {@code userCount}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Each step computes h * 33 + field hash, starting from 5381; int overflow simply wraps.
        int h = 5381;
        h += (h << 5) + id.hashCode();
        h += (h << 5) + oSType.hashCode();
        h += (h << 5) + oSVersion.hashCode();
        h += (h << 5) + oVRVersion.hashCode();
        h += (h << 5) + deviceCounts.hashCode();
        h += (h << 5) + Longs.hashCode(databaseCount);
        h += (h << 5) + Longs.hashCode(projectCount);
        h += (h << 5) + Longs.hashCode(assetCount);
        h += (h << 5) + Longs.hashCode(taskCount);
        h += (h << 5) + Longs.hashCode(userCount);
        return h;
    }

    /**
     * Prints the immutable value {@code InstallationInformations} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("InstallationInformations")
                .omitNullValues()
                .add("id", id)
                .add("oSType", oSType)
                .add("oSVersion", oSVersion)
                .add("oVRVersion", oVRVersion)
                .add("deviceCounts", deviceCounts)
                .add("databaseCount", databaseCount)
                .add("projectCount", projectCount)
                .add("assetCount", assetCount)
                .add("taskCount", taskCount)
                .add("userCount", userCount)
                .toString();
    }

    /**
     * Creates an immutable copy of a {@link InstallationInformations} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable InstallationInformations instance
     */
    public static ImmutableInstallationInformations copyOf(InstallationInformations instance) {
        // Already immutable instances are returned as they are, with no copy made.
        if (instance instanceof ImmutableInstallationInformations) {
            return (ImmutableInstallationInformations) instance;
        }
        return new InstallationInformations.Builder()
                .from(instance)
                .build();
    }

    /**
     * Builder for {@link ImmutableInstallationInformations ImmutableInstallationInformations}.
     * {@code new InstallationInformations.Builder()}.
     */
    @NotThreadSafe
    public static class Builder {
        /**
         * Each required attribute owns one bit; setting the attribute clears its bit.
         */
        private static final long INIT_BIT_ID = 0x1L;
        private static final long INIT_BIT_O_S_TYPE = 0x2L;
        private static final long INIT_BIT_O_S_VERSION = 0x4L;
        private static final long INIT_BIT_O_V_R_VERSION = 0x8L;
        private static final long INIT_BIT_DATABASE_COUNT = 0x10L;
        private static final long INIT_BIT_PROJECT_COUNT = 0x20L;
        private static final long INIT_BIT_ASSET_COUNT = 0x40L;
        private static final long INIT_BIT_TASK_COUNT = 0x80L;
        private static final long INIT_BIT_USER_COUNT = 0x100L;
        /**
         * 0x1ff has the nine required bits set; deviceCounts has no bit because it may stay empty.
         */
        private long initBits = 0x1ff;

        private @Nullable UUID id;
        private @Nullable String oSType;
        private @Nullable String oSVersion;
        private @Nullable String oVRVersion;
        /**
         * Map entries accumulate across put calls; only deviceCounts(Map) starts a new builder.
         */
        private ImmutableMap.Builder<DeviceType, Long> deviceCounts = ImmutableMap.builder();
        private long databaseCount;
        private long projectCount;
        private long assetCount;
        private long taskCount;
        private long userCount;

        /**
         * Creates a builder for {@link ImmutableInstallationInformations ImmutableInstallationInformations} instances.
         * <pre>
         * {@code new InstallationInformations.Builder()}
         * </pre>
         */
        public Builder() {
            // Only the InstallationInformations.Builder subclass may be instantiated, so callers
            // always get the public nested type.
            if (!(this instanceof InstallationInformations.Builder)) {
                throw new UnsupportedOperationException("Use: new InstallationInformations.Builder()");
            }
        }

        /**
         * Fill a builder with attribute values from the provided {@code com.pritenix.ovr.installation.model.InstallationInformations} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder from(InstallationInformations instance) {
            Objects.requireNonNull(instance, "instance");
            id(instance.getId());
            oSType(instance.getOSType());
            oSVersion(instance.getOSVersion());
            oVRVersion(instance.getOVRVersion());
            // Entries are added to any already put, so a duplicate key makes build() fail in
            // ImmutableMap.
            putAllDeviceCounts(instance.getDeviceCounts());
            databaseCount(instance.getDatabaseCount());
            projectCount(instance.getProjectCount());
            assetCount(instance.getAssetCount());
            taskCount(instance.getTaskCount());
            userCount(instance.getUserCount());
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getId() id} attribute.
         * @param id The value for id 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder id(UUID id) {
            this.id = Objects.requireNonNull(id, "id");
            initBits &= ~INIT_BIT_ID;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getOSType() oSType} attribute.
         * @param oSType The value for oSType 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder oSType(String oSType) {
            this.oSType = Objects.requireNonNull(oSType, "oSType");
            initBits &= ~INIT_BIT_O_S_TYPE;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getOSVersion() oSVersion} attribute.
         * @param oSVersion The value for oSVersion 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder oSVersion(String oSVersion) {
            this.oSVersion = Objects.requireNonNull(oSVersion, "oSVersion");
            initBits &= ~INIT_BIT_O_S_VERSION;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getOVRVersion() oVRVersion} attribute.
         * @param oVRVersion The value for oVRVersion 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder oVRVersion(String oVRVersion) {
            this.oVRVersion = Objects.requireNonNull(oVRVersion, "oVRVersion");
            initBits &= ~INIT_BIT_O_V_R_VERSION;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Put one entry to the {@link InstallationInformations#getDeviceCounts() deviceCounts} map.
         * Nulls are not permitted
         * @param key The key in the deviceCounts map
         * @param value The associated value in the deviceCounts map
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder putDeviceCounts(DeviceType key, long value) {
            // Long is boxed here; a null key is rejected by the ImmutableMap builder.
            this.deviceCounts.put(key, value);
            return (InstallationInformations.Builder) this;
        }

        /**
         * Put one entry to the {@link InstallationInformations#getDeviceCounts() deviceCounts} map. Nulls are not permitted
         * @param entry The key and value entry
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder putDeviceCounts(Map.Entry<DeviceType, ? extends Long> entry) {
            this.deviceCounts.put(entry);
            return (InstallationInformations.Builder) this;
        }

        /**
         * Sets or replaces all mappings from the specified map as entries for the {@link InstallationInformations#getDeviceCounts() deviceCounts} map. Nulls are not permitted
         * @param deviceCounts The entries that will be added to the deviceCounts map
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder deviceCounts(Map<DeviceType, ? extends Long> deviceCounts) {
            // Drops every entry put so far before adding the new ones.
            this.deviceCounts = ImmutableMap.builder();
            return putAllDeviceCounts(deviceCounts);
        }

        /**
         * Put all mappings from the specified map as entries to {@link InstallationInformations#getDeviceCounts() deviceCounts} map. Nulls are not permitted
         * @param deviceCounts The entries that will be added to the deviceCounts map
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder putAllDeviceCounts(Map<DeviceType, ? extends Long> deviceCounts) {
            this.deviceCounts.putAll(deviceCounts);
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getDatabaseCount() databaseCount} attribute.
         * @param databaseCount The value for databaseCount 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder databaseCount(long databaseCount) {
            this.databaseCount = databaseCount;
            initBits &= ~INIT_BIT_DATABASE_COUNT;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getProjectCount() projectCount} attribute.
         * @param projectCount The value for projectCount 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder projectCount(long projectCount) {
            this.projectCount = projectCount;
            initBits &= ~INIT_BIT_PROJECT_COUNT;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getAssetCount() assetCount} attribute.
         * @param assetCount The value for assetCount 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder assetCount(long assetCount) {
            this.assetCount = assetCount;
            initBits &= ~INIT_BIT_ASSET_COUNT;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getTaskCount() taskCount} attribute.
         * @param taskCount The value for taskCount 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder taskCount(long taskCount) {
            this.taskCount = taskCount;
            initBits &= ~INIT_BIT_TASK_COUNT;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Initializes the value for the {@link InstallationInformations#getUserCount() userCount} attribute.
         * @param userCount The value for userCount 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final InstallationInformations.Builder userCount(long userCount) {
            this.userCount = userCount;
            initBits &= ~INIT_BIT_USER_COUNT;
            return (InstallationInformations.Builder) this;
        }

        /**
         * Builds a new {@link ImmutableInstallationInformations ImmutableInstallationInformations}.
         * @return An immutable instance of InstallationInformations
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableInstallationInformations build() {
            // Any remaining set bit means a required attribute was never given a value.
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableInstallationInformations(
                    id, oSType, oSVersion, oVRVersion, Maps.immutableEnumMap(deviceCounts.build()), databaseCount, projectCount, assetCount, taskCount, userCount);
        }

        /**
         * Lists the missing attributes in field order, for example "[id, userCount]" when only
         * those two bits remain.
         */
        private String formatRequiredAttributesMessage() {
            List<String> attributes = Lists.newArrayList();
            if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
            if ((initBits & INIT_BIT_O_S_TYPE) != 0) attributes.add("oSType");
            if ((initBits & INIT_BIT_O_S_VERSION) != 0) attributes.add("oSVersion");
            if ((initBits & INIT_BIT_O_V_R_VERSION) != 0) attributes.add("oVRVersion");
            if ((initBits & INIT_BIT_DATABASE_COUNT) != 0) attributes.add("databaseCount");
            if ((initBits & INIT_BIT_PROJECT_COUNT) != 0) attributes.add("projectCount");
            if ((initBits & INIT_BIT_ASSET_COUNT) != 0) attributes.add("assetCount");
            if ((initBits & INIT_BIT_TASK_COUNT) != 0) attributes.add("taskCount");
            if ((initBits & INIT_BIT_USER_COUNT) != 0) attributes.add("userCount");
            return "Cannot build InstallationInformations, some of required attributes are not set " + attributes;
        }
    }
}
