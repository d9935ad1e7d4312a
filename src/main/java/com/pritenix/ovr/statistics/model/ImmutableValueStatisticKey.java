package com.pritenix.ovr.statistics.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for a statistic slot: task result plus day and hour bucket. Instances are only made
 * through the builder or the with-methods, so the task result key is never null.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressWarnings({ "all" })
public final class ImmutableValueStatisticKey implements ValueStatisticKey {
  // Never null; the builder and withTaskResultKey both reject null before construction.
  private final TaskResultKey taskResultKey;
  private final long dayBucket;
  private final int hourBucket;

  private ImmutableValueStatisticKey(
      TaskResultKey taskResultKey,
      long dayBucket,
      int hourBucket) {
    this.taskResultKey = taskResultKey;
    this.dayBucket = dayBucket;
    this.hourBucket = hourBucket;
  }

  /**
   * @return The value of the {@code taskResultKey} attribute
   */
  @Override
  public TaskResultKey getTaskResultKey() {
    return taskResultKey;
  }

  /**
   * @return The value of the {@code dayBucket} attribute
   */
  @Override
  public long getDayBucket() {
    return dayBucket;
  }

  /**
   * @return The value of the {@code hourBucket} attribute
   */
  @Override
  public int getHourBucket() {
    return hourBucket;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ValueStatisticKey#getTaskResultKey() taskResultKey} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for taskResultKey
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableValueStatisticKey withTaskResultKey(TaskResultKey value) {
    // Reference check first, so passing the same key returns this without a copy; a null argument
    // still reaches requireNonNull and throws.
    if (this.taskResultKey == value) return this;
    TaskResultKey newValue = Objects.requireNonNull(value, "taskResultKey");
    return new ImmutableValueStatisticKey(newValue, this.dayBucket, this.hourBucket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ValueStatisticKey#getDayBucket() dayBucket} attribute.
   * A value strict bits equality used to compare values.
   * @param value A new value for dayBucket
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableValueStatisticKey withDayBucket(long value) {
    // Same value returns this unchanged, so repeated calls do not allocate.
    if (this.dayBucket == value) return this;
    return new ImmutableValueStatisticKey(this.taskResultKey, value, this.hourBucket);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ValueStatisticKey#getHourBucket() hourBucket} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for hourBucket
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableValueStatisticKey withHourBucket(int value) {
    if (this.hourBucket == value) return this;
    return new ImmutableValueStatisticKey(this.taskResultKey, this.dayBucket, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableValueStatisticKey} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableValueStatisticKey
        && equalTo((ImmutableValueStatisticKey) another);
  }

  // taskResultKey is dereferenced without a null check, which holds because construction rejects
  // null.
  private boolean equalTo(ImmutableValueStatisticKey another) {
    return taskResultKey.equals(another.taskResultKey)
        && dayBucket == another.dayBucket
        && hourBucket == another.hourBucket;
  }

  /**
   * Computes a hash code from attributes: {@code taskResultKey}, {@code dayBucket}, {@code hourBucket}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Hash starts at 5381 and each step adds h*32 plus the field hash, i.e. h = h*33 + field.
    // Changing field order or weights changes hash values but not equality.
    int h = 5381;
    h += (h << 5) + taskResultKey.hashCode();
    h += (h << 5) + Longs.hashCode(dayBucket);
    h += (h << 5) + hourBucket;
    return h;
  }

  /**
   * Prints the immutable value {@code ValueStatisticKey} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("ValueStatisticKey")
        .omitNullValues()
        .add("taskResultKey", taskResultKey)
        .add("dayBucket", dayBucket)
        .add("hourBucket", hourBucket)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link ValueStatisticKey} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ValueStatisticKey instance
   */
  public static ImmutableValueStatisticKey copyOf(ValueStatisticKey instance) {
    // An instance that is already immutable is returned as is instead of being copied.
    if (instance instanceof ImmutableValueStatisticKey) {
      return (ImmutableValueStatisticKey) instance;
    }
    return ValueStatisticKey.builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableValueStatisticKey ImmutableValueStatisticKey}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * One bit per required attribute; a setter clears its bit, so any bit still set at build time
     * names an attribute never given.
     */
    private static final long INIT_BIT_TASK_RESULT_KEY = 0x1L;
    private static final long INIT_BIT_DAY_BUCKET = 0x2L;
    private static final long INIT_BIT_HOUR_BUCKET = 0x4L;
    /**
     * 0x7 is all three bits set, meaning nothing has been initialized yet.
     */
    @SuppressWarnings("unchecked")
    private long initBits = 0x7;

    private @Nullable TaskResultKey taskResultKey;
    private long dayBucket;
    private int hourBucket;

    /**
     * Only the ValueStatisticKey.Builder subclass may be created, so the casts to that type in the
     * setters always succeed.
     */
    public Builder() {
      if (!(this instanceof ValueStatisticKey.Builder))
        throw new UnsupportedOperationException("Use: new ValueStatisticKey.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code ValueStatisticKey} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ValueStatisticKey.Builder from(ValueStatisticKey instance) {
      Objects.requireNonNull(instance, "instance");
      taskResultKey(instance.getTaskResultKey());
      dayBucket(instance.getDayBucket());
      hourBucket(instance.getHourBucket());
      return (ValueStatisticKey.Builder) this;
    }

    /**
     * Initializes the value for the {@link ValueStatisticKey#getTaskResultKey() taskResultKey} attribute.
     * @param taskResultKey The value for taskResultKey 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ValueStatisticKey.Builder taskResultKey(TaskResultKey taskResultKey) {
      this.taskResultKey = Objects.requireNonNull(taskResultKey, "taskResultKey");
      // Clearing the bit counts the attribute as set even if it is later set again; setting twice
      // is allowed and the last value wins.
      initBits &= ~INIT_BIT_TASK_RESULT_KEY;
      return (ValueStatisticKey.Builder) this;
    }

    /**
     * Initializes the value for the {@link ValueStatisticKey#getDayBucket() dayBucket} attribute.
     * @param dayBucket The value for dayBucket 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ValueStatisticKey.Builder dayBucket(long dayBucket) {
      this.dayBucket = dayBucket;
      initBits &= ~INIT_BIT_DAY_BUCKET;
      return (ValueStatisticKey.Builder) this;
    }

    /**
     * Initializes the value for the {@link ValueStatisticKey#getHourBucket() hourBucket} attribute.
     * @param hourBucket The value for hourBucket 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final ValueStatisticKey.Builder hourBucket(int hourBucket) {
      this.hourBucket = hourBucket;
      initBits &= ~INIT_BIT_HOUR_BUCKET;
      return (ValueStatisticKey.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableValueStatisticKey ImmutableValueStatisticKey}.
     * @return An immutable instance of ValueStatisticKey
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableValueStatisticKey build() {
      // Any remaining bit means a required attribute was never set; primitives would otherwise
      // silently default to 0.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableValueStatisticKey(taskResultKey, dayBucket, hourBucket);
    }

    /**
     * Lists only the missing names, e.g. initBits 0x5 gives [taskResultKey, hourBucket].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_TASK_RESULT_KEY) != 0) attributes.add("taskResultKey");
      if ((initBits & INIT_BIT_DAY_BUCKET) != 0) attributes.add("dayBucket");
      if ((initBits & INIT_BIT_HOUR_BUCKET) != 0) attributes.add("hourBucket");
      return "Cannot build ValueStatisticKey, some of required attributes are not set " + attributes;
    }
  }
}
