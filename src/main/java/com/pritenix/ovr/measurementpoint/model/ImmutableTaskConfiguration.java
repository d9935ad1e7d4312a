package com.pritenix.ovr.measurementpoint.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for TaskConfiguration. Every field is final and set once in the private constructor,
 * so instances are shared freely. Changes go through the with* copy methods or a Builder.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableTaskConfiguration
    implements TaskConfiguration {
  private final TaskResultKey id;
  private final String name;
  private final String unit;
  private final int precision;
  /**
   * Null means no subtype. Only the optional getter and the equality, hash and string methods read
   * it, so a null never escapes as a plain String.
   */
  private final @Nullable String subtype;
  private final boolean needsRecalculation;

  /**
   * Performs no null checks itself. Callers must pass non-null id, name and unit: the Builder
   * checks them in its setters, and the with* methods check their new value.
   */
  private ImmutableTaskConfiguration(
      TaskResultKey id,
      String name,
      String unit,
      int precision,
      @Nullable String subtype,
      boolean needsRecalculation) {
    this.id = id;
    this.name = name;
    this.unit = unit;
    this.precision = precision;
    this.subtype = subtype;
    this.needsRecalculation = needsRecalculation;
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
   * @return The value of the {@code name} attribute
   */
  @JsonProperty("name")
  @Override
  public String getName() {
    return name;
  }

  /**
   * @return The value of the {@code unit} attribute
   */
  @JsonProperty("unit")
  @Override
  public String getUnit() {
    return unit;
  }

  /**
   * @return The value of the {@code precision} attribute
   */
  @JsonProperty("precision")
  @Override
  public int getPrecision() {
    return precision;
  }

  /**
   * @return The value of the {@code subtype} attribute
   */
  @JsonProperty("subtype")
  @Override
  public Optional<String> getSubtype() {
    return Optional.ofNullable(subtype);
  }

  /**
   * @return The value of the {@code needsRecalculation} attribute
   */
  @JsonProperty("needsRecalculation")
  @Override
  public boolean getNeedsRecalculation() {
    return needsRecalculation;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TaskConfiguration#getId() id} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTaskConfiguration withId(TaskResultKey value) {
    // Uses reference identity, not equals, so an equal but distinct key still yields a new copy. A
    // null argument is not equal to the non-null field, so it reaches requireNonNull and throws.
    if (this.id == value) return this;
    TaskResultKey newValue = Objects.requireNonNull(value, "id");
    return new ImmutableTaskConfiguration(
        newValue,
        this.name,
        this.unit,
        this.precision,
        this.subtype,
        this.needsRecalculation);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TaskConfiguration#getName() name} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTaskConfiguration withName(String value) {
    // Checks equality before null. name.equals(null) is false, so a null argument still falls
    // through to requireNonNull and throws NullPointerException.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableTaskConfiguration(this.id, newValue, this.unit, this.precision, this.subtype, this.needsRecalculation);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TaskConfiguration#getUnit() unit} attribute.
   * An equals check used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for unit
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTaskConfiguration withUnit(String value) {
    if (this.unit.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "unit");
    return new ImmutableTaskConfiguration(this.id, this.name, newValue, this.precision, this.subtype, this.needsRecalculation);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TaskConfiguration#getPrecision() precision} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for precision
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTaskConfiguration withPrecision(int value) {
    if (this.precision == value) return this;
    return new ImmutableTaskConfiguration(this.id, this.name, this.unit, value, this.subtype, this.needsRecalculation);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link TaskConfiguration#getSubtype() subtype} attribute.
   * An equals check on the unboxed optional value is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for subtype
   * @return A modified copy of {@code this} object
   */
  public final ImmutableTaskConfiguration withSubtype(String value) {
    // The String overload only sets a present subtype, so null is rejected here. To clear the
    // subtype, pass Optional.empty() to the other overload.
    @Nullable String newValue = Objects.requireNonNull(value, "subtype");
    if (Objects.equals(this.subtype, newValue)) return this;
    return new ImmutableTaskConfiguration(this.id, this.name, this.unit, this.precision, newValue, this.needsRecalculation);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link TaskConfiguration#getSubtype() subtype} attribute.
   * An equals check on the unboxed value is used to prevent copying of the same value by returning {@code this}.
   * @param optional A value for subtype
   * @return A modified copy of {@code this} object
   */
  public final ImmutableTaskConfiguration withSubtype(Optional<String> optional) {
    // An empty Optional clears the subtype. If the subtype is already absent, this is returned
    // unchanged.
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.subtype, value)) return this;
    return new ImmutableTaskConfiguration(this.id, this.name, this.unit, this.precision, value, this.needsRecalculation);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TaskConfiguration#getNeedsRecalculation() needsRecalculation} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for needsRecalculation
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTaskConfiguration withNeedsRecalculation(boolean value) {
    if (this.needsRecalculation == value) return this;
    return new ImmutableTaskConfiguration(this.id, this.name, this.unit, this.precision, this.subtype, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTaskConfiguration} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTaskConfiguration
        && equalTo((ImmutableTaskConfiguration) another);
  }

  /**
   * Compares every attribute, matching hashCode. Subtype goes through Objects.equals because it is
   * the only field that may be null.
   */
  private boolean equalTo(ImmutableTaskConfiguration another) {
    return id.equals(another.id)
        && name.equals(another.name)
        && unit.equals(another.unit)
        && precision == another.precision
        && Objects.equals(subtype, another.subtype)
        && needsRecalculation == another.needsRecalculation;
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code name}, {@code unit}, {@code precision}, {@code subtype}, {@code needsRecalculation}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Uses a djb2-style fold starting from 5381: each step computes h = h * 33 + attribute hash.
    // For example, after id the value is 5381 * 33 + id.hashCode(). Overflow wraps silently, which
    // is fine for a hash. Keep it in step with equalTo if attributes change.
    int h = 5381;
    h += (h << 5) + id.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + unit.hashCode();
    h += (h << 5) + precision;
    h += (h << 5) + Objects.hashCode(subtype);
    h += (h << 5) + Booleans.hashCode(needsRecalculation);
    return h;
  }

  /**
   * Prints the immutable value {@code TaskConfiguration} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues drops subtype from the output when it is absent, rather than printing it as
    // null.
    return MoreObjects.toStringHelper("TaskConfiguration")
        .omitNullValues()
        .add("id", id)
        .add("name", name)
        .add("unit", unit)
        .add("precision", precision)
        .add("subtype", subtype)
        .add("needsRecalculation", needsRecalculation)
        .toString();
  }

  /**
   * Mutable holder that Jackson fills through the setters before fromJson converts it. Its getters
   * throw because it is only a staging object and must never be used as a TaskConfiguration.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements TaskConfiguration {
    @Nullable TaskResultKey id;
    @Nullable String name;
    @Nullable String unit;
    int precision;
    /**
     * Primitive fields cannot show absence with null, so these flags record whether the JSON
     * actually carried precision or needsRecalculation. Without them, a missing field would
     * silently become 0 or false.
     */
    boolean precisionIsSet;
    /**
     * Starts as empty so an omitted subtype stays absent. It can become null only if Jackson
     * passes null to the setter, which fromJson guards against.
     */
    @Nullable Optional<String> subtype = Optional.empty();
    boolean needsRecalculation;
    boolean needsRecalculationIsSet;
    @JsonProperty("id")
    public void setId(TaskResultKey id) {
      this.id = id;
    }
    @JsonProperty("name")
    public void setName(String name) {
      this.name = name;
    }
    @JsonProperty("unit")
    public void setUnit(String unit) {
      this.unit = unit;
    }
    @JsonProperty("precision")
    public void setPrecision(int precision) {
      this.precision = precision;
      this.precisionIsSet = true;
    }
    @JsonProperty("subtype")
    public void setSubtype(Optional<String> subtype) {
      this.subtype = subtype;
    }
    @JsonProperty("needsRecalculation")
    public void setNeedsRecalculation(boolean needsRecalculation) {
      this.needsRecalculation = needsRecalculation;
      this.needsRecalculationIsSet = true;
    }
    @Override
    public TaskResultKey getId() { throw new UnsupportedOperationException(); }
    @Override
    public String getName() { throw new UnsupportedOperationException(); }
    @Override
    public String getUnit() { throw new UnsupportedOperationException(); }
    @Override
    public int getPrecision() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> getSubtype() { throw new UnsupportedOperationException(); }
    @Override
    public boolean getNeedsRecalculation() { throw new UnsupportedOperationException(); }
  }

  /**
   * Delegating creator: Jackson first binds the whole document to Json, then this copies only the
   * fields that were present into a Builder. Missing required fields therefore fail in build()
   * with IllegalStateException, which names them.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableTaskConfiguration fromJson(Json json) {
    TaskConfiguration.Builder builder = new TaskConfiguration.Builder();
    if (json.id != null) {
      builder.id(json.id);
    }
    if (json.name != null) {
      builder.name(json.name);
    }
    if (json.unit != null) {
      builder.unit(json.unit);
    }
    if (json.precisionIsSet) {
      builder.precision(json.precision);
    }
    if (json.subtype != null) {
      builder.subtype(json.subtype);
    }
    if (json.needsRecalculationIsSet) {
      builder.needsRecalculation(json.needsRecalculation);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link TaskConfiguration} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TaskConfiguration instance
   */
  public static ImmutableTaskConfiguration copyOf(TaskConfiguration instance) {
    // Returns an existing immutable instance without copying, since it cannot change. Any other
    // implementation is read through its getters, and a null or missing required value fails in
    // the Builder.
    if (instance instanceof ImmutableTaskConfiguration) {
      return (ImmutableTaskConfiguration) instance;
    }
    return new TaskConfiguration.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link TaskConfiguration TaskConfiguration}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Each required attribute owns one bit, and a setter clears its bit. Subtype has no bit
     * because it is optional. 0x1f sets all five bits, so a fresh builder counts every required
     * attribute as unset.
     */
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_UNIT = 0x4L;
    private static final long INIT_BIT_PRECISION = 0x8L;
    private static final long INIT_BIT_NEEDS_RECALCULATION = 0x10L;
    private long initBits = 0x1f;

    private @Nullable TaskResultKey id;
    private @Nullable String name;
    private @Nullable String unit;
    private int precision;
    private @Nullable String subtype;
    private boolean needsRecalculation;

    public Builder() {
      // Blocks direct subclassing. Only TaskConfiguration.Builder may construct, which also makes
      // the casts to it in every setter safe.
      if (!(this instanceof TaskConfiguration.Builder)) throw new UnsupportedOperationException("Use: new TaskConfiguration.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code TaskConfiguration} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final TaskConfiguration.Builder from(TaskConfiguration instance) {
      Objects.requireNonNull(instance, "instance");
      id(instance.getId());
      name(instance.getName());
      unit(instance.getUnit());
      precision(instance.getPrecision());
      // An absent subtype on the source leaves any subtype already in this builder unchanged
      // instead of clearing it.
      Optional<String> subtypeOptional = instance.getSubtype();
      if (subtypeOptional.isPresent()) {
        subtype(subtypeOptional);
      }
      needsRecalculation(instance.getNeedsRecalculation());
      return (TaskConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link TaskConfiguration#getId() id} attribute.
     * @param id The value for id 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("id")
    @CanIgnoreReturnValue 
    public final TaskConfiguration.Builder id(TaskResultKey id) {
      this.id = Objects.requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return (TaskConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link TaskConfiguration#getName() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("name")
    @CanIgnoreReturnValue 
    public final TaskConfiguration.Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return (TaskConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link TaskConfiguration#getUnit() unit} attribute.
     * @param unit The value for unit 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("unit")
    @CanIgnoreReturnValue 
    public final TaskConfiguration.Builder unit(String unit) {
      this.unit = Objects.requireNonNull(unit, "unit");
      initBits &= ~INIT_BIT_UNIT;
      return (TaskConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link TaskConfiguration#getPrecision() precision} attribute.
     * @param precision The value for precision 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("precision")
    @CanIgnoreReturnValue 
    public final TaskConfiguration.Builder precision(int precision) {
      this.precision = precision;
      initBits &= ~INIT_BIT_PRECISION;
      return (TaskConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link TaskConfiguration#getSubtype() subtype} to subtype.
     * @param subtype The value for subtype
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final TaskConfiguration.Builder subtype(String subtype) {
      // Setting a subtype clears no init bit, because build() never requires it.
      this.subtype = Objects.requireNonNull(subtype, "subtype");
      return (TaskConfiguration.Builder) this;
    }

    /**
     * Initializes the optional value {@link TaskConfiguration#getSubtype() subtype} to subtype.
     * @param subtype The value for subtype
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("subtype")
    @CanIgnoreReturnValue 
    public final TaskConfiguration.Builder subtype(Optional<String> subtype) {
      this.subtype = subtype.orElse(null);
      return (TaskConfiguration.Builder) this;
    }

    /**
     * Initializes the value for the {@link TaskConfiguration#getNeedsRecalculation() needsRecalculation} attribute.
     * @param needsRecalculation The value for needsRecalculation 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("needsRecalculation")
    @CanIgnoreReturnValue 
    public final TaskConfiguration.Builder needsRecalculation(boolean needsRecalculation) {
      this.needsRecalculation = needsRecalculation;
      initBits &= ~INIT_BIT_NEEDS_RECALCULATION;
      return (TaskConfiguration.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableTaskConfiguration ImmutableTaskConfiguration}.
     * @return An immutable instance of TaskConfiguration
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableTaskConfiguration build() {
      // Any bit still set means a required setter was never called. Setting the same attribute
      // again just overwrites its value and keeps its bit clear.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableTaskConfiguration(id, name, unit, precision, subtype, needsRecalculation);
    }

    /**
     * Lists only the attributes whose bits are still set, in a fixed order. Example: initBits 0x12
     * gives [name, needsRecalculation].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_UNIT) != 0) attributes.add("unit");
      if ((initBits & INIT_BIT_PRECISION) != 0) attributes.add("precision");
      if ((initBits & INIT_BIT_NEEDS_RECALCULATION) != 0) attributes.add("needsRecalculation");
      return "Cannot build TaskConfiguration, some of required attributes are not set " + attributes;
    }
  }
}
