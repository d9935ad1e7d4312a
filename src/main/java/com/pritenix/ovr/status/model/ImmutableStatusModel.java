package com.pritenix.ovr.status.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Longs;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link StatusModel}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new StatusModel.Builder()}.
 */
@SuppressWarnings("all")
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@CheckReturnValue
@Immutable
public final class ImmutableStatusModel extends StatusModel {
  private final TreeNodeKey id;
  private final long countOK;
  private final long countWarning;
  private final long countAlarm;
  private final long countSensorError;
  private final long countOff;

  private ImmutableStatusModel(
      TreeNodeKey id,
      long countOK,
      long countWarning,
      long countAlarm,
      long countSensorError,
      long countOff) {
    this.id = id;
    this.countOK = countOK;
    this.countWarning = countWarning;
    this.countAlarm = countAlarm;
    this.countSensorError = countSensorError;
    this.countOff = countOff;
  }

  /**
   * @return The value of the {@code id} attribute
   */
  @JsonProperty("id")
  @Override
  public TreeNodeKey getId() {
    return id;
  }

  /**
   * @return The value of the {@code countOK} attribute
   */
  @JsonProperty("count_good")
  @Override
  public long getCountOK() {
    return countOK;
  }

  /**
   * @return The value of the {@code countWarning} attribute
   */
  @JsonProperty("count_warning")
  @Override
  public long getCountWarning() {
    return countWarning;
  }

  /**
   * @return The value of the {@code countAlarm} attribute
   */
  @JsonProperty("count_alarm")
  @Override
  public long getCountAlarm() {
    return countAlarm;
  }

  /**
   * @return The value of the {@code countSensorError} attribute
   */
  @JsonProperty("countSensorError")
  @JsonIgnore
  @Override
  public long getCountSensorError() {
    return countSensorError;
  }

  /**
   * @return The value of the {@code countOff} attribute
   */
  @JsonProperty("countOff")
  @JsonIgnore
  @Override
  public long getCountOff() {
    return countOff;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusModel#getId() id} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusModel withId(TreeNodeKey value) {
    if (this.id == value) return this;
    TreeNodeKey newValue = Objects.requireNonNull(value, "id");
    return new ImmutableStatusModel(newValue, this.countOK, this.countWarning, this.countAlarm, this.countSensorError, this.countOff);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusModel#getCountOK() countOK} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for countOK
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusModel withCountOK(long value) {
    if (this.countOK == value) return this;
    return new ImmutableStatusModel(this.id, value, this.countWarning, this.countAlarm, this.countSensorError, this.countOff);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusModel#getCountWarning() countWarning} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for countWarning
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusModel withCountWarning(long value) {
    if (this.countWarning == value) return this;
    return new ImmutableStatusModel(this.id, this.countOK, value, this.countAlarm, this.countSensorError, this.countOff);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusModel#getCountAlarm() countAlarm} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for countAlarm
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusModel withCountAlarm(long value) {
    if (this.countAlarm == value) return this;
    return new ImmutableStatusModel(this.id, this.countOK, this.countWarning, value, this.countSensorError, this.countOff);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusModel#getCountSensorError() countSensorError} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for countSensorError
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusModel withCountSensorError(long value) {
    if (this.countSensorError == value) return this;
    return new ImmutableStatusModel(this.id, this.countOK, this.countWarning, this.countAlarm, value, this.countOff);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link StatusModel#getCountOff() countOff} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for countOff
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableStatusModel withCountOff(long value) {
    if (this.countOff == value) return this;
    return new ImmutableStatusModel(this.id, this.countOK, this.countWarning, this.countAlarm, this.countSensorError, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableStatusModel} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableStatusModel
        && equalTo((ImmutableStatusModel) another);
  }

  private boolean equalTo(ImmutableStatusModel another) {
    return id.equals(another.id)
        && countOK == another.countOK
        && countWarning == another.countWarning
        && countAlarm == another.countAlarm
        && countSensorError == another.countSensorError
        && countOff == another.countOff;
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code countOK}, {@code countWarning}, {@code countAlarm}, {@code countSensorError}, {@code countOff}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + id.hashCode();
    h += (h << 5) + Longs.hashCode(countOK);
    h += (h << 5) + Longs.hashCode(countWarning);
    h += (h << 5) + Longs.hashCode(countAlarm);
    h += (h << 5) + Longs.hashCode(countSensorError);
    h += (h << 5) + Longs.hashCode(countOff);
    return h;
  }

  /**
   * Prints the immutable value {@code StatusModel} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("StatusModel")
        .omitNullValues()
        .add("id", id)
        .add("countOK", countOK)
        .add("countWarning", countWarning)
        .add("countAlarm", countAlarm)
        .add("countSensorError", countSensorError)
        .add("countOff", countOff)
        .toString();
  }

  /**
   * JSON-bindable structure used to read a {@code StatusModel} from its JSON representation.
   */
  @Deprecated
  @SuppressWarnings("ImmutableEnumChecker")
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  static final class Json extends StatusModel {
    @Nullable TreeNodeKey id;
    @SuppressWarnings("unused")
    long countOK;
    @SuppressWarnings("unused")
    boolean countOKIsSet;
    @SuppressWarnings("unused")
    long countWarning;
    @SuppressWarnings("unused")
    boolean countWarningIsSet;
    @SuppressWarnings("unused")
    long countAlarm;
    @SuppressWarnings("unused")
    boolean countAlarmIsSet;
    @SuppressWarnings("unused")
    long countSensorError;
    @SuppressWarnings("unused")
    boolean countSensorErrorIsSet;
    @SuppressWarnings("unused")
    long countOff;
    @SuppressWarnings("unused")
    boolean countOffIsSet;
    @JsonProperty("id")
    public void setId(TreeNodeKey id) {
      this.id = id;
    }
    @JsonProperty("count_good")
    public void setCountOK(long countOK) {
      this.countOK = countOK;
      this.countOKIsSet = true;
    }
    @JsonProperty("count_warning")
    public void setCountWarning(long countWarning) {
      this.countWarning = countWarning;
      this.countWarningIsSet = true;
    }
    @JsonProperty("count_alarm")
    public void setCountAlarm(long countAlarm) {
      this.countAlarm = countAlarm;
      this.countAlarmIsSet = true;
    }
    @JsonProperty("countSensorError")
    @JsonIgnore
    public void setCountSensorError(long countSensorError) {
      this.countSensorError = countSensorError;
      this.countSensorErrorIsSet = true;
    }
    @JsonProperty("countOff")
    @JsonIgnore
    public void setCountOff(long countOff) {
      this.countOff = countOff;
      this.countOffIsSet = true;
    }
    @Override
    public TreeNodeKey getId() { throw new UnsupportedOperationException(); }
    @Override
    public long getCountOK() { throw new UnsupportedOperationException(); }
    @Override
    public long getCountWarning() { throw new UnsupportedOperationException(); }
    @Override
    public long getCountAlarm() { throw new UnsupportedOperationException(); }
    @Override
    public long getCountSensorError() { throw new UnsupportedOperationException(); }
    @Override
    public long getCountOff() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated This method is only for the {@code Jackson} parser.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableStatusModel fromJson(Json json) {
    StatusModel.Builder builder = new StatusModel.Builder();
    if (json.id != null) {
      builder.id(json.id);
    }
    if (json.countOKIsSet) {
      builder.countOK(json.countOK);
    }
    if (json.countWarningIsSet) {
      builder.countWarning(json.countWarning);
    }
    if (json.countAlarmIsSet) {
      builder.countAlarm(json.countAlarm);
    }
    if (json.countSensorErrorIsSet) {
      builder.countSensorError(json.countSensorError);
    }
    if (json.countOffIsSet) {
      builder.countOff(json.countOff);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link StatusModel} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable StatusModel instance
   */
  public static ImmutableStatusModel copyOf(StatusModel instance) {
    if (instance instanceof ImmutableStatusModel) {
      return (ImmutableStatusModel) instance;
    }
    return new StatusModel.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link StatusModel StatusModel}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_COUNT_O_K = 0x2L;
    private static final long INIT_BIT_COUNT_WARNING = 0x4L;
    private static final long INIT_BIT_COUNT_ALARM = 0x8L;
    private static final long INIT_BIT_COUNT_SENSOR_ERROR = 0x10L;
    private static final long INIT_BIT_COUNT_OFF = 0x20L;
    private long initBits = 0x3fL;

    private @Nullable TreeNodeKey id;
    private long countOK;
    private long countWarning;
    private long countAlarm;
    private long countSensorError;
    private long countOff;

    /**
     * Creates a builder for {@link StatusModel StatusModel} instances.
     * <pre>
     * new StatusModel.Builder()
     *    .id(com.pritenix.ovr.tree.model.TreeNodeKey) // required {@link StatusModel#getId() id}
     *    .countOK(long) // required {@link StatusModel#getCountOK() countOK}
     *    .countWarning(long) // required {@link StatusModel#getCountWarning() countWarning}
     *    .countAlarm(long) // required {@link StatusModel#getCountAlarm() countAlarm}
     *    .countSensorError(long) // required {@link StatusModel#getCountSensorError() countSensorError}
     *    .countOff(long) // required {@link StatusModel#getCountOff() countOff}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof StatusModel.Builder)) {
        throw new UnsupportedOperationException("Use: new StatusModel.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code StatusModel} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusModel.Builder from(StatusModel instance) {
      Objects.requireNonNull(instance, "instance");
      id(instance.getId());
      countOK(instance.getCountOK());
      countWarning(instance.getCountWarning());
      countAlarm(instance.getCountAlarm());
      countSensorError(instance.getCountSensorError());
      countOff(instance.getCountOff());
      return (StatusModel.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusModel#getId() id} attribute.
     * @param id The value for id 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusModel.Builder id(TreeNodeKey id) {
      this.id = Objects.requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return (StatusModel.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusModel#getCountOK() countOK} attribute.
     * @param countOK The value for countOK 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusModel.Builder countOK(long countOK) {
      this.countOK = countOK;
      initBits &= ~INIT_BIT_COUNT_O_K;
      return (StatusModel.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusModel#getCountWarning() countWarning} attribute.
     * @param countWarning The value for countWarning 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusModel.Builder countWarning(long countWarning) {
      this.countWarning = countWarning;
      initBits &= ~INIT_BIT_COUNT_WARNING;
      return (StatusModel.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusModel#getCountAlarm() countAlarm} attribute.
     * @param countAlarm The value for countAlarm 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusModel.Builder countAlarm(long countAlarm) {
      this.countAlarm = countAlarm;
      initBits &= ~INIT_BIT_COUNT_ALARM;
      return (StatusModel.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusModel#getCountSensorError() countSensorError} attribute.
     * @param countSensorError The value for countSensorError 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusModel.Builder countSensorError(long countSensorError) {
      this.countSensorError = countSensorError;
      initBits &= ~INIT_BIT_COUNT_SENSOR_ERROR;
      return (StatusModel.Builder) this;
    }

    /**
     * Initializes the value for the {@link StatusModel#getCountOff() countOff} attribute.
     * @param countOff The value for countOff 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final StatusModel.Builder countOff(long countOff) {
      this.countOff = countOff;
      initBits &= ~INIT_BIT_COUNT_OFF;
      return (StatusModel.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableStatusModel ImmutableStatusModel}.
     * @return An immutable instance of StatusModel
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableStatusModel build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableStatusModel(id, countOK, countWarning, countAlarm, countSensorError, countOff);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_COUNT_O_K) != 0) attributes.add("countOK");
      if ((initBits & INIT_BIT_COUNT_WARNING) != 0) attributes.add("countWarning");
      if ((initBits & INIT_BIT_COUNT_ALARM) != 0) attributes.add("countAlarm");
      if ((initBits & INIT_BIT_COUNT_SENSOR_ERROR) != 0) attributes.add("countSensorError");
      if ((initBits & INIT_BIT_COUNT_OFF) != 0) attributes.add("countOff");
      return "Cannot build StatusModel, some of required attributes are not set " + attributes;
    }
  }
}
