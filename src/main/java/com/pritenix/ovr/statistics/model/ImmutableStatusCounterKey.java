package com.pritenix.ovr.statistics.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.tree.model.TreeNodeKey;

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
public final class ImmutableStatusCounterKey implements StatusCounterKey {
  private final TreeNodeKey assetId;
  private final int bucket;
  private final MeasurementStatus status;

  /**
   * No null checks are made here. Every path into this constructor goes through the Builder or a
   * with-method, and both have already rejected null.
   */
  private ImmutableStatusCounterKey(TreeNodeKey assetId, int bucket, MeasurementStatus status) {
    this.assetId = assetId;
    this.bucket = bucket;
    this.status = status;
  }

  /**
   * @return The value of the {@code assetId} attribute
   */
  @Override
  public TreeNodeKey getAssetId() {
    return assetId;
  }

  /**
   * @return The value of the {@code bucket} attribute
   */
  @Override
  public int getBucket() {
    return bucket;
  }

  /**
   * @return The value of the {@code status} attribute
   */
  @Override
  public MeasurementStatus getStatus() {
    return status;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounterKey#getAssetId() assetId} attribute.
   *
   * A reference equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for assetId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounterKey withAssetId(TreeNodeKey value) {
    if (this.assetId == value) return this;
    TreeNodeKey newValue = Objects.requireNonNull(value, "assetId");
    return new ImmutableStatusCounterKey(newValue, this.bucket, this.status);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounterKey#getBucket() bucket} attribute.
   * A value equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for bucket
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounterKey withBucket(int value) {
    if (this.bucket == value) return this;
    return new ImmutableStatusCounterKey(this.assetId, value, this.status);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounterKey#getStatus() status} attribute.
   *
   * A reference equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for status
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounterKey withStatus(MeasurementStatus value) {
    // Because this is a reference comparison, passing the same status value returns this without a
    // copy.
    if (this.status == value) return this;
    MeasurementStatus newValue = Objects.requireNonNull(value, "status");
    return new ImmutableStatusCounterKey(this.assetId, this.bucket, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStatusCounterKey} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableStatusCounterKey
        && equalTo((ImmutableStatusCounterKey) another);
  }

  private boolean equalTo(ImmutableStatusCounterKey another) {
    // The fields are dereferenced without null checks, since construction guarantees that all
    // three are non-null.
    return assetId.equals(another.assetId)
        && bucket == another.bucket
        && status.equals(another.status);
  }

  /**
   * Computes a hash code from attributes: {@code assetId}, {@code bucket}, {@code status}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // This uses the same multiply-by-33 scheme as the other value types, applied to assetId, then
    // bucket, then status.
    int h = 5381;
    h += (h << 5) + assetId.hashCode();
    h += (h << 5) + bucket;
    h += (h << 5) + status.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code StatusCounterKey} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("StatusCounterKey")
        .omitNullValues()
        .add("assetId", assetId)
        .add("bucket", bucket)
        .add("status", status)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link StatusCounterKey} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable StatusCounterKey instance
   */
  public static ImmutableStatusCounterKey copyOf(StatusCounterKey instance) {
    if (instance instanceof ImmutableStatusCounterKey) {
      return (ImmutableStatusCounterKey) instance;
    }
    // The copy goes through the public builder, so a foreign implementation that returns null from
    // any accessor fails in from() with NullPointerException.
    return new StatusCounterKey.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableStatusCounterKey ImmutableStatusCounterKey}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Each required attribute owns one bit, and initBits starts with all three set (0x7). A setter
     * clears its bit, and build() succeeds only when initBits is zero. For example, after assetId
     * and status are set, initBits is 0x2 and the error lists only "bucket".
     */
    private static final long INIT_BIT_ASSET_ID = 0x1L;
    private static final long INIT_BIT_BUCKET = 0x2L;
    private static final long INIT_BIT_STATUS = 0x4L;
    private long initBits = 0x7L;

    private @Nullable TreeNodeKey assetId;
    private int bucket;
    private @Nullable MeasurementStatus status;

    /**
     * Creates a builder for {@link ImmutableStatusCounterKey ImmutableStatusCounterKey} instances.
     * Only usable through the {@code StatusCounterKey.Builder} subclass.
     * <pre>
     * new StatusCounterKey.Builder()
     *    .assetId(com.pritenix.ovr.tree.model.TreeNodeKey) // required {@link StatusCounterKey#getAssetId() assetId}
     *    .bucket(int) // required {@link StatusCounterKey#getBucket() bucket}
     *    .status(com.pritenix.ovr.measurement.model.MeasurementStatus) // required {@link StatusCounterKey#getStatus() status}
     *    .build();
     * </pre>
     */
    public Builder() {
      // The public constructor refuses direct use so that instances are always the
      // StatusCounterKey.Builder subclass. That subclass is what makes the casts to
      // StatusCounterKey.Builder in the setters valid.
      if (!(this instanceof StatusCounterKey.Builder)) {
        throw new UnsupportedOperationException("Use: new StatusCounterKey.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code StatusCounterKey} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusCounterKey.Builder from(StatusCounterKey instance) {
      // The instance is checked up front so that a null argument names "instance" instead of
      // failing inside the first accessor call.
      Objects.requireNonNull(instance, "instance");
      assetId(instance.getAssetId());
      bucket(instance.getBucket());
      status(instance.getStatus());
      // This cast cannot fail, because the constructor has already rejected every other runtime
      // type.
      return (StatusCounterKey.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusCounterKey#getAssetId() assetId} attribute.
     * @param assetId The value for assetId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusCounterKey.Builder assetId(TreeNodeKey assetId) {
      this.assetId = Objects.requireNonNull(assetId, "assetId");
      initBits &= ~INIT_BIT_ASSET_ID;
      return (StatusCounterKey.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusCounterKey#getBucket() bucket} attribute.
     * @param bucket The value for bucket 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusCounterKey.Builder bucket(int bucket) {
      this.bucket = bucket;
      // Calling a setter again overwrites the value and leaves the bit cleared, so repeated calls
      // are allowed and the last one wins.
      initBits &= ~INIT_BIT_BUCKET;
      return (StatusCounterKey.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusCounterKey#getStatus() status} attribute.
     * @param status The value for status 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusCounterKey.Builder status(MeasurementStatus status) {
      this.status = Objects.requireNonNull(status, "status");
      initBits &= ~INIT_BIT_STATUS;
      return (StatusCounterKey.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableStatusCounterKey ImmutableStatusCounterKey}.
     * @return An immutable instance of StatusCounterKey
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStatusCounterKey build() {
      // A nonzero initBits means at least one setter was never called. Zero is a valid bucket, so
      // the value alone cannot show whether it was set.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableStatusCounterKey(assetId, bucket, status);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Missing names are checked in declaration order, so the message lists them in that order.
      if ((initBits & INIT_BIT_ASSET_ID) != 0) attributes.add("assetId");
      if ((initBits & INIT_BIT_BUCKET) != 0) attributes.add("bucket");
      if ((initBits & INIT_BIT_STATUS) != 0) attributes.add("status");
      return "Cannot build StatusCounterKey, some of required attributes are not set " + attributes;
    }
  }
}
