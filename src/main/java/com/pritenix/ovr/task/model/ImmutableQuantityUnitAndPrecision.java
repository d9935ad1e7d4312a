package com.pritenix.ovr.task.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * {@code QuantityUnitAndPrecision} 測定タスクの実行測定単位精度
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressWarnings({"QualifierName"})
public final class ImmutableQuantityUnitAndPrecision implements QuantityUnitAndPrecision {
  private final String unit;
  private final int precision;

  private ImmutableQuantityUnitAndPrecision(String unit, int precision) {
    // Only this constructor null-checks unit; the copy constructor relies on its callers to have
    // checked already.
    this.unit = Objects.requireNonNull(unit, "unit");
    this.precision = precision;
  }

  // The original parameter is unused and only makes this signature distinct from the checking
  // constructor.
  private ImmutableQuantityUnitAndPrecision(
      ImmutableQuantityUnitAndPrecision original,
      String unit,
      int precision) {
    this.unit = unit;
    this.precision = precision;
  }

  /**
   * 測定単位
   * @return 測定単位
   */
  @Override
  @JsonProperty("unit")
  public String getUnit() {
    return unit;
  }

  /**
   * 測定精度
   * @return 測定精度
   */
  @Override
  @JsonProperty("precision")
  public int getPrecision() {
    return precision;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QuantityUnitAndPrecision#getUnit() unit} attribute.
   * A value strict equality check is used to determine whether to return {@code this} or a new copy.
   * @param value A new value for unit
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableQuantityUnitAndPrecision withUnit(String value) {
    // A null value throws a NullPointerException from equals before requireNonNull is reached.
    if (this.unit.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "unit");
    return new ImmutableQuantityUnitAndPrecision(this, newValue, this.precision);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link QuantityUnitAndPrecision#getPrecision() precision} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for precision
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableQuantityUnitAndPrecision withPrecision(int value) {
    if (this.precision == value) return this;
    return new ImmutableQuantityUnitAndPrecision(this, this.unit, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableQuantityUnitAndPrecision} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableQuantityUnitAndPrecision
        && equalTo((ImmutableQuantityUnitAndPrecision) another);
  }

  private boolean equalTo(ImmutableQuantityUnitAndPrecision another) {
    return unit.equals(another.unit)
        && precision == another.precision;
  }

  /**
   * Computes a hash code from attributes: {@code unit}, {@code precision}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + unit.hashCode();
    // An int precision is added directly as its own hash.
    h += (h << 5) + precision;
    return h;
  }

  /**
   * Prints the immutable value {@code QuantityUnitAndPrecision} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("QuantityUnitAndPrecision")
        .omitNullValues()
        .add("unit", unit)
        .add("precision", precision)
        .toString();
  }

  /**
   * Creates a new immutable {@link QuantityUnitAndPrecision QuantityUnitAndPrecision} instance.
   * @param unit 測定単位
   * @param precision 測定精度
   * @return An immutable QuantityUnitAndPrecision instance
   */
  public static ImmutableQuantityUnitAndPrecision of(String unit, int precision) {
    return new ImmutableQuantityUnitAndPrecision(unit, precision);
  }

  /**
   * Creates an immutable copy of a {@link QuantityUnitAndPrecision} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable QuantityUnitAndPrecision instance
   */
  public static ImmutableQuantityUnitAndPrecision copyOf(QuantityUnitAndPrecision instance) {
    if (instance instanceof ImmutableQuantityUnitAndPrecision) {
      return (ImmutableQuantityUnitAndPrecision) instance;
    }
    // Non-immutable implementations are copied through their accessors, so a null unit is rejected
    // by of.
    return of(instance.getUnit(), instance.getPrecision());
  }

  /** @see #fromJson(Json) */
  @SuppressWarnings("Immutable")
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @JsonDeserialize
  @Deprecated
  static final class Json implements QuantityUnitAndPrecision {
    /**
     * Mutable holder that Jackson fills through setters and that is then converted by fromJson;
     * its getters are not usable.
     */
    @Nullable String unit;
    int precision;
    /**
     * Records whether precision arrived in the JSON, but fromJson does not read it, so a missing
     * precision becomes 0.
     */
    boolean precisionIsSet;

    Json() {
    }

    @JsonProperty("unit")
    public void setUnit(String unit) {
      this.unit = unit;
    }

    @JsonProperty("precision")
    public void setPrecision(int precision) {
      this.precision = precision;
      precisionIsSet = true;
    }

    @Override
    public String getUnit() { throw new UnsupportedOperationException(); }

    @Override
    public int getPrecision() { throw new UnsupportedOperationException(); }
  }

  /**
   * A static factory used by Jackson to create instances of {@link ImmutableQuantityUnitAndPrecision ImmutableQuantityUnitAndPrecision} from Json.
   * @param json A JSON value representation
   */
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  @Deprecated
  static ImmutableQuantityUnitAndPrecision fromJson(Json json) {
    // A missing "unit" leaves the field null, and of then throws a NullPointerException with the
    // message "unit".
    ImmutableQuantityUnitAndPrecision instance = of(json.unit, json.precision);
    return instance;
  }
}
