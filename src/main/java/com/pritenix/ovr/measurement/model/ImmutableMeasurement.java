package com.pritenix.ovr.measurement.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.task.model.TaskResultKey;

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
 * Immutable value for Measurement; id, value and timestamp are required and non-null, status may
 * be absent and is stored as null.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableMeasurement extends Measurement {
  private final TaskResultKey id;
  private final BigDecimal value;
  private final @Nullable MeasurementStatus status;
  private final OffsetDateTime timestamp;

  private ImmutableMeasurement(
      TaskResultKey id,
      BigDecimal value,
      @Nullable MeasurementStatus status,
      OffsetDateTime timestamp) {
    this.id = id;
    this.value = value;
    this.status = status;
    this.timestamp = timestamp;
  }

  /**
   * @return The value of the {@code id} attribute
   */
  @JsonProperty("id")
  @Override
  public TaskResultKey getId() {
    return id;
  }

  /**
   * @return The value of the {@code value} attribute
   */
  @JsonProperty("value")
  @Override
  public BigDecimal getValue() {
    return value;
  }

  /**
   * @return The value of the {@code status} attribute
   */
  @JsonProperty("status")
  @Override
  public Optional<MeasurementStatus> getStatus() {
    // A null stored status is exposed as an empty Optional, never as null.
    return Optional.ofNullable(status);
  }

  /**
   * @return The value of the {@code timestamp} attribute
   */
  @JsonProperty("timestamp")
  @Override
  public OffsetDateTime getTimestamp() {
    return timestamp;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Measurement#getId() id} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasurement withId(TaskResultKey value) {
    // Reference check only; an equal but distinct key still produces a copy.
    if (this.id == value) return this;
    TaskResultKey newValue = Objects.requireNonNull(value, "id");
    return new ImmutableMeasurement(newValue, this.value, this.status, this.timestamp);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Measurement#getValue() value} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for value
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasurement withValue(BigDecimal value) {
    // Uses equals, so BigDecimals differing only in scale, such as 1.0 and 1.00, are different and
    // produce a copy. A null argument throws NullPointerException from equals before the explicit
    // null check.
    if (this.value.equals(value)) return this;
    BigDecimal newValue = Objects.requireNonNull(value, "value");
    return new ImmutableMeasurement(this.id, newValue, this.status, this.timestamp);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Measurement#getStatus() status} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for status
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasurement withStatus(MeasurementStatus value) {
    // The null check runs before the comparison, so passing null always fails even when status is
    // already absent.
    MeasurementStatus newValue = Objects.requireNonNull(value, "status");
    if (this.status == newValue) return this;
    return new ImmutableMeasurement(this.id, this.value, newValue, this.timestamp);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Measurement#getStatus() status} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for status
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasurement withStatus(Optional<? extends MeasurementStatus> optional) {
    // An empty Optional clears the status; Objects.equals lets a present-to-equal-present update
    // return this.
    MeasurementStatus value = optional.orElse(null);
    if (Objects.equals(this.status, value)) return this;
    return new ImmutableMeasurement(this.id, this.value, value, this.timestamp);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Measurement#getTimestamp() timestamp} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for timestamp
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasurement withTimestamp(OffsetDateTime value) {
    if (this.timestamp == value) return this;
    OffsetDateTime newValue = Objects.requireNonNull(value, "timestamp");
    return new ImmutableMeasurement(this.id, this.value, this.status, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMeasurement} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMeasurement
        && equalTo((ImmutableMeasurement) another);
  }

  /**
   * Status is compared null-safely because it is the only attribute allowed to be null.
   */
  private boolean equalTo(ImmutableMeasurement another) {
    return id.equals(another.id)
        && value.equals(another.value)
        && Objects.equals(status, another.status)
        && timestamp.equals(another.timestamp);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code value}, {@code status}, {@code timestamp}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Hash starts at 5381 and folds each attribute as h = h * 33 + attributeHash, with int
    // overflow wrapping silently; a null status contributes 0.
    int h = 5381;
    h += (h << 5) + id.hashCode();
    h += (h << 5) + value.hashCode();
    h += (h << 5) + Objects.hashCode(status);
    h += (h << 5) + timestamp.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Measurement} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("Measurement{");
    builder.append("id=").append(id);
    builder.append(", ");
    builder.append("value=").append(value);
    // An absent status is left out of the output entirely instead of printing null.
    if (status != null) {
      builder.append(", ");
      builder.append("status=").append(status);
    }
    builder.append(", ");
    builder.append("timestamp=").append(timestamp);
    return builder.append("}").toString();
  }

  /**
   * This is a JSON composition class for Jackson deserialization.
   * Its instances are used as an intermediate state for deserialization before building an immutable object with the actual value interpretation.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends Measurement {
    @Nullable TaskResultKey id;
    @Nullable BigDecimal value;
    /**
     * Starts as empty so a JSON document without "status" yields an absent status; an explicit
     * null sets the field to null, which fromJson skips.
     */
    @Nullable Optional<MeasurementStatus> status = Optional.empty();
    @Nullable OffsetDateTime timestamp;
    @JsonProperty("id") public void setId(TaskResultKey id) {
      this.id = id;
    }
    @JsonProperty("value") public void setValue(BigDecimal value) {
      this.value = value;
    }
    @JsonProperty("status") public void setStatus(Optional<MeasurementStatus> status) {
      this.status = status;
    }
    @JsonProperty("timestamp") public void setTimestamp(OffsetDateTime timestamp) {
      this.timestamp = timestamp;
    }
    /**
     * Getters throw because this class only collects JSON fields and is never used as a real
     * Measurement.
     */
    @Override public TaskResultKey getId() { throw new UnsupportedOperationException(); }
    @Override public BigDecimal getValue() { throw new UnsupportedOperationException(); }
    @Override public Optional<MeasurementStatus> getStatus() { throw new UnsupportedOperationException(); }
    @Override public OffsetDateTime getTimestamp() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableMeasurement fromJson(Json json) {
    // Missing JSON fields are simply not set, so build() reports any absent id, value or timestamp
    // as an IllegalStateException.
    Measurement.Builder builder = new Measurement.Builder();
    if (json.id != null) {
      builder.id(json.id);
    }
    if (json.value != null) {
      builder.value(json.value);
    }
    if (json.status != null) {
      builder.status(json.status);
    }
    if (json.timestamp != null) {
      builder.timestamp(json.timestamp);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link Measurement} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Measurement instance
   */
  public static ImmutableMeasurement copyOf(Measurement instance) {
    // An instance that is already immutable is returned as is, without copying.
    if (instance instanceof ImmutableMeasurement) {
      return (ImmutableMeasurement) instance;
    }
    return new Measurement.Builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableMeasurement ImmutableMeasurement}.
   * @return A new ImmutableMeasurement builder
   */
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_VALUE = 0x2L;
    private static final long INIT_BIT_TIMESTAMP = 0x4L;
    /**
     * One bit per required attribute, 0x7 for all three unset; each setter clears its bit and
     * build() needs all cleared.
     */
    private long initBits = 0x7L;

    private @Nullable TaskResultKey id;
    private @Nullable BigDecimal value;
    private @Nullable MeasurementStatus status;
    private @Nullable OffsetDateTime timestamp;

    public Builder() {
      // Forces construction through the Measurement.Builder subclass so the chained return casts
      // below always succeed.
      if (!(this instanceof Measurement.Builder)) {
        throw new UnsupportedOperationException("Use: new Measurement.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code Measurement} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Measurement.Builder from(Measurement instance) {
      Objects.requireNonNull(instance, "instance");
      id(instance.getId());
      value(instance.getValue());
      Optional<MeasurementStatus> statusOptional = instance.getStatus();
      // Status is copied only when present, leaving an absent status absent in the builder.
      if (statusOptional.isPresent()) {
        status(statusOptional);
      }
      timestamp(instance.getTimestamp());
      return (Measurement.Builder) this;
    }

    /**
     * Initializes the value for the {@link Measurement#getId() id} attribute.
     * @param id The value for id 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("id")
    @CanIgnoreReturnValue
    public final Measurement.Builder id(TaskResultKey id) {
      this.id = Objects.requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return (Measurement.Builder) this;
    }

    /**
     * Initializes the value for the {@link Measurement#getValue() value} attribute.
     * @param value The value for value 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("value")
    @CanIgnoreReturnValue
    public final Measurement.Builder value(BigDecimal value) {
      this.value = Objects.requireNonNull(value, "value");
      initBits &= ~INIT_BIT_VALUE;
      return (Measurement.Builder) this;
    }

    /**
     * Initializes the optional value {@link Measurement#getStatus() status} to status.
     * @param status The value for status
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Measurement.Builder status(MeasurementStatus status) {
      // Optional status has no init bit, so leaving it unset never blocks build().
      this.status = Objects.requireNonNull(status, "status");
      return (Measurement.Builder) this;
    }

    /**
     * Initializes the optional value {@link Measurement#getStatus() status} to status.
     * @param status The value for status
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("status")
    @CanIgnoreReturnValue
    public final Measurement.Builder status(Optional<? extends MeasurementStatus> status) {
      // An empty Optional resets any status set earlier to absent.
      this.status = status.orElse(null);
      return (Measurement.Builder) this;
    }

    /**
     * Initializes the value for the {@link Measurement#getTimestamp() timestamp} attribute.
     * @param timestamp The value for timestamp 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("timestamp")
    @CanIgnoreReturnValue
    public final Measurement.Builder timestamp(OffsetDateTime timestamp) {
      this.timestamp = Objects.requireNonNull(timestamp, "timestamp");
      initBits &= ~INIT_BIT_TIMESTAMP;
      return (Measurement.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableMeasurement ImmutableMeasurement}.
     * @return An immutable instance of Measurement
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMeasurement build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableMeasurement(id, value, status, timestamp);
    }

    /**
     * Lists every missing required attribute, for example "[id, timestamp]" when only value was
     * set.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_VALUE) != 0) attributes.add("value");
      if ((initBits & INIT_BIT_TIMESTAMP) != 0) attributes.add("timestamp");
      return "Cannot build Measurement, some of required attributes are not set " + attributes;
    }
  }
}
