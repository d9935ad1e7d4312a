package com.pritenix.ovr.statistics.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Doubles;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableValueStatistic extends ValueStatistic {
  /**
   * No ordering between min and max, and no relation between sum and count, is enforced anywhere
   * in this class. Whatever values are supplied are stored as given.
   */
  private final double sum;
  private final int count;
  private final double max;
  private final double min;
  private final OffsetDateTime lastUpdate;

  private ImmutableValueStatistic(
      double sum,
      int count,
      double max,
      double min,
      OffsetDateTime lastUpdate) {
    this.sum = sum;
    this.count = count;
    this.max = max;
    this.min = min;
    this.lastUpdate = lastUpdate;
  }

  /**
   * @return The value of the {@code sum} attribute
   */
  @Override
  public double getSum() {
    return sum;
  }

  /**
   * @return The value of the {@code count} attribute
   */
  @Override
  public int getCount() {
    return count;
  }

  /**
   * @return The value of the {@code max} attribute
   */
  @Override
  public double getMax() {
    return max;
  }

  /**
   * @return The value of the {@code min} attribute
   */
  @Override
  public double getMin() {
    return min;
  }

  /**
   * @return The value of the {@code lastUpdate} attribute
   */
  @Override
  public OffsetDateTime getLastUpdate() {
    return lastUpdate;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ValueStatistic#getSum() sum} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for sum
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableValueStatistic withSum(double value) {
    // The values are compared by bit pattern, so a NaN matches an equal NaN and returns this,
    // while 0.0 and -0.0 count as different and produce a copy.
    if (Double.doubleToLongBits(this.sum) == Double.doubleToLongBits(value)) return this;
    return new ImmutableValueStatistic(value, this.count, this.max, this.min, this.lastUpdate);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ValueStatistic#getCount() count} attribute.
   * A value equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for count
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableValueStatistic withCount(int value) {
    if (this.count == value) return this;
    return new ImmutableValueStatistic(this.sum, value, this.max, this.min, this.lastUpdate);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ValueStatistic#getMax() max} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for max
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableValueStatistic withMax(double value) {
    if (Double.doubleToLongBits(this.max) == Double.doubleToLongBits(value)) return this;
    return new ImmutableValueStatistic(this.sum, this.count, value, this.min, this.lastUpdate);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ValueStatistic#getMin() min} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for min
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableValueStatistic withMin(double value) {
    if (Double.doubleToLongBits(this.min) == Double.doubleToLongBits(value)) return this;
    return new ImmutableValueStatistic(this.sum, this.count, this.max, value, this.lastUpdate);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ValueStatistic#getLastUpdate() lastUpdate} attribute.
   *
   * A reference equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for lastUpdate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableValueStatistic withLastUpdate(OffsetDateTime value) {
    // Only an identical reference returns this. An equal but distinct OffsetDateTime still
    // produces a new instance.
    if (this.lastUpdate == value) return this;
    OffsetDateTime newValue = Objects.requireNonNull(value, "lastUpdate");
    return new ImmutableValueStatistic(this.sum, this.count, this.max, this.min, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableValueStatistic} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableValueStatistic
        && equalTo((ImmutableValueStatistic) another);
  }

  private boolean equalTo(ImmutableValueStatistic another) {
    // Bit-pattern comparison keeps equals reflexive for NaN and treats 0.0 and -0.0 as unequal.
    // This matches Doubles.hashCode in hashCode(), which hashes the same bit patterns.
    return Double.doubleToLongBits(sum) == Double.doubleToLongBits(another.sum)
        && count == another.count
        && Double.doubleToLongBits(max) == Double.doubleToLongBits(another.max)
        && Double.doubleToLongBits(min) == Double.doubleToLongBits(another.min)
        && lastUpdate.equals(another.lastUpdate);
  }

  /**
   * Computes a hash code from attributes: {@code sum}, {@code count}, {@code max}, {@code min}, {@code lastUpdate}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // The hash starts at 5381 and computes h = h * 33 + value over sum, count, max, min and
    // lastUpdate in that order. The double fields contribute Doubles.hashCode, which is derived
    // from their bit patterns.
    int h = 5381;
    h += (h << 5) + Doubles.hashCode(sum);
    h += (h << 5) + count;
    h += (h << 5) + Doubles.hashCode(max);
    h += (h << 5) + Doubles.hashCode(min);
    h += (h << 5) + lastUpdate.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ValueStatistic} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("ValueStatistic")
        .omitNullValues()
        .add("sum", sum)
        .add("count", count)
        .add("max", max)
        .add("min", min)
        .add("lastUpdate", lastUpdate)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link ValueStatistic} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ValueStatistic instance
   */
  public static ImmutableValueStatistic copyOf(ValueStatistic instance) {
    if (instance instanceof ImmutableValueStatistic) {
      return (ImmutableValueStatistic) instance;
    }
    // A foreign implementation's accessors are each read once. A null lastUpdate fails in the
    // builder with NullPointerException.
    return ImmutableValueStatistic.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableValueStatistic ImmutableValueStatistic}.
   * <pre>
   * ImmutableValueStatistic.builder()
   *    .sum(double) // required {@link ValueStatistic#getSum() sum}
   *    .count(int) // required {@link ValueStatistic#getCount() count}
   *    .max(double) // required {@link ValueStatistic#getMax() max}
   *    .min(double) // required {@link ValueStatistic#getMin() min}
   *    .lastUpdate(java.time.OffsetDateTime) // required {@link ValueStatistic#getLastUpdate() lastUpdate}
   *    .build();
   * </pre>
   * @return A new ImmutableValueStatistic builder
   */
  public static ImmutableValueStatistic.Builder builder() {
    return new ImmutableValueStatistic.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableValueStatistic ImmutableValueStatistic}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder {
    /**
     * Each of the five required attributes owns one bit, and initBits starts at 0x1f. For example,
     * setting sum, count and lastUpdate leaves 0xc, and the error then lists max and min.
     */
    private static final long INIT_BIT_SUM = 0x1L;
    private static final long INIT_BIT_COUNT = 0x2L;
    private static final long INIT_BIT_MAX = 0x4L;
    private static final long INIT_BIT_MIN = 0x8L;
    private static final long INIT_BIT_LAST_UPDATE = 0x10L;
    private long initBits = 0x1fL;

    private double sum;
    private int count;
    private double max;
    private double min;
    private @Nullable OffsetDateTime lastUpdate;

    /**
     * The constructor is private, so builder() is the only way to obtain a builder. Unlike the
     * other builders in this package, this one is final and needs no subclass check.
     */
    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code ValueStatistic} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(ValueStatistic instance) {
      Objects.requireNonNull(instance, "instance");
      sum(instance.getSum());
      count(instance.getCount());
      max(instance.getMax());
      min(instance.getMin());
      lastUpdate(instance.getLastUpdate());
      return this;
    }

    /**
     * Initializes the value for the {@link ValueStatistic#getSum() sum} attribute.
     * @param sum The value for sum 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder sum(double sum) {
      this.sum = sum;
      initBits &= ~INIT_BIT_SUM;
      return this;
    }

    /**
     * Initializes the value for the {@link ValueStatistic#getCount() count} attribute.
     * @param count The value for count 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder count(int count) {
      this.count = count;
      initBits &= ~INIT_BIT_COUNT;
      return this;
    }

    /**
     * Initializes the value for the {@link ValueStatistic#getMax() max} attribute.
     * @param max The value for max 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder max(double max) {
      this.max = max;
      initBits &= ~INIT_BIT_MAX;
      return this;
    }

    /**
     * Initializes the value for the {@link ValueStatistic#getMin() min} attribute.
     * @param min The value for min 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder min(double min) {
      this.min = min;
      initBits &= ~INIT_BIT_MIN;
      return this;
    }

    /**
     * Initializes the value for the {@link ValueStatistic#getLastUpdate() lastUpdate} attribute.
     * @param lastUpdate The value for lastUpdate 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder lastUpdate(OffsetDateTime lastUpdate) {
      // The null check happens before the bit is cleared, so a rejected null still leaves
      // lastUpdate reported as missing.
      this.lastUpdate = Objects.requireNonNull(lastUpdate, "lastUpdate");
      initBits &= ~INIT_BIT_LAST_UPDATE;
      return this;
    }

    /**
     * Builds a new {@link ImmutableValueStatistic ImmutableValueStatistic}.
     * @return An immutable instance of ValueStatistic
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableValueStatistic build() {
      // Zero is a valid value for every numeric field, so initBits, not the field values, decides
      // whether build() can proceed.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableValueStatistic(sum, count, max, min, lastUpdate);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_SUM) != 0) attributes.add("sum");
      if ((initBits & INIT_BIT_COUNT) != 0) attributes.add("count");
      if ((initBits & INIT_BIT_MAX) != 0) attributes.add("max");
      if ((initBits & INIT_BIT_MIN) != 0) attributes.add("min");
      if ((initBits & INIT_BIT_LAST_UPDATE) != 0) attributes.add("lastUpdate");
      return "Cannot build ValueStatistic, some of required attributes are not set " + attributes;
    }
  }
}
