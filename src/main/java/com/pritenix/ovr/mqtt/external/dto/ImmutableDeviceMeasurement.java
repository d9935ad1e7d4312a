package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.measurement.model.MeasurementStatus;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Empty optionals are stored as null fields, and the getters wrap them back into Optional.
 */
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableDeviceMeasurement extends DeviceMeasurement {
    private final DeviceMeasurementKey id;
    @Nullable
    private final BigDecimal value;
    @Nullable
    private final MeasurementStatus status;
    @Nullable
    private final OffsetDateTime ts;

    /**
     * This constructor performs no checks. Callers must already have ensured id is non-null.
     */
    private ImmutableDeviceMeasurement(
            DeviceMeasurementKey id,
            @Nullable BigDecimal value,
            @Nullable MeasurementStatus status,
            @Nullable OffsetDateTime ts) {
        this.id = id;
        this.value = value;
        this.status = status;
        this.ts = ts;
    }

    /**
     * @return The value of the {@code id} attribute
     */
    @JsonProperty("id")
    @Override
    public DeviceMeasurementKey getId() {
        return id;
    }

    /**
     * @return The value of the {@code value} attribute
     */
    @JsonProperty("value")
    @Override
    public Optional<BigDecimal> getValue() {
        // Each call returns a new Optional wrapper around the stored field.
        return Optional.ofNullable(value);
    }

    /**
     * @return The value of the {@code status} attribute
     */
    @JsonProperty("status")
    @Override
    public Optional<MeasurementStatus> getStatus() {
        return Optional.ofNullable(status);
    }

    /**
     * @return The value of the {@code ts} attribute
     */
    @JsonProperty("ts")
    @Override
    public Optional<OffsetDateTime> getTs() {
        return Optional.ofNullable(ts);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link DeviceMeasurement#getId() id} attribute.
     * A reference check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for id
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableDeviceMeasurement withId(DeviceMeasurementKey value) {
        if (this.id == value) {
            return this;
        }
        DeviceMeasurementKey newValue = Objects.requireNonNull(value, "id");
        return new ImmutableDeviceMeasurement(
                newValue,
                this.value,
                this.status,
                this.ts);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DeviceMeasurement#getValue() value} attribute.
     * An equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for value
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceMeasurement withValue(BigDecimal value) {
        // The Objects.equals comparison means a BigDecimal of equal value but different scale,
        // such as 1.0 versus 1.00, is treated as a change.
        BigDecimal newValue = Objects.requireNonNull(value, "value");
        if (Objects.equals(this.value, newValue)) {
            return this;
        }
        return new ImmutableDeviceMeasurement(
                this.id,
                newValue,
                this.status,
                this.ts);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link DeviceMeasurement#getValue() value} attribute.
     * An equality check is used to prevent copying of the same value by returning {@code this}.
     * @param optional The value for value
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceMeasurement withValue(Optional<? extends BigDecimal> optional) {
        // Passing Optional.empty() clears the value.
        @Nullable BigDecimal value = optional.orElse(null);
        if (Objects.equals(this.value, value)) {
            return this;
        }
        return new ImmutableDeviceMeasurement(this.id, value, this.status, this.ts);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DeviceMeasurement#getStatus() status} attribute.
     * An equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for status
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceMeasurement withStatus(MeasurementStatus value) {
        MeasurementStatus newValue = Objects.requireNonNull(value, "status");
        // Reference comparison works here only if MeasurementStatus is an enum, while
        // withStatus(Optional) uses equals.
        if (this.status == newValue) {
            return this;
        }
        return new ImmutableDeviceMeasurement(this.id, this.value, newValue, this.ts);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link DeviceMeasurement#getStatus() status} attribute.
     * An equality check is used to prevent copying of the same value by returning {@code this}.
     * @param optional The value for status
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceMeasurement withStatus(Optional<? extends MeasurementStatus> optional) {
        @Nullable MeasurementStatus value = optional.orElse(null);
        if (Objects.equals(this.status, value)) {
            return this;
        }
        return new ImmutableDeviceMeasurement(this.id, this.value, value, this.ts);
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DeviceMeasurement#getTs() ts} attribute.
     * A reference check is used to prevent copying of the same value by returning {@code this}.
     * @param value The value for ts
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceMeasurement withTs(OffsetDateTime value) {
        OffsetDateTime newValue = Objects.requireNonNull(value, "ts");
        // Unlike value and status, ts is compared by reference, so an equal but distinct timestamp
        // produces a new copy.
        if (this.ts == newValue) {
            return this;
        }
        return new ImmutableDeviceMeasurement(this.id, this.value, this.status, newValue);
    }

    /**
     * Copy the current immutable object by setting an optional value for the {@link DeviceMeasurement#getTs() ts} attribute.
     * A reference check is used to prevent copying of the same value by returning {@code this}.
     * @param optional The value for ts
     * @return A modified copy of {@code this} object
     */
    public final ImmutableDeviceMeasurement withTs(Optional<? extends OffsetDateTime> optional) {
        @Nullable OffsetDateTime value = optional.orElse(null);
        if (this.ts == value) {
            return this;
        }
        return new ImmutableDeviceMeasurement(this.id, this.value, this.status, value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableDeviceMeasurement} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableDeviceMeasurement
                && equalTo((ImmutableDeviceMeasurement) another);
    }

    private boolean equalTo(ImmutableDeviceMeasurement another) {
        // Because BigDecimal.equals is scale-sensitive, measurements whose values differ only in
        // scale are not equal. OffsetDateTime equality also requires the same offset.
        return id.equals(another.id)
                && Objects.equals(value, another.value)
                && Objects.equals(status, another.status)
                && Objects.equals(ts, another.ts);
    }

    /**
     * Computes a hash code from attributes: {@code id}, {@code value}, {@code status}, {@code ts}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // The hash uses the same 5381 seed and multiply-by-33 scheme as the other value types.
        // Absent optionals contribute 0.
        int h = 5381;
        h += (h << 5) + id.hashCode();
        h += (h << 5) + Objects.hashCode(value);
        h += (h << 5) + Objects.hashCode(status);
        h += (h << 5) + Objects.hashCode(ts);
        return h;
    }

    /**
     * Prints the immutable value {@code DeviceMeasurement} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("DeviceMeasurement{");
        builder.append("id=").append(id);
        // Absent optionals are left out of the text completely, rather than printed as empty.
        if (value != null) {
            builder.append(", ");
            builder.append("value=").append(value);
        }
        if (status != null) {
            builder.append(", ");
            builder.append("status=").append(status);
        }
        if (ts != null) {
            builder.append(", ");
            builder.append("ts=").append(ts);
        }
        return builder.append("}").toString();
    }

    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json extends DeviceMeasurement {
        @Nullable DeviceMeasurementKey id;
        /**
         * These fields start as Optional.empty() so that a missing JSON key differs from an
         * explicit null, which Jackson may set as null.
         */
        @Nullable Optional<BigDecimal> value = Optional.empty();
        @Nullable Optional<MeasurementStatus> status = Optional.empty();
        @Nullable Optional<OffsetDateTime> ts = Optional.empty();

        @JsonProperty("id")
        public void setId(DeviceMeasurementKey id) { this.id = id; }

        @JsonProperty("value")
        public void setValue(Optional<BigDecimal> value) { this.value = value; }

        @JsonProperty("status")
        public void setStatus(Optional<MeasurementStatus> status) { this.status = status; }

        @JsonProperty("ts")
        public void setTs(Optional<OffsetDateTime> ts) { this.ts = ts; }

        @Override public DeviceMeasurementKey getId() { throw new UnsupportedOperationException(); }
        @Override public Optional<BigDecimal> getValue() { throw new UnsupportedOperationException(); }
        @Override public Optional<MeasurementStatus> getStatus() { throw new UnsupportedOperationException(); }
        @Override public Optional<OffsetDateTime> getTs() { throw new UnsupportedOperationException(); }
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableDeviceMeasurement fromJson(Json json) {
        // A missing "id" leaves the builder's init bit set, so build() throws
        // IllegalStateException.
        DeviceMeasurement.Builder builder = new DeviceMeasurement.Builder();
        if (json.id != null) {
            builder.id(json.id);
        }
        // The null checks skip setters that Jackson set to null, which leaves those attributes
        // absent.
        if (json.value != null) {
            builder.value(json.value);
        }
        if (json.status != null) {
            builder.status(json.status);
        }
        if (json.ts != null) {
            builder.ts(json.ts);
        }
        return builder.build();
    }

    /**
     * Creates an immutable copy of a {@link DeviceMeasurement} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable DeviceMeasurement instance
     */
    public static ImmutableDeviceMeasurement copyOf(DeviceMeasurement instance) {
        if (instance instanceof ImmutableDeviceMeasurement) {
            return (ImmutableDeviceMeasurement) instance;
        }
        // Non-immutable implementations are copied through their accessors. Absent optionals stay
        // absent.
        return new DeviceMeasurement.Builder()
                .from(instance)
                .build();
    }

    /**
     * Builds instances of type {@link DeviceMeasurement DeviceMeasurement}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @NotThreadSafe
    public static class Builder {
        /**
         * Each required attribute owns one bit. The bit is cleared when the attribute is set, and
         * build() needs all bits to be zero.
         */
        private static final long INIT_BIT_ID = 0x1L;
        private long initBits = 0x1L;

        private @Nullable DeviceMeasurementKey id;
        private @Nullable BigDecimal value;
        private @Nullable MeasurementStatus status;
        private @Nullable OffsetDateTime ts;

        /**
         * Creates a builder for {@link DeviceMeasurement DeviceMeasurement} instances.
         * Only usable through {@code new DeviceMeasurement.Builder()}; any other instantiation throws
         * {@link UnsupportedOperationException}.
         */
        public Builder() {
            // This check blocks subclasses other than DeviceMeasurement.Builder, so the casts of
            // this in the setters cannot fail.
            if (!(this instanceof DeviceMeasurement.Builder))
                throw new UnsupportedOperationException("Use: new DeviceMeasurement.Builder()");
        }

        /**
         * Fill a builder with attribute values from the provided {@code DeviceMeasurement} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeviceMeasurement.Builder from(DeviceMeasurement instance) {
            Objects.requireNonNull(instance, "instance");
            // id is overwritten, while optionals are copied only when present, so absent values in
            // the source keep what the builder already holds.
            id(instance.getId());
            Optional<BigDecimal> valueOptional = instance.getValue();
            if (valueOptional.isPresent()) {
                value(valueOptional);
            }
            Optional<MeasurementStatus> statusOptional = instance.getStatus();
            if (statusOptional.isPresent()) {
                status(statusOptional);
            }
            Optional<OffsetDateTime> tsOptional = instance.getTs();
            if (tsOptional.isPresent()) {
                ts(tsOptional);
            }
            return (DeviceMeasurement.Builder) this;
        }

        /**
         * Initializes the value for the {@link DeviceMeasurement#getId() id} attribute.
         * @param id The value for id 
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("id")
        @CanIgnoreReturnValue 
        public final DeviceMeasurement.Builder id(DeviceMeasurementKey id) {
            this.id = Objects.requireNonNull(id, "id");
            // Clearing the bit records that id has been given. Setting id again leaves the bit
            // cleared.
            initBits &= ~INIT_BIT_ID;
            return (DeviceMeasurement.Builder) this;
        }

        /**
         * Initializes the optional value {@link DeviceMeasurement#getValue() value} to value.
         * @param value The value for value
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeviceMeasurement.Builder value(BigDecimal value) {
            this.value = Objects.requireNonNull(value, "value");
            return (DeviceMeasurement.Builder) this;
        }

        /**
         * Initializes the optional value {@link DeviceMeasurement#getValue() value} to value.
         * @param value The value for value
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("value")
        @CanIgnoreReturnValue 
        public final DeviceMeasurement.Builder value(Optional<? extends BigDecimal> value) {
            // An empty Optional resets the value to absent, unlike the plain overload, which
            // rejects null.
            this.value = value.orElse(null);
            return (DeviceMeasurement.Builder) this;
        }

        /**
         * Initializes the optional value {@link DeviceMeasurement#getStatus() status} to status.
         * @param status The value for status
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeviceMeasurement.Builder status(MeasurementStatus status) {
            this.status = Objects.requireNonNull(status, "status");
            return (DeviceMeasurement.Builder) this;
        }

        /**
         * Initializes the optional value {@link DeviceMeasurement#getStatus() status} to status.
         * @param status The value for status
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("status")
        @CanIgnoreReturnValue 
        public final DeviceMeasurement.Builder status(Optional<? extends MeasurementStatus> status) {
            this.status = status.orElse(null);
            return (DeviceMeasurement.Builder) this;
        }

        /**
         * Initializes the optional value {@link DeviceMeasurement#getTs() ts} to ts.
         * @param ts The value for ts
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final DeviceMeasurement.Builder ts(OffsetDateTime ts) {
            this.ts = Objects.requireNonNull(ts, "ts");
            return (DeviceMeasurement.Builder) this;
        }

        /**
         * Initializes the optional value {@link DeviceMeasurement#getTs() ts} to ts.
         * @param ts The value for ts
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty("ts")
        @CanIgnoreReturnValue 
        public final DeviceMeasurement.Builder ts(Optional<? extends OffsetDateTime> ts) {
            this.ts = ts.orElse(null);
            return (DeviceMeasurement.Builder) this;
        }

        /**
         * Builds a new {@link DeviceMeasurement DeviceMeasurement}.
         * @return An immutable instance of DeviceMeasurement
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableDeviceMeasurement build() {
            // A nonzero initBits means at least one required attribute, currently only id, was
            // never set.
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableDeviceMeasurement(id, value, status, ts);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            // The message lists each missing attribute by name, for example "[id]".
            if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
            return "Cannot build DeviceMeasurement, some of required attributes are not set " + attributes;
        }
    }
}
