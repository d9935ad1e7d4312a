package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable value for one historical sample: a required timestamp plus optional average, maximum
 * and minimum. Absent statistics are stored as null Doubles and exposed as empty OptionalDouble
 * values.
 */
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableHistoricalDataValueDTO implements HistoricalDataValueDTO {
  private final OffsetDateTime time;
  private final @Nullable Double average;
  private final @Nullable Double maximum;
  private final @Nullable Double minimum;

  /**
   * The constructor does not validate anything. Every public path (withTime or Builder.build)
   * ensures that time is non-null before reaching it.
   */
  private ImmutableHistoricalDataValueDTO(
      OffsetDateTime time,
      @Nullable Double average,
      @Nullable Double maximum,
      @Nullable Double minimum) {
    this.time = time;
    this.average = average;
    this.maximum = maximum;
    this.minimum = minimum;
  }

  /**
   * @return The value of the {@code time} attribute
   */
  @Override
  @JsonProperty("time")
  public OffsetDateTime getTime() {
    return time;
  }

  /**
   * @return The value of the {@code average} attribute
   */
  @Override
  @JsonProperty("average")
  public OptionalDouble getAverage() {
    // Unboxes the stored Double on each call. A null field maps to empty, never to 0.0.
    return average != null
        ? OptionalDouble.of(average)
        : OptionalDouble.empty();
  }

  /**
   * @return The value of the {@code maximum} attribute
   */
  @Override
  @JsonProperty("maximum")
  public OptionalDouble getMaximum() {
    return maximum != null
        ? OptionalDouble.of(maximum)
        : OptionalDouble.empty();
  }

  /**
   * @return The value of the {@code minimum} attribute
   */
  @Override
  @JsonProperty("minimum")
  public OptionalDouble getMinimum() {
    return minimum != null
        ? OptionalDouble.of(minimum)
        : OptionalDouble.empty();
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HistoricalDataValueDTO#getTime() time} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for time
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableHistoricalDataValueDTO withTime(OffsetDateTime value) {
    // Compares by reference, so an equal but distinct OffsetDateTime still produces a new
    // instance. The null check after it rejects null even though the comparison ran first.
    if (this.time == value) return this;
    OffsetDateTime newValue = Objects.requireNonNull(value, "time");
    return new ImmutableHistoricalDataValueDTO(newValue, this.average, this.maximum, this.minimum);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link HistoricalDataValueDTO#getAverage() average} attribute.
   * @param value The value for average
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoricalDataValueDTO withAverage(double value) {
    // Boxes the value so it can be compared with the nullable field. Double.equals treats NaN as
    // equal to NaN and 0.0 as different from -0.0, so those inputs follow Double rules, not ==.
    Double newValue = value;
    if (Objects.equals(this.average, newValue)) return this;
    return new ImmutableHistoricalDataValueDTO(this.time, newValue, this.maximum, this.minimum);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link HistoricalDataValueDTO#getAverage() average} attribute.
   * An equals check on the unboxed optional value is used to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for average
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoricalDataValueDTO withAverage(OptionalDouble optional) {
    // An empty optional clears the attribute, which is stored as null. If the attribute is already
    // absent, this instance is returned unchanged.
    Double value = optional.isPresent() ? optional.getAsDouble() : null;
    if (Objects.equals(this.average, value)) return this;
    return new ImmutableHistoricalDataValueDTO(this.time, value, this.maximum, this.minimum);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link HistoricalDataValueDTO#getMaximum() maximum} attribute.
   * @param value The value for maximum
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoricalDataValueDTO withMaximum(double value) {
    Double newValue = value;
    if (Objects.equals(this.maximum, newValue)) return this;
    return new ImmutableHistoricalDataValueDTO(this.time, this.average, newValue, this.minimum);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link HistoricalDataValueDTO#getMaximum() maximum} attribute.
   * An equals check on the unboxed optional value is used to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for maximum
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoricalDataValueDTO withMaximum(OptionalDouble optional) {
    Double value = optional.isPresent() ? optional.getAsDouble() : null;
    if (Objects.equals(this.maximum, value)) return this;
    return new ImmutableHistoricalDataValueDTO(this.time, this.average, value, this.minimum);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link HistoricalDataValueDTO#getMinimum() minimum} attribute.
   * @param value The value for minimum
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoricalDataValueDTO withMinimum(double value) {
    Double newValue = value;
    if (Objects.equals(this.minimum, newValue)) return this;
    return new ImmutableHistoricalDataValueDTO(this.time, this.average, this.maximum, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link HistoricalDataValueDTO#getMinimum() minimum} attribute.
   * An equals check on the unboxed optional value is used to prevent copying of the same value by returning {@code this}.
   * @param optional An optional value for minimum
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoricalDataValueDTO withMinimum(OptionalDouble optional) {
    Double value = optional.isPresent() ? optional.getAsDouble() : null;
    if (Objects.equals(this.minimum, value)) return this;
    return new ImmutableHistoricalDataValueDTO(this.time, this.average, this.maximum, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableHistoricalDataValueDTO} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableHistoricalDataValueDTO
        && equalTo((ImmutableHistoricalDataValueDTO) another);
  }

  /**
   * Uses OffsetDateTime.equals, which compares both the instant and the offset. Two values naming
   * the same instant with different offsets are not equal.
   */
  private boolean equalTo(ImmutableHistoricalDataValueDTO another) {
    return time.equals(another.time)
        && Objects.equals(average, another.average)
        && Objects.equals(maximum, another.maximum)
        && Objects.equals(minimum, another.minimum);
  }

  /**
   * Computes a hash code from attributes: {@code time}, {@code average}, {@code maximum}, {@code minimum}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same djb2-style mix as the other DTO, h = h * 33 + part for each attribute in order. A null
    // statistic contributes 0 through Objects.hashCode.
    int h = 5381;
    h += (h << 5) + time.hashCode();
    h += (h << 5) + Objects.hashCode(average);
    h += (h << 5) + Objects.hashCode(maximum);
    h += (h << 5) + Objects.hashCode(minimum);
    return h;
  }

  /**
   * Prints the immutable value {@code HistoricalDataValueDTO} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues drops absent statistics from the output. A sample that has only a time prints
    // just the time.
    return MoreObjects.toStringHelper("HistoricalDataValueDTO")
        .omitNullValues()
        .add("time", time)
        .add("average", average)
        .add("maximum", maximum)
        .add("minimum", minimum)
        .toString();
  }

  /**
   * @deprecated Do not use this type directly, use {@link HistoricalDataValueDTO.Builder} builder
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements HistoricalDataValueDTO {
    /**
     * Time has no default, so a JSON document without "time" leaves it null. fromJson then skips
     * it, and build fails with IllegalStateException.
     */
    @Nullable OffsetDateTime time;
    /**
     * Defaults to empty so that an omitted property means absent. An explicit JSON null may still
     * set it to null, and fromJson guards against that case.
     */
    @Nullable OptionalDouble average = OptionalDouble.empty();
    @Nullable OptionalDouble maximum = OptionalDouble.empty();
    @Nullable OptionalDouble minimum = OptionalDouble.empty();
    @JsonProperty("time")
    public void setTime(OffsetDateTime time) {
      this.time = time;
    }
    @JsonProperty("average")
    public void setAverage(OptionalDouble average) {
      this.average = average;
    }
    @JsonProperty("maximum")
    public void setMaximum(OptionalDouble maximum) {
      this.maximum = maximum;
    }
    @JsonProperty("minimum")
    public void setMinimum(OptionalDouble minimum) {
      this.minimum = minimum;
    }
    /**
     * This holder is only a deserialization target, so its interface getters are unusable.
     */
    @Override
    public OffsetDateTime getTime() { throw new UnsupportedOperationException(); }
    @Override
    public OptionalDouble getAverage() { throw new UnsupportedOperationException(); }
    @Override
    public OptionalDouble getMaximum() { throw new UnsupportedOperationException(); }
    @Override
    public OptionalDouble getMinimum() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em> binding
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableHistoricalDataValueDTO fromJson(Json json) {
    HistoricalDataValueDTO.Builder builder = new HistoricalDataValueDTO.Builder();
    // Each null check skips a property that is missing or null instead of passing null into a
    // builder method that would throw NullPointerException.
    if (json.time != null) {
      builder.time(json.time);
    }
    if (json.average != null) {
      builder.average(json.average);
    }
    if (json.maximum != null) {
      builder.maximum(json.maximum);
    }
    if (json.minimum != null) {
      builder.minimum(json.minimum);
    }
    // Throws IllegalStateException when time was never supplied, so deserialization fails for a
    // sample without a time.
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link HistoricalDataValueDTO} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable HistoricalDataValueDTO instance
   */
  public static ImmutableHistoricalDataValueDTO copyOf(HistoricalDataValueDTO instance) {
    if (instance instanceof ImmutableHistoricalDataValueDTO) {
      return (ImmutableHistoricalDataValueDTO) instance;
    }
    return new HistoricalDataValueDTO.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableHistoricalDataValueDTO ImmutableHistoricalDataValueDTO}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Bit mask for the one required attribute. Setting time clears this bit in initBits.
     */
    private static final long INIT_BIT_TIME = 0x1L;
    /**
     * Starts with the time bit set, meaning "time not yet given". build succeeds only once every
     * required bit is cleared.
     */
    private long initBits = 0x1L;

    private @Nullable OffsetDateTime time;
    private @Nullable Double average;
    private @Nullable Double maximum;
    private @Nullable Double minimum;

    public Builder() {
      // Only the HistoricalDataValueDTO.Builder subclass may be created, which keeps the casts in
      // the setters valid.
      if (!(this instanceof HistoricalDataValueDTO.Builder))
        throw new UnsupportedOperationException("Use: new HistoricalDataValueDTO.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code HistoricalDataValueDTO} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HistoricalDataValueDTO.Builder from(HistoricalDataValueDTO instance) {
      Objects.requireNonNull(instance, "instance");
      // Time is always overwritten from the instance. Statistics are copied only when present, so
      // an absent value never erases one already set on this builder.
      time(instance.getTime());
      OptionalDouble averageOptional = instance.getAverage();
      if (averageOptional.isPresent()) {
        average(averageOptional);
      }
      OptionalDouble maximumOptional = instance.getMaximum();
      if (maximumOptional.isPresent()) {
        maximum(maximumOptional);
      }
      OptionalDouble minimumOptional = instance.getMinimum();
      if (minimumOptional.isPresent()) {
        minimum(minimumOptional);
      }
      return (HistoricalDataValueDTO.Builder) this;
    }

    /**
     * Initializes the value for the {@link HistoricalDataValueDTO#getTime() time} attribute.
     * @param time The value for time 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("time")
    @CanIgnoreReturnValue
    public final HistoricalDataValueDTO.Builder time(OffsetDateTime time) {
      // Rejects null before clearing the init bit, so a failed call leaves time still counted as
      // missing.
      this.time = Objects.requireNonNull(time, "time");
      initBits &= ~INIT_BIT_TIME;
      return (HistoricalDataValueDTO.Builder) this;
    }

    /**
     * Initializes the optional value {@link HistoricalDataValueDTO#getAverage() average} to average.
     * @param average The value for average
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HistoricalDataValueDTO.Builder average(double average) {
      this.average = average;
      return (HistoricalDataValueDTO.Builder) this;
    }

    /**
     * Initializes the optional value {@link HistoricalDataValueDTO#getAverage() average} to average.
     * @param average The value for average
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("average")
    @CanIgnoreReturnValue
    public final HistoricalDataValueDTO.Builder average(OptionalDouble average) {
      // An empty optional resets average to absent, unlike from, which skips empty values.
      this.average = average.isPresent() ? average.getAsDouble() : null;
      return (HistoricalDataValueDTO.Builder) this;
    }

    /**
     * Initializes the optional value {@link HistoricalDataValueDTO#getMaximum() maximum} to maximum.
     * @param maximum The value for maximum
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HistoricalDataValueDTO.Builder maximum(double maximum) {
      this.maximum = maximum;
      return (HistoricalDataValueDTO.Builder) this;
    }

    /**
     * Initializes the optional value {@link HistoricalDataValueDTO#getMaximum() maximum} to maximum.
     * @param maximum The value for maximum
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("maximum")
    @CanIgnoreReturnValue
    public final HistoricalDataValueDTO.Builder maximum(OptionalDouble maximum) {
      this.maximum = maximum.isPresent() ? maximum.getAsDouble() : null;
      return (HistoricalDataValueDTO.Builder) this;
    }

    /**
     * Initializes the optional value {@link HistoricalDataValueDTO#getMinimum() minimum} to minimum.
     * @param minimum The value for minimum
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HistoricalDataValueDTO.Builder minimum(double minimum) {
      this.minimum = minimum;
      return (HistoricalDataValueDTO.Builder) this;
    }

    /**
     * Initializes the optional value {@link HistoricalDataValueDTO#getMinimum() minimum} to minimum.
     * @param minimum The value for minimum
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("minimum")
    @CanIgnoreReturnValue
    public final HistoricalDataValueDTO.Builder minimum(OptionalDouble minimum) {
      this.minimum = minimum.isPresent() ? minimum.getAsDouble() : null;
      return (HistoricalDataValueDTO.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableHistoricalDataValueDTO ImmutableHistoricalDataValueDTO}.
     * @return An immutable instance of HistoricalDataValueDTO
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableHistoricalDataValueDTO build() {
      // A nonzero value means at least one required attribute (here only time) was never set.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableHistoricalDataValueDTO(time, average, maximum, minimum);
    }

    /**
     * Lists the names of the unset required attributes, decoded from initBits, for the exception
     * message.
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_TIME) != 0) attributes.add("time");
      return "Cannot build HistoricalDataValueDTO, some of required attributes are not set " + attributes;
    }
  }
}
