package com.pritenix.ovr.configuration.model;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Sensor}.
 * <p>Use the builder to create immutable instances:
 * {@code new Sensor.Builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableSensor implements Sensor {
  private final long id;
  private final String name;
  private final String type;
  private final String quantity;
  private final @javax.annotation.Nullable String userDefUnit;
  private final @javax.annotation.Nullable Integer userDefPrecision;

  private ImmutableSensor(
      long id,
      String name,
      String type,
      String quantity,
      @javax.annotation.Nullable String userDefUnit,
      @javax.annotation.Nullable Integer userDefPrecision) {
    this.id = id;
    this.name = name;
    this.type = type;
    this.quantity = quantity;
    this.userDefUnit = userDefUnit;
    this.userDefPrecision = userDefPrecision;
  }

  /**
   * @return The value of the {@code id} attribute
   */
  @Override
  public long getId() {
    return id;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @Override
  public String getType() {
    return type;
  }

  /**
   * @return The value of the {@code quantity} attribute
   */
  @Override
  public String getQuantity() {
    return quantity;
  }

  /**
   * @return The value of the {@code userDefUnit} attribute
   */
  @Override
  public Optional<String> getUserDefUnit() {
    return Optional.ofNullable(userDefUnit);
  }

  /**
   * @return The value of the {@code userDefPrecision} attribute
   */
  @Override
  public Optional<Integer> getUserDefPrecision() {
    return Optional.ofNullable(userDefPrecision);
  }

  /**
   * Copy current immutable object by setting a value for the {@link Sensor#getId() id} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for id
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSensor withId(long value) {
    // id is a primitive long, so plain == is the value comparison and no null check applies.
    if (this.id == value) return this;
    return new ImmutableSensor(value, this.name, this.type, this.quantity, this.userDefUnit, this.userDefPrecision);
  }

  /**
   * Copy current immutable object by setting a value for the {@link Sensor#getName() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSensor withName(String value) {
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableSensor(this.id, newValue, this.type, this.quantity, this.userDefUnit, this.userDefPrecision);
  }

  /**
   * Copy current immutable object by setting a value for the {@link Sensor#getType() type} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSensor withType(String value) {
    if (this.type.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "type");
    return new ImmutableSensor(this.id, this.name, newValue, this.quantity, this.userDefUnit, this.userDefPrecision);
  }

  /**
   * Copy current immutable object by setting a value for the {@link Sensor#getQuantity() quantity} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for quantity
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableSensor withQuantity(String value) {
    if (this.quantity.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "quantity");
    return new ImmutableSensor(this.id, this.name, this.type, newValue, this.userDefUnit, this.userDefPrecision);
  }

  /**
   * Copy current immutable object by setting an optional value for the {@link Sensor#getUserDefUnit() userDefUnit} attribute.
   * A value equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param value The value for userDefUnit
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSensor withUserDefUnit(String value) {
    // The null check comes before the comparison, so null is rejected even when the current
    // userDefUnit is already absent; clearing the unit takes the Optional overload.
    String newValue = Objects.requireNonNull(value, "userDefUnit");
    if (Objects.equals(this.userDefUnit, newValue)) return this;
    return new ImmutableSensor(this.id, this.name, this.type, this.quantity, newValue, this.userDefPrecision);
  }

  /**
   * Copy current immutable object by setting an optional value for the {@link Sensor#getUserDefUnit() userDefUnit} attribute.
   * A value equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for userDefUnit
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSensor withUserDefUnit(Optional<String> optional) {
    // An empty Optional clears the unit, turning it to null and making the getter return
    // Optional.empty().
    String value = optional.orElse(null);
    if (Objects.equals(this.userDefUnit, value)) return this;
    return new ImmutableSensor(this.id, this.name, this.type, this.quantity, value, this.userDefPrecision);
  }

  /**
   * Copy current immutable object by setting an optional value for the {@link Sensor#getUserDefPrecision() userDefPrecision} attribute.
   * @param value The value for userDefPrecision
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSensor withUserDefPrecision(int value) {
    // Autoboxing lets the nullable field be compared with Objects.equals; any int, including 0,
    // counts as present.
    Integer newValue = value;
    if (Objects.equals(this.userDefPrecision, newValue)) return this;
    return new ImmutableSensor(this.id, this.name, this.type, this.quantity, this.userDefUnit, newValue);
  }

  /**
   * Copy current immutable object by setting an optional value for the {@link Sensor#getUserDefPrecision() userDefPrecision} attribute.
   * A value equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for userDefPrecision
   * @return A modified copy of {@code this} object
   */
  public final ImmutableSensor withUserDefPrecision(Optional<Integer> optional) {
    // An empty Optional clears the precision.
    Integer value = optional.orElse(null);
    if (Objects.equals(this.userDefPrecision, value)) return this;
    return new ImmutableSensor(this.id, this.name, this.type, this.quantity, this.userDefUnit, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableSensor} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@javax.annotation.Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableSensor
        && equalTo((ImmutableSensor) another);
  }

  private boolean equalTo(ImmutableSensor another) {
    return id == another.id
        && name.equals(another.name)
        && type.equals(another.type)
        && quantity.equals(another.quantity)
        && Objects.equals(userDefUnit, another.userDefUnit)
        && Objects.equals(userDefPrecision, another.userDefPrecision);
  }

  /**
   * Computes a hash code from attributes: {@code id}, {@code name}, {@code type}, {@code quantity}, {@code userDefUnit}, {@code userDefPrecision}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    // Long.hashCode folds the two 32-bit halves of id together; the rest follows h = 33 * h +
    // fieldHash from 5381, wrapping on overflow.
    h += (h << 5) + Long.hashCode(id);
    h += (h << 5) + name.hashCode();
    h += (h << 5) + type.hashCode();
    h += (h << 5) + quantity.hashCode();
    // Absent optionals contribute 0, matching the Objects.equals checks in equalTo.
    h += (h << 5) + Objects.hashCode(userDefUnit);
    h += (h << 5) + Objects.hashCode(userDefPrecision);
    return h;
  }

  /**
   * Prints the immutable value {@code Sensor} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("Sensor{");
    builder.append("id=").append(id);
    builder.append(", ");
    builder.append("name=").append(name);
    builder.append(", ");
    builder.append("type=").append(type);
    builder.append(", ");
    builder.append("quantity=").append(quantity);
    // Absent optional attributes are left out of the string entirely rather than printed as null.
    if (userDefUnit != null) {
      builder.append(", ");
      builder.append("userDefUnit=").append(userDefUnit);
    }
    if (userDefPrecision != null) {
      builder.append(", ");
      builder.append("userDefPrecision=").append(userDefPrecision);
    }
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link Sensor} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Sensor instance
   */
  public static ImmutableSensor copyOf(Sensor instance) {
    // An existing ImmutableSensor is already immutable, so it is returned without copying.
    if (instance instanceof ImmutableSensor) {
      return (ImmutableSensor) instance;
    }
    return new Sensor.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableSensor ImmutableSensor}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_ID = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_TYPE = 0x4L;
    private static final long INIT_BIT_QUANTITY = 0x8L;
    /**
     * 0xf covers the four required attributes id, name, type and quantity; userDefUnit and
     * userDefPrecision are optional and have no bits.
     */
    private long initBits = 0xfL;

    /**
     * id is a primitive, so its default 0 cannot mark it as missing; only INIT_BIT_ID tracks
     * whether it was set.
     */
    private long id;
    private @javax.annotation.Nullable String name;
    private @javax.annotation.Nullable String type;
    private @javax.annotation.Nullable String quantity;
    private @javax.annotation.Nullable String userDefUnit;
    private @javax.annotation.Nullable Integer userDefPrecision;

    /**
     * Creates a builder for {@link ImmutableSensor ImmutableSensor} instances.
     * Only instances of {@code Sensor.Builder} may be created.
     * <pre>
     * new Sensor.Builder()
     *    .id(long) // required {@link Sensor#getId() id}
     *    .name(String) // required {@link Sensor#getName() name}
     *    .type(String) // required {@link Sensor#getType() type}
     *    .quantity(String) // required {@link Sensor#getQuantity() quantity}
     *    .userDefUnit(String) // optional {@link Sensor#getUserDefUnit() userDefUnit}
     *    .userDefPrecision(int) // optional {@link Sensor#getUserDefPrecision() userDefPrecision}
     *    .build();
     * </pre>
     */
    public Builder() {
      // Only the Sensor.Builder subclass may be instantiated, which keeps the casts to
      // Sensor.Builder in the setters valid.
      if (!(this instanceof Sensor.Builder)) {
        throw new UnsupportedOperationException("Use: new Sensor.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code Sensor} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder from(Sensor instance) {
      Objects.requireNonNull(instance, "instance");
      id(instance.getId());
      name(instance.getName());
      type(instance.getType());
      quantity(instance.getQuantity());
      Optional<String> userDefUnitOptional = instance.getUserDefUnit();
      // Only present optionals are copied, so an empty one in the source does not clear a value
      // already set on this builder.
      if (userDefUnitOptional.isPresent()) {
        userDefUnit(userDefUnitOptional);
      }
      Optional<Integer> userDefPrecisionOptional = instance.getUserDefPrecision();
      if (userDefPrecisionOptional.isPresent()) {
        userDefPrecision(userDefPrecisionOptional);
      }
      return (Sensor.Builder) this;
    }

    /**
     * Initializes the value for the {@link Sensor#getId() id} attribute.
     * @param id The value for id 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder id(long id) {
      this.id = id;
      initBits &= ~INIT_BIT_ID;
      return (Sensor.Builder) this;
    }

    /**
     * Initializes the value for the {@link Sensor#getName() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return (Sensor.Builder) this;
    }

    /**
     * Initializes the value for the {@link Sensor#getType() type} attribute.
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder type(String type) {
      this.type = Objects.requireNonNull(type, "type");
      initBits &= ~INIT_BIT_TYPE;
      return (Sensor.Builder) this;
    }

    /**
     * Initializes the value for the {@link Sensor#getQuantity() quantity} attribute.
     * @param quantity The value for quantity 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder quantity(String quantity) {
      this.quantity = Objects.requireNonNull(quantity, "quantity");
      initBits &= ~INIT_BIT_QUANTITY;
      return (Sensor.Builder) this;
    }

    /**
     * Initializes the optional value {@link Sensor#getUserDefUnit() userDefUnit} to userDefUnit.
     * @param userDefUnit The value for userDefUnit
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder userDefUnit(String userDefUnit) {
      this.userDefUnit = Objects.requireNonNull(userDefUnit, "userDefUnit");
      return (Sensor.Builder) this;
    }

    /**
     * Initializes the optional value {@link Sensor#getUserDefUnit() userDefUnit} to userDefUnit.
     * @param userDefUnit The value for userDefUnit
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder userDefUnit(Optional<String> userDefUnit) {
      // An empty Optional resets the unit to absent, unlike the String overload, which rejects
      // null.
      this.userDefUnit = userDefUnit.orElse(null);
      return (Sensor.Builder) this;
    }

    /**
     * Initializes the optional value {@link Sensor#getUserDefPrecision() userDefPrecision} to userDefPrecision.
     * @param userDefPrecision The value for userDefPrecision
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder userDefPrecision(int userDefPrecision) {
      this.userDefPrecision = userDefPrecision;
      return (Sensor.Builder) this;
    }

    /**
     * Initializes the optional value {@link Sensor#getUserDefPrecision() userDefPrecision} to userDefPrecision.
     * @param userDefPrecision The value for userDefPrecision
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Sensor.Builder userDefPrecision(Optional<Integer> userDefPrecision) {
      this.userDefPrecision = userDefPrecision.orElse(null);
      return (Sensor.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableSensor ImmutableSensor}.
     * @return An immutable instance of Sensor
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableSensor build() {
      // A nonzero mask names the unset required attributes, e.g. 0x9 reports [id, quantity].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableSensor(id, name, type, quantity, userDefUnit, userDefPrecision);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ID) != 0) attributes.add("id");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_TYPE) != 0) attributes.add("type");
      if ((initBits & INIT_BIT_QUANTITY) != 0) attributes.add("quantity");
      return "Cannot build Sensor, some of required attributes are not set " + attributes;
    }
  }
}
