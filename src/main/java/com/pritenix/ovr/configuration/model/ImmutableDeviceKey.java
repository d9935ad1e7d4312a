package com.pritenix.ovr.configuration.model;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable implementation of {@link DeviceKey}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableDeviceKey.of()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableDeviceKey extends DeviceKey {
  /**
   * Both fields are always non-null. The public constructor checks them, and the copy constructor
   * gets values that the with-methods have already checked.
   */
  private final String deviceType;
  private final String deviceSerial;

  private ImmutableDeviceKey(String deviceType, String deviceSerial) {
    this.deviceType = Objects.requireNonNull(deviceType, "deviceType");
    this.deviceSerial = Objects.requireNonNull(deviceSerial, "deviceSerial");
  }

  /**
   * original is not read. It only makes this signature differ from the checking constructor, and
   * callers must pass non-null values.
   */
  private ImmutableDeviceKey(
      ImmutableDeviceKey original,
      String deviceType,
      String deviceSerial) {
    this.deviceType = deviceType;
    this.deviceSerial = deviceSerial;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDeviceType() {
    return deviceType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDeviceSerial() {
    return deviceSerial;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceKey#getDeviceType() deviceType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for deviceType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceKey withDeviceType(String value) {
    // A null argument makes equals return false, so it then fails in requireNonNull. An equal
    // value returns this.
    if (this.deviceType.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "deviceType");
    return new ImmutableDeviceKey(this, newValue, this.deviceSerial);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceKey#getDeviceSerial() deviceSerial} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for deviceSerial
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceKey withDeviceSerial(String value) {
    if (this.deviceSerial.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "deviceSerial");
    return new ImmutableDeviceKey(this, this.deviceType, newValue);
  }

  /**
   * Construct a new immutable {@code DeviceKey} instance.
   * @param deviceType The value for the {@code deviceType} attribute
   * @param deviceSerial The value for the {@code deviceSerial} attribute
   * @return An immutable DeviceKey instance
   */
  public static ImmutableDeviceKey of(String deviceType, String deviceSerial) {
    return new ImmutableDeviceKey(deviceType, deviceSerial);
  }

  /**
   * Creates an immutable copy of a {@link DeviceKey} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DeviceKey instance
   */
  public static ImmutableDeviceKey copyOf(DeviceKey instance) {
    // Another DeviceKey implementation is copied, and a null from either of its getters throws in
    // the constructor.
    if (instance instanceof ImmutableDeviceKey) {
      return (ImmutableDeviceKey) instance;
    }
    return ImmutableDeviceKey.of(instance.getDeviceType(), instance.getDeviceSerial());
  }
}
