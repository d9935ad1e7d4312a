package com.pritenix.ovr.statistics.model;

import com.google.common.base.MoreObjects;

import java.time.OffsetDateTime;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableStatusCounter extends StatusCounter {
  private final OffsetDateTime lastUpdate;
  private final int count;

  private ImmutableStatusCounter(OffsetDateTime lastUpdate, int count) {
    this.lastUpdate = Objects.requireNonNull(lastUpdate, "lastUpdate");
    this.count = count;
  }

  /**
   * This copy constructor skips the null check because every caller has already checked lastUpdate
   * or passed the existing field. The original argument is not read.
   */
  private ImmutableStatusCounter(ImmutableStatusCounter original, OffsetDateTime lastUpdate, int count) {
    this.lastUpdate = lastUpdate;
    this.count = count;
  }

  /**
   * @return The value of the {@code lastUpdate} attribute
   */
  @Override
  public OffsetDateTime getLastUpdate() {
    return lastUpdate;
  }

  /**
   * @return The value of the {@code count} attribute
   */
  @Override
  public int getCount() {
    return count;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounter#getLastUpdate() lastUpdate} attribute.
   *
   * A reference equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for lastUpdate
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounter withLastUpdate(OffsetDateTime value) {
    // Equal but distinct OffsetDateTime instances still produce a new copy, because only identical
    // references return this.
    if (this.lastUpdate == value) return this;
    // The null check comes after the identity test, so a null value fails here unless the field is
    // also null, and the field never is.
    OffsetDateTime newValue = Objects.requireNonNull(value, "lastUpdate");
    return new ImmutableStatusCounter(this, newValue, count);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounter#getCount() count} attribute.
   * A value equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for count
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounter withCount(int value) {
    if (this.count == value) return this;
    return new ImmutableStatusCounter(this, this.lastUpdate, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStatusCounter} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableStatusCounter
        && equalTo((ImmutableStatusCounter) another);
  }

  private boolean equalTo(ImmutableStatusCounter another) {
    return lastUpdate.equals(another.lastUpdate)
        && count == another.count;
  }

  /**
   * Computes a hash code from attributes: {@code lastUpdate}, {@code count}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // The hash starts at 5381 and computes h = h * 33 + value for each field in declaration order.
    // Reordering these lines changes hash values but keeps them consistent with equals.
    int h = 5381;
    // The sums wrap silently on int overflow, which is acceptable for a hash.
    h += (h << 5) + lastUpdate.hashCode();
    h += (h << 5) + count;
    return h;
  }

  /**
   * Prints the immutable value {@code StatusCounter} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("StatusCounter")
        .omitNullValues()
        .add("lastUpdate", lastUpdate)
        .add("count", count)
        .toString();
  }

  /**
   * Construct a new immutable {@code StatusCounter} instance.
   * @param lastUpdate The value for the {@code lastUpdate} attribute
   * @param count The value for the {@code count} attribute
   * @return An immutable StatusCounter instance
   */
  public static ImmutableStatusCounter of(OffsetDateTime lastUpdate, int count) {
    return new ImmutableStatusCounter(lastUpdate, count);
  }

  /**
   * Creates an immutable copy of a {@link StatusCounter} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable StatusCounter instance
   */
  public static ImmutableStatusCounter copyOf(StatusCounter instance) {
    // An existing immutable instance is returned without copying. Otherwise the accessors are read
    // once, and a null lastUpdate fails in the constructor.
    if (instance instanceof ImmutableStatusCounter) {
      return (ImmutableStatusCounter) instance;
    }
    return ImmutableStatusCounter.of(instance.getLastUpdate(), instance.getCount());
  }

}
