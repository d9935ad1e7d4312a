package com.pritenix.ovr.statistics.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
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
public final class ImmutableStatusCounts implements StatusCounts {
  private final TreeNodeKey assetId;
  private final int alarmCounts;
  private final int warningCounts;
  private final int systemEventCounts;

  /**
   * No null checks are made here. The Builder and withAssetId have already rejected a null
   * assetId.
   */
  private ImmutableStatusCounts(
      TreeNodeKey assetId,
      int alarmCounts,
      int warningCounts,
      int systemEventCounts) {
    this.assetId = assetId;
    this.alarmCounts = alarmCounts;
    this.warningCounts = warningCounts;
    this.systemEventCounts = systemEventCounts;
  }

  /**
   * @return The value of the {@code assetId} attribute
   */
  @JsonProperty("assetId")
  @Override
  public TreeNodeKey getAssetId() {
    return assetId;
  }

  /**
   * @return The value of the {@code alarmCounts} attribute
   */
  @JsonProperty("alarmCounts")
  @Override
  public int getAlarmCounts() {
    return alarmCounts;
  }

  /**
   * @return The value of the {@code warningCounts} attribute
   */
  @JsonProperty("warningCounts")
  @Override
  public int getWarningCounts() {
    return warningCounts;
  }

  /**
   * @return The value of the {@code systemEventCounts} attribute
   */
  @JsonProperty("systemEventCounts")
  @Override
  public int getSystemEventCounts() {
    return systemEventCounts;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounts#getAssetId() assetId} attribute.
   *
   * A reference equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for assetId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounts withAssetId(TreeNodeKey value) {
    if (this.assetId == value) return this;
    TreeNodeKey newValue = Objects.requireNonNull(value, "assetId");
    return new ImmutableStatusCounts(
        newValue,
        this.alarmCounts,
        this.warningCounts,
        this.systemEventCounts);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounts#getAlarmCounts() alarmCounts} attribute.
   * A value equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for alarmCounts
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounts withAlarmCounts(int value) {
    if (this.alarmCounts == value) return this;
    return new ImmutableStatusCounts(this.assetId, value, this.warningCounts, this.systemEventCounts);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounts#getWarningCounts() warningCounts} attribute.
   * A value equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for warningCounts
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounts withWarningCounts(int value) {
    if (this.warningCounts == value) return this;
    return new ImmutableStatusCounts(this.assetId, this.alarmCounts, value, this.systemEventCounts);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusCounts#getSystemEventCounts() systemEventCounts} attribute.
   * A value equality check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for systemEventCounts
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusCounts withSystemEventCounts(int value) {
    if (this.systemEventCounts == value) return this;
    return new ImmutableStatusCounts(this.assetId, this.alarmCounts, this.warningCounts, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStatusCounts} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableStatusCounts
        && equalTo((ImmutableStatusCounts) another);
  }

  private boolean equalTo(ImmutableStatusCounts another) {
    // assetId is never null after construction, so it is dereferenced directly.
    return assetId.equals(another.assetId)
        && alarmCounts == another.alarmCounts
        && warningCounts == another.warningCounts
        && systemEventCounts == another.systemEventCounts;
  }

  /**
   * Computes a hash code from attributes: {@code assetId}, {@code alarmCounts}, {@code warningCounts}, {@code systemEventCounts}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // The hash folds in assetId, alarmCounts, warningCounts and systemEventCounts in that order
    // with h = h * 33 + value, starting from 5381.
    int h = 5381;
    h += (h << 5) + assetId.hashCode();
    h += (h << 5) + alarmCounts;
    h += (h << 5) + warningCounts;
    h += (h << 5) + systemEventCounts;
    return h;
  }

  /**
   * Prints the immutable value {@code StatusCounts} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("StatusCounts")
        .omitNullValues()
        .add("assetId", assetId)
        .add("alarmCounts", alarmCounts)
        .add("warningCounts", warningCounts)
        .add("systemEventCounts", systemEventCounts)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements StatusCounts {
    /**
     * Jackson fills this holder through the setters only, since field auto-detection is turned
     * off. The IsSet flags tell a missing count apart from an explicit 0, which the bare int could
     * not do.
     */
    @Nullable TreeNodeKey assetId;
    int alarmCounts;
    boolean alarmCountsIsSet;
    int warningCounts;
    boolean warningCountsIsSet;
    int systemEventCounts;
    boolean systemEventCountsIsSet;

    /**
     * A JSON null or an absent assetId both leave this field null, and fromJson then leaves the
     * builder bit unset.
     */
    @JsonProperty("assetId")
    public void setAssetId(TreeNodeKey assetId) {
      this.assetId = assetId;
    }

    @JsonProperty("alarmCounts")
    public void setAlarmCounts(int alarmCounts) {
      this.alarmCounts = alarmCounts;
      this.alarmCountsIsSet = true;
    }

    @JsonProperty("warningCounts")
    public void setWarningCounts(int warningCounts) {
      this.warningCounts = warningCounts;
      this.warningCountsIsSet = true;
    }

    @JsonProperty("systemEventCounts")
    public void setSystemEventCounts(int systemEventCounts) {
      this.systemEventCounts = systemEventCounts;
      this.systemEventCountsIsSet = true;
    }

    /**
     * The getters exist only to satisfy the interface and throw if called. Only fromJson reads
     * this holder, and it reads the fields directly.
     */
    @Override
    public TreeNodeKey getAssetId() { throw new UnsupportedOperationException(); }

    @Override
    public int getAlarmCounts() { throw new UnsupportedOperationException(); }

    @Override
    public int getWarningCounts() { throw new UnsupportedOperationException(); }

    @Override
    public int getSystemEventCounts() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableStatusCounts fromJson(Json json) {
    // Only the attributes present in the JSON are forwarded. Anything missing keeps its init bit
    // set, so build() throws IllegalStateException naming every absent property instead of
    // silently defaulting to 0.
    StatusCounts.Builder builder = new StatusCounts.Builder();
    if (json.assetId != null) {
      builder.assetId(json.assetId);
    }
    if (json.alarmCountsIsSet) {
      builder.alarmCounts(json.alarmCounts);
    }
    if (json.warningCountsIsSet) {
      builder.warningCounts(json.warningCounts);
    }
    if (json.systemEventCountsIsSet) {
      builder.systemEventCounts(json.systemEventCounts);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link StatusCounts} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable StatusCounts instance
   */
  public static ImmutableStatusCounts copyOf(StatusCounts instance) {
    if (instance instanceof ImmutableStatusCounts) {
      return (ImmutableStatusCounts) instance;
    }
    // Copying a foreign implementation requires every accessor to return a value. A null assetId
    // throws NullPointerException in from().
    return new StatusCounts.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableStatusCounts ImmutableStatusCounts}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Each required attribute owns one bit, and initBits starts at 0xf with all four missing. For
     * example, after only assetId and alarmCounts are set, initBits is 0xc and the message lists
     * warningCounts and systemEventCounts.
     */
    private static final long INIT_BIT_ASSET_ID = 0x1L;
    private static final long INIT_BIT_ALARM_COUNTS = 0x2L;
    private static final long INIT_BIT_WARNING_COUNTS = 0x4L;
    private static final long INIT_BIT_SYSTEM_EVENT_COUNTS = 0x8L;
    private long initBits = 0xfL;

    private @Nullable TreeNodeKey assetId;
    private int alarmCounts;
    private int warningCounts;
    private int systemEventCounts;

    /**
     * Creates a builder for {@link ImmutableStatusCounts ImmutableStatusCounts} instances.
     * Only usable through the {@code StatusCounts.Builder} subclass.
     * <pre>
     * new StatusCounts.Builder()
     *    .assetId(com.pritenix.ovr.tree.model.TreeNodeKey) // required {@link StatusCounts#getAssetId() assetId}
     *    .alarmCounts(int) // required {@link StatusCounts#getAlarmCounts() alarmCounts}
     *    .warningCounts(int) // required {@link StatusCounts#getWarningCounts() warningCounts}
     *    .systemEventCounts(int) // required {@link StatusCounts#getSystemEventCounts() systemEventCounts}
     *    .build();
     * </pre>
     */
    public Builder() {
      // This guard ensures every builder is a StatusCounts.Builder, which is what makes the
      // returned casts safe.
      if (!(this instanceof StatusCounts.Builder)) {
        throw new UnsupportedOperationException("Use: new StatusCounts.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code StatusCounts} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusCounts.Builder from(StatusCounts instance) {
      Objects.requireNonNull(instance, "instance");
      assetId(instance.getAssetId());
      alarmCounts(instance.getAlarmCounts());
      warningCounts(instance.getWarningCounts());
      systemEventCounts(instance.getSystemEventCounts());
      return (StatusCounts.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusCounts#getAssetId() assetId} attribute.
     * @param assetId The value for assetId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("assetId")
    @CanIgnoreReturnValue 
    public final StatusCounts.Builder assetId(TreeNodeKey assetId) {
      // A null assetId is rejected here, before the init bit is cleared, so a failed call leaves
      // the attribute still reported as missing.
      this.assetId = Objects.requireNonNull(assetId, "assetId");
      initBits &= ~INIT_BIT_ASSET_ID;
      return (StatusCounts.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusCounts#getAlarmCounts() alarmCounts} attribute.
     * @param alarmCounts The value for alarmCounts 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("alarmCounts")
    @CanIgnoreReturnValue 
    public final StatusCounts.Builder alarmCounts(int alarmCounts) {
      this.alarmCounts = alarmCounts;
      initBits &= ~INIT_BIT_ALARM_COUNTS;
      return (StatusCounts.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusCounts#getWarningCounts() warningCounts} attribute.
     * @param warningCounts The value for warningCounts 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("warningCounts")
    @CanIgnoreReturnValue 
    public final StatusCounts.Builder warningCounts(int warningCounts) {
      this.warningCounts = warningCounts;
      initBits &= ~INIT_BIT_WARNING_COUNTS;
      return (StatusCounts.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusCounts#getSystemEventCounts() systemEventCounts} attribute.
     * @param systemEventCounts The value for systemEventCounts 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("systemEventCounts")
    @CanIgnoreReturnValue 
    public final StatusCounts.Builder systemEventCounts(int systemEventCounts) {
      this.systemEventCounts = systemEventCounts;
      initBits &= ~INIT_BIT_SYSTEM_EVENT_COUNTS;
      return (StatusCounts.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableStatusCounts ImmutableStatusCounts}.
     * @return An immutable instance of StatusCounts
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStatusCounts build() {
      // Counts default to 0 in the fields, so only initBits can tell whether each value was
      // actually supplied.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableStatusCounts(
          assetId,
          alarmCounts,
          warningCounts,
          systemEventCounts);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_ASSET_ID) != 0) attributes.add("assetId");
      if ((initBits & INIT_BIT_ALARM_COUNTS) != 0) attributes.add("alarmCounts");
      if ((initBits & INIT_BIT_WARNING_COUNTS) != 0) attributes.add("warningCounts");
      if ((initBits & INIT_BIT_SYSTEM_EVENT_COUNTS) != 0) attributes.add("systemEventCounts");
      return "Cannot build StatusCounts, some of required attributes are not set " + attributes;
    }
  }
}
