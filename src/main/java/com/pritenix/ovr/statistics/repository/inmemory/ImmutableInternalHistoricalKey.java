package com.pritenix.ovr.statistics.repository.inmemory;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value key for the in-memory statistics map; equality and hash use only day and hour, so two keys
 * with the same buckets find the same entry.
 */
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
final class ImmutableInternalHistoricalKey implements InternalHistoricalKey {
  private final long day;
  private final int hour;

  private ImmutableInternalHistoricalKey(long day, int hour) {
    this.day = day;
    this.hour = hour;
  }

  /**
   * @return The value of the {@code day} attribute
   */
  @Override
  public long getDay() {
    return day;
  }

  /**
   * @return The value of the {@code hour} attribute
   */
  @Override
  public int getHour() {
    return hour;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InternalHistoricalKey#getDay() day} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for day
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInternalHistoricalKey withDay(long value) {
    // Returning this on an equal value avoids an allocation; callers must not rely on getting a
    // new instance.
    if (this.day == value) return this;
    return new ImmutableInternalHistoricalKey(value, this.hour);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link InternalHistoricalKey#getHour() hour} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for hour
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableInternalHistoricalKey withHour(int value) {
    if (this.hour == value) return this;
    return new ImmutableInternalHistoricalKey(this.day, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableInternalHistoricalKey} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableInternalHistoricalKey
        && equalTo((ImmutableInternalHistoricalKey) another);
  }

  /**
   * Compares primitives only, so no null handling is needed.
   */
  private boolean equalTo(ImmutableInternalHistoricalKey another) {
    return day == another.day
        && hour == another.hour;
  }

  /**
   * Computes a hash code from attributes: {@code day}, {@code hour}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Seeded at 5381, each step adds h shifted left by 5 plus the next attribute, i.e. h = h * 33
    // + value; day is folded with Longs.hashCode first.
    int h = 5381;
    h += (h << 5) + Longs.hashCode(day);
    h += (h << 5) + hour;
    return h;
  }

  /**
   * Prints the immutable value {@code InternalHistoricalKey} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues has no effect here since both attributes are primitives.
    return MoreObjects.toStringHelper("InternalHistoricalKey")
        .omitNullValues()
        .add("day", day)
        .add("hour", hour)
        .toString();
  }

  /**
   * Copy the immutable object. This is equivalent to calling {@code ImmutableInternalHistoricalKey.builder().from(instance).build()}.
   * If the instance already is an {@code ImmutableInternalHistoricalKey}, it is returned as is.
   * @param instance The instance to copy from
   * @return A copy of the instance
   */
  public static ImmutableInternalHistoricalKey copyOf(InternalHistoricalKey instance) {
    // Instances are immutable, so sharing the same object is equivalent to copying it.
    if (instance instanceof ImmutableInternalHistoricalKey) {
      return (ImmutableInternalHistoricalKey) instance;
    }
    return ImmutableInternalHistoricalKey.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a new builder for {@link ImmutableInternalHistoricalKey ImmutableInternalHistoricalKey}.
   * @return A new ImmutableInternalHistoricalKey builder
   */
  public static Builder builder() {
    return new ImmutableInternalHistoricalKey.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableInternalHistoricalKey ImmutableInternalHistoricalKey}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each required attribute owns one bit; initBits starts with both set (0x3) and a setter
     * clears its bit, so build succeeds only once both were called.
     */
    private static final long INIT_BIT_DAY = 0x1L;
    private static final long INIT_BIT_HOUR = 0x2L;
    private long initBits = 0x3L;

    private long day;
    private int hour;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code InternalHistoricalKey} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(InternalHistoricalKey instance) {
      // Fails fast with "instance" as the message rather than later on a getter call.
      Objects.requireNonNull(instance, "instance");
      day(instance.getDay());
      hour(instance.getHour());
      return this;
    }

    /**
     * Initializes the value for the {@link InternalHistoricalKey#getDay() day} attribute.
     * @param day The value for day 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder day(long day) {
      this.day = day;
      // Clearing the bit marks day as set even when the value is 0, so a zero day is still valid.
      initBits &= ~INIT_BIT_DAY;
      return this;
    }

    /**
     * Initializes the value for the {@link InternalHistoricalKey#getHour() hour} attribute.
     * @param hour The value for hour 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder hour(int hour) {
      this.hour = hour;
      initBits &= ~INIT_BIT_HOUR;
      return this;
    }

    /**
     * Builds a new {@link ImmutableInternalHistoricalKey ImmutableInternalHistoricalKey}.
     * @return An immutable instance of InternalHistoricalKey
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableInternalHistoricalKey build() {
      // Any remaining bit means a setter was never called; for example initBits 0x2 means hour is
      // missing.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableInternalHistoricalKey(day, hour);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Lists every missing attribute, so the message names both when neither was set.
      if ((initBits & INIT_BIT_DAY) != 0) attributes.add("day");
      if ((initBits & INIT_BIT_HOUR) != 0) attributes.add("hour");
      return "Cannot build InternalHistoricalKey, some of required attributes are not set " + attributes;
    }
  }
}
