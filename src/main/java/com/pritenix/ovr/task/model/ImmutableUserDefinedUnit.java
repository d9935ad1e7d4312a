package com.pritenix.ovr.task.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@CheckReturnValue
@Immutable
public final class ImmutableUserDefinedUnit extends UserDefinedUnit {
  private final TaskResultKey id;
  private final QuantityUnitAndPrecision unitAndPrecision;

  private ImmutableUserDefinedUnit(
      TaskResultKey id,
      QuantityUnitAndPrecision unitAndPrecision) {
    this.id = id;
    this.unitAndPrecision = unitAndPrecision;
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
   * @return The value of the {@code unitAndPrecision} attribute
   */
  @JsonProperty("unitAndPrecision")
  @Override
  public QuantityUnitAndPrecision getUnitAndPrecision() {
    return unitAndPrecision;
  }

  /**
   * Copy the current immutable object with a value for the {@link UserDefinedUnit#getId() id} attribute.
   * A shallow reference equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * <p><em>Note:</em> Attribute values from different instances of the same type are also checked for being the same.
   * <p>
   * @param value A new value for id (can be the same, but not {@code null})
   * @return Either a modified copy or the same instance
   */
  public final ImmutableUserDefinedUnit withId(TaskResultKey value) {
    if (this.id == value) return this;
    TaskResultKey newValue = Objects.requireNonNull(value, "id");
    return new ImmutableUserDefinedUnit(newValue, this.unitAndPrecision);
  }

  /**
   * Copy the current immutable object with a value for the {@link UserDefinedUnit#getUnitAndPrecision() unitAndPrecision} attribute.
   * A shallow reference equality check is used on attribute value to prevent copying of the same value by returning {@code this}.
   * <p><em>Note:</em> Attribute values from different instances of the same type are also checked for being the same.
   * <p>
   * @param value A new value for unitAndPrecision (can be the same, but not {@code null})
   * @return Either a modified copy or the same instance
   */
  public final ImmutableUserDefinedUnit withUnitAndPrecision(QuantityUnitAndPrecision value) {
    if (this.unitAndPrecision == value) return this;
    QuantityUnitAndPrecision newValue = Objects.requireNonNull(value, "unitAndPrecision");
    return new ImmutableUserDefinedUnit(this.id, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableUserDefinedUnit} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableUserDefinedUnit
        && equalTo((ImmutableUserDefinedUnit) another);
  }

  private boolean equalTo(ImmutableUserDefinedUnit another) {
    return id.equals(another.id)
        && unitAndPrecision.equals(another.unitAndPrecision);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code unitAndPrecision}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + id.hashCode();
    h += (h << 5) + unitAndPrecision.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code UserDefinedUnit} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "UserDefinedUnit{"
        + "id=" + id
        + ", unitAndPrecision=" + unitAndPrecision
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends UserDefinedUnit {
    @Nullable
    TaskResultKey id;
    @Nullable
    QuantityUnitAndPrecision unitAndPrecision;
    @JsonProperty("id")
    public void setId(TaskResultKey id) {
      this.id = id;
    }
    @JsonProperty("unitAndPrecision")
    public void setUnitAndPrecision(QuantityUnitAndPrecision unitAndPrecision) {
      this.unitAndPrecision = unitAndPrecision;
    }
    @Override
    public TaskResultKey getId() { throw new UnsupportedOperationException(); }
    @Override
    public QuantityUnitAndPrecision getUnitAndPrecision() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableUserDefinedUnit fromJson(Json json) {
    UserDefinedUnit.Builder builder = new UserDefinedUnit.Builder();
    if (json.id != null) {
      builder.id(json.id);
    }
    if (json.unitAndPrecision != null) {
      builder.unitAndPrecision(json.unitAndPrecision);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link UserDefinedUnit} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable UserDefinedUnit instance
   */
  public static ImmutableUserDefinedUnit copyOf(UserDefinedUnit instance) {
    if (instance instanceof ImmutableUserDefinedUnit) {
      return (ImmutableUserDefinedUnit) instance;
    }
    return new UserDefinedUnit.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link UserDefinedUnit UserDefinedUnit}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe</em> and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.
   */
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_UNIT_AND_PRECISION = 0x2L;
    private long initBits = 0x3L;

    private @Nullable TaskResultKey id;
    private @Nullable QuantityUnitAndPrecision unitAndPrecision;

    /**
     * Creates a builder for {@link UserDefinedUnit UserDefinedUnit} instances.
     * <pre>
     * new UserDefinedUnit.Builder()
     *    .id(com.pritenix.ovr.task.model.TaskResultKey) // required {@link UserDefinedUnit#getId() id}
     *    .unitAndPrecision(com.pritenix.ovr.task.model.QuantityUnitAndPrecision) // required {@link UserDefinedUnit#getUnitAndPrecision() unitAndPrecision}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof UserDefinedUnit.Builder)) {
        throw new UnsupportedOperationException("Use: new UserDefinedUnit.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code UserDefinedUnit} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final UserDefinedUnit.Builder from(UserDefinedUnit instance) {
      Objects.requireNonNull(instance, "instance");
      id(instance.getId());
      unitAndPrecision(instance.getUnitAndPrecision());
      return (UserDefinedUnit.Builder) this;
    }

    /**
     * Initializes the value for the {@link UserDefinedUnit#getId() id} attribute.
     * @param id The value for id 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("id")
    @CanIgnoreReturnValue 
    public final UserDefinedUnit.Builder id(TaskResultKey id) {
      this.id = Objects.requireNonNull(id, "id");
      initBits &= ~INIT_BIT_ID;
      return (UserDefinedUnit.Builder) this;
    }

    /**
     * Initializes the value for the {@link UserDefinedUnit#getUnitAndPrecision() unitAndPrecision} attribute.
     * @param unitAndPrecision The value for unitAndPrecision 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("unitAndPrecision")
    @CanIgnoreReturnValue 
    public final UserDefinedUnit.Builder unitAndPrecision(QuantityUnitAndPrecision unitAndPrecision) {
      this.unitAndPrecision = Objects.requireNonNull(unitAndPrecision, "unitAndPrecision");
      initBits &= ~INIT_BIT_UNIT_AND_PRECISION;
      return (UserDefinedUnit.Builder) this;
    }

    /**
     * Builds a new {@link UserDefinedUnit UserDefinedUnit}.
     * @return An immutable instance of UserDefinedUnit
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableUserDefinedUnit build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableUserDefinedUnit(id, unitAndPrecision);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_UNIT_AND_PRECISION) != 0) attributes.add("unitAndPrecision");
      return "Cannot build UserDefinedUnit, some of required attributes are not set " + attributes;
    }
  }
}
