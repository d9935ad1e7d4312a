package com.pritenix.ovr.configuration.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.OVRJsonViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link DeviceInfo}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new DeviceInfo.Builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableDeviceInfo extends DeviceInfo {
  /**
   * Only systemName and routeName may hold null. An absent value is kept as null and returned as
   * an empty Optional, so the getters never return null themselves.
   */
  @Nullable private final String systemName;
  @Nullable private final String routeName;
  private final DeviceType deviceType;
  private final String orderTopic;
  private final String configTopic;
  private final String dataTopic;
  private final Long serialNumber;

  /**
   * No checks are made here. Callers must pass non-null values for the five required fields: the
   * builder does this through initBits, and the with-methods through requireNonNull.
   */
  private ImmutableDeviceInfo(
      @Nullable String systemName,
      @Nullable String routeName,
      DeviceType deviceType,
      String orderTopic,
      String configTopic,
      String dataTopic,
      Long serialNumber) {
    this.systemName = systemName;
    this.routeName = routeName;
    this.deviceType = deviceType;
    this.orderTopic = orderTopic;
    this.configTopic = configTopic;
    this.dataTopic = dataTopic;
    this.serialNumber = serialNumber;
  }

  /**
   * {@inheritDoc}
   */
  @JsonProperty("systemName")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public Optional<String> getSystemName() {
    return Optional.ofNullable(systemName);
  }

  /**
   * {@inheritDoc}
   */
  @JsonProperty("routeName")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public Optional<String> getRouteName() {
    return Optional.ofNullable(routeName);
  }

  /**
   * {@inheritDoc}
   */
  @JsonProperty("deviceType")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public DeviceType getDeviceType() {
    return deviceType;
  }

  /**
   * {@inheritDoc}
   */
  @JsonProperty("orderTopic")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public String getOrderTopic() {
    return orderTopic;
  }

  /**
   * {@inheritDoc}
   */
  @JsonProperty("configTopic")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public String getConfigTopic() {
    return configTopic;
  }

  /**
   * {@inheritDoc}
   */
  @JsonProperty("dataTopic")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public String getDataTopic() {
    return dataTopic;
  }

  /**
   * {@inheritDoc}
   */
  @JsonProperty("serialNumber")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public Long getSerialNumber() {
    return serialNumber;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceInfo#getSystemName() systemName} attribute.
   * {@link Objects#equals} is used to compare attribute values.
   * @param value A new value for systemName (must not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceInfo withSystemName(String value) {
    // A null argument is rejected here. To clear systemName, use the Optional overload with
    // Optional.empty().
    @Nullable String newValue = Objects.requireNonNull(value, "systemName");
    // When the value is equal, this instance is returned rather than a new one, so callers must
    // not rely on getting a distinct object.
    if (Objects.equals(this.systemName, newValue)) return this;
    return new ImmutableDeviceInfo(
        newValue,
        this.routeName,
        this.deviceType,
        this.orderTopic,
        this.configTopic,
        this.dataTopic,
        this.serialNumber);
  }

  /**
   * Copy the current immutable object by setting an <i>optional</i> value for the {@link DeviceInfo#getSystemName() systemName} attribute.
   * {@link Objects#equals} is used to compare attribute values.
   * @param optional A value for systemName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDeviceInfo withSystemName(Optional<String> optional) {
    // An empty Optional becomes null, which clears systemName. If the current value is already
    // null, Objects.equals(null, null) returns this unchanged.
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.systemName, value)) return this;
    return new ImmutableDeviceInfo(
        value,
        this.routeName,
        this.deviceType,
        this.orderTopic,
        this.configTopic,
        this.dataTopic,
        this.serialNumber);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceInfo#getRouteName() routeName} attribute.
   * {@link Objects#equals} is used to compare attribute values.
   * @param value A new value for routeName (must not be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceInfo withRouteName(String value) {
    // A null argument is rejected here. To clear routeName, use the Optional overload with
    // Optional.empty().
    @Nullable String newValue = Objects.requireNonNull(value, "routeName");
    if (Objects.equals(this.routeName, newValue)) return this;
    return new ImmutableDeviceInfo(
        this.systemName,
        newValue,
        this.deviceType,
        this.orderTopic,
        this.configTopic,
        this.dataTopic,
        this.serialNumber);
  }

  /**
   * Copy the current immutable object by setting an <i>optional</i> value for the {@link DeviceInfo#getRouteName() routeName} attribute.
   * {@link Objects#equals} is used to compare attribute values.
   * @param optional A value for routeName
   * @return A modified copy of {@code this} object
   */
  public final ImmutableDeviceInfo withRouteName(Optional<String> optional) {
    // An empty Optional becomes null, which clears routeName. If routeName is already absent, this
    // is returned unchanged.
    @Nullable String value = optional.orElse(null);
    if (Objects.equals(this.routeName, value)) return this;
    return new ImmutableDeviceInfo(
        this.systemName,
        value,
        this.deviceType,
        this.orderTopic,
        this.configTopic,
        this.dataTopic,
        this.serialNumber);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceInfo#getDeviceType() deviceType} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for deviceType
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceInfo withDeviceType(DeviceType value) {
    // This is an identity check, made before the null check. A null argument can never match the
    // non-null field, so it still reaches requireNonNull and throws.
    if (this.deviceType == value) return this;
    DeviceType newValue = Objects.requireNonNull(value, "deviceType");
    return new ImmutableDeviceInfo(
        this.systemName,
        this.routeName,
        newValue,
        this.orderTopic,
        this.configTopic,
        this.dataTopic,
        this.serialNumber);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceInfo#getOrderTopic() orderTopic} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for orderTopic
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceInfo withOrderTopic(String value) {
    // equals is called on the stored non-null field, so a null argument gives false here and then
    // fails in requireNonNull. Swapping the two lines would keep that behaviour.
    if (this.orderTopic.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "orderTopic");
    return new ImmutableDeviceInfo(
        this.systemName,
        this.routeName,
        this.deviceType,
        newValue,
        this.configTopic,
        this.dataTopic,
        this.serialNumber);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceInfo#getConfigTopic() configTopic} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for configTopic
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceInfo withConfigTopic(String value) {
    if (this.configTopic.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "configTopic");
    return new ImmutableDeviceInfo(
        this.systemName,
        this.routeName,
        this.deviceType,
        this.orderTopic,
        newValue,
        this.dataTopic,
        this.serialNumber);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceInfo#getDataTopic() dataTopic} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for dataTopic
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceInfo withDataTopic(String value) {
    if (this.dataTopic.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "dataTopic");
    return new ImmutableDeviceInfo(
        this.systemName,
        this.routeName,
        this.deviceType,
        this.orderTopic,
        this.configTopic,
        newValue,
        this.serialNumber);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceInfo#getSerialNumber() serialNumber} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for serialNumber
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableDeviceInfo withSerialNumber(Long value) {
    // Long.equals compares by value, so an equal but separately boxed Long still returns this.
    if (this.serialNumber.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "serialNumber");
    return new ImmutableDeviceInfo(
        this.systemName,
        this.routeName,
        this.deviceType,
        this.orderTopic,
        this.configTopic,
        this.dataTopic,
        newValue);
  }

  /**
   * Prints the immutable value {@code DeviceInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // The prefix "DeviceInfo{" is 11 characters long. A length above 11 therefore means a field
    // has already been written and a ", " separator is needed. If the prefix text changes, this
    // constant must change with it.
    StringBuilder builder = new StringBuilder("DeviceInfo{");
    // Absent optional fields are left out entirely instead of being printed as null.
    if (systemName != null) {
      builder.append("systemName=").append(systemName);
    }
    if (routeName != null) {
      if (builder.length() > 11) builder.append(", ");
      builder.append("routeName=").append(routeName);
    }
    // deviceType is always printed. It needs a separator only when systemName or routeName came
    // before it. For example, with neither set the output starts "DeviceInfo{deviceType=".
    if (builder.length() > 11) builder.append(", ");
    builder.append("deviceType=").append(deviceType);
    builder.append(", ");
    builder.append("orderTopic=").append(orderTopic);
    builder.append(", ");
    builder.append("configTopic=").append(configTopic);
    builder.append(", ");
    builder.append("dataTopic=").append(dataTopic);
    builder.append(", ");
    builder.append("serialNumber=").append(serialNumber);
    return builder.append("}").toString();
  }

  /**
   * Construct a modifiable JSON factory to build {@link ImmutableDeviceInfo} instance.
   * @deprecated Use straight Builder instead
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends DeviceInfo {
    /**
     * These fields start as empty Optionals, and fromJson checks them for null. An explicit JSON
     * null may still set them to null through the setters, and the null check in fromJson covers
     * that case.
     */
    @Nullable Optional<String> systemName = Optional.empty();
    @Nullable Optional<String> routeName = Optional.empty();
    /**
     * The required fields stay null until JSON supplies them. fromJson skips any that are null,
     * and build then reports them as missing.
     */
    @Nullable DeviceType deviceType;
    @Nullable String orderTopic;
    @Nullable String configTopic;
    @Nullable String dataTopic;
    @Nullable Long serialNumber;
    @JsonProperty("systemName")
    @JsonView(OVRJsonViews.Internal.class)
    public void setSystemName(Optional<String> systemName) {
      this.systemName = systemName;
    }
    @JsonProperty("routeName")
    @JsonView(OVRJsonViews.Internal.class)
    public void setRouteName(Optional<String> routeName) {
      this.routeName = routeName;
    }
    @JsonProperty("deviceType")
    @JsonView(OVRJsonViews.Internal.class)
    public void setDeviceType(DeviceType deviceType) {
      this.deviceType = deviceType;
    }
    @JsonProperty("orderTopic")
    @JsonView(OVRJsonViews.Internal.class)
    public void setOrderTopic(String orderTopic) {
      this.orderTopic = orderTopic;
    }
    @JsonProperty("configTopic")
    @JsonView(OVRJsonViews.Internal.class)
    public void setConfigTopic(String configTopic) {
      this.configTopic = configTopic;
    }
    @JsonProperty("dataTopic")
    @JsonView(OVRJsonViews.Internal.class)
    public void setDataTopic(String dataTopic) {
      this.dataTopic = dataTopic;
    }
    @JsonProperty("serialNumber")
    @JsonView(OVRJsonViews.Internal.class)
    public void setSerialNumber(Long serialNumber) {
      this.serialNumber = serialNumber;
    }
    /**
     * This class only carries values during deserialization. Its getters throw so that it is never
     * used as a real DeviceInfo.
     */
    @Override
    public Optional<String> getSystemName() { throw new UnsupportedOperationException(); }
    @Override
    public Optional<String> getRouteName() { throw new UnsupportedOperationException(); }
    @Override
    public DeviceType getDeviceType() { throw new UnsupportedOperationException(); }
    @Override
    public String getOrderTopic() { throw new UnsupportedOperationException(); }
    @Override
    public String getConfigTopic() { throw new UnsupportedOperationException(); }
    @Override
    public String getDataTopic() { throw new UnsupportedOperationException(); }
    @Override
    public Long getSerialNumber() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable instance of DeviceInfo
   * @deprecated Use {@code new DeviceInfo.Builder()} to create and populate builder
   * instead of this method that is used by Jackson.
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDeviceInfo fromJson(Json json) {
    // This goes through the builder so that a missing required attribute causes an
    // IllegalStateException listing all the missing names, instead of a half-filled instance.
    DeviceInfo.Builder builder = new DeviceInfo.Builder();
    if (json.systemName != null) {
      builder.systemName(json.systemName);
    }
    if (json.routeName != null) {
      builder.routeName(json.routeName);
    }
    if (json.deviceType != null) {
      builder.deviceType(json.deviceType);
    }
    if (json.orderTopic != null) {
      builder.orderTopic(json.orderTopic);
    }
    if (json.configTopic != null) {
      builder.configTopic(json.configTopic);
    }
    if (json.dataTopic != null) {
      builder.dataTopic(json.dataTopic);
    }
    if (json.serialNumber != null) {
      builder.serialNumber(json.serialNumber);
    }
    return builder.build();
  }


  /**
   * Creates an immutable copy of a {@link DeviceInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DeviceInfo instance
   */
  public static ImmutableDeviceInfo copyOf(DeviceInfo instance) {
    // Instances of this class are immutable, so the same object is returned and no copy is made.
    if (instance instanceof ImmutableDeviceInfo) {
      return (ImmutableDeviceInfo) instance;
    }
    // Other DeviceInfo implementations are copied through their getters. A null from any required
    // getter throws NullPointerException in the builder.
    return new DeviceInfo.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link DeviceInfo DeviceInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Each required attribute owns one bit. The bit is cleared when the attribute is set, and
     * build succeeds only when every bit is 0.
     */
    private static final long INIT_BIT_DEVICE_TYPE = 0x1L;
    private static final long INIT_BIT_ORDER_TOPIC = 0x2L;
    private static final long INIT_BIT_CONFIG_TOPIC = 0x4L;
    private static final long INIT_BIT_DATA_TOPIC = 0x8L;
    private static final long INIT_BIT_SERIAL_NUMBER = 0x10L;
    /**
     * 0x1f is 0x1|0x2|0x4|0x8|0x10, so all five required attributes start unset. A new required
     * attribute needs a new bit here and in formatRequiredAttributesMessage.
     */
    private long initBits = 0x1fL;

    private @Nullable String systemName;
    private @Nullable String routeName;
    private @Nullable DeviceType deviceType;
    private @Nullable String orderTopic;
    private @Nullable String configTopic;
    private @Nullable String dataTopic;
    private @Nullable Long serialNumber;

    /**
     * Creates a builder for {@link DeviceInfo DeviceInfo} instances.
     * Only usable through the subclass:
     * <pre>
     * {@code new DeviceInfo.Builder()}
     * </pre>
     */
    public Builder() {
      // Constructing the builder directly throws, so it must be created as new
      // DeviceInfo.Builder().
      if (!(this instanceof DeviceInfo.Builder)) throw new UnsupportedOperationException("Use: new DeviceInfo.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code DeviceInfo} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder from(DeviceInfo instance) {
      Objects.requireNonNull(instance, "instance");
      // Absent optionals are skipped, so values already in the builder are kept rather than
      // cleared.
      Optional<String> systemName = instance.getSystemName();
      if (systemName.isPresent()) {
        systemName(systemName);
      }
      Optional<String> routeName = instance.getRouteName();
      if (routeName.isPresent()) {
        routeName(routeName);
      }
      deviceType(instance.getDeviceType());
      orderTopic(instance.getOrderTopic());
      configTopic(instance.getConfigTopic());
      dataTopic(instance.getDataTopic());
      serialNumber(instance.getSerialNumber());
      // This cast holds because the constructor only allows DeviceInfo.Builder instances.
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeviceInfo#getSystemName() systemName} attribute.
     * If not set, this attribute is empty.
     * @param systemName The value for systemName (must not be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder systemName(String systemName) {
      this.systemName = Objects.requireNonNull(systemName, "systemName");
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the optional value {@link DeviceInfo#getSystemName() systemName} to systemName.
     * If not set, this attribute is empty.
     * @param systemName The value for systemName
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("systemName")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder systemName(Optional<String> systemName) {
      // An empty Optional clears a value that was set earlier. This is unlike from, which skips
      // empty values.
      this.systemName = systemName.orElse(null);
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeviceInfo#getRouteName() routeName} attribute.
     * If not set, this attribute is empty.
     * @param routeName The value for routeName (must not be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder routeName(String routeName) {
      this.routeName = Objects.requireNonNull(routeName, "routeName");
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the optional value {@link DeviceInfo#getRouteName() routeName} to routeName.
     * If not set, this attribute is empty.
     * @param routeName The value for routeName
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("routeName")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder routeName(Optional<String> routeName) {
      this.routeName = routeName.orElse(null);
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeviceInfo#getDeviceType() deviceType} attribute.
     * <p><em>This attribute is mandatory, therefore must be set before calling {@link #build()} method.</em>
     * @param deviceType The value for deviceType 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("deviceType")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder deviceType(DeviceType deviceType) {
      this.deviceType = Objects.requireNonNull(deviceType, "deviceType");
      // This marks deviceType as set. Setting it again replaces the value and leaves the bit
      // cleared.
      initBits &= ~INIT_BIT_DEVICE_TYPE;
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeviceInfo#getOrderTopic() orderTopic} attribute.
     * <p><em>This attribute is mandatory, therefore must be set before calling {@link #build()} method.</em>
     * @param orderTopic The value for orderTopic 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("orderTopic")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder orderTopic(String orderTopic) {
      this.orderTopic = Objects.requireNonNull(orderTopic, "orderTopic");
      initBits &= ~INIT_BIT_ORDER_TOPIC;
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeviceInfo#getConfigTopic() configTopic} attribute.
     * <p><em>This attribute is mandatory, therefore must be set before calling {@link #build()} method.</em>
     * @param configTopic The value for configTopic 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("configTopic")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder configTopic(String configTopic) {
      this.configTopic = Objects.requireNonNull(configTopic, "configTopic");
      initBits &= ~INIT_BIT_CONFIG_TOPIC;
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeviceInfo#getDataTopic() dataTopic} attribute.
     * <p><em>This attribute is mandatory, therefore must be set before calling {@link #build()} method.</em>
     * @param dataTopic The value for dataTopic 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("dataTopic")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder dataTopic(String dataTopic) {
      this.dataTopic = Objects.requireNonNull(dataTopic, "dataTopic");
      initBits &= ~INIT_BIT_DATA_TOPIC;
      return (DeviceInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeviceInfo#getSerialNumber() serialNumber} attribute.
     * <p><em>This attribute is mandatory, therefore must be set before calling {@link #build()} method.</em>
     * @param serialNumber The value for serialNumber 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("serialNumber")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue
    public final DeviceInfo.Builder serialNumber(Long serialNumber) {
      this.serialNumber = Objects.requireNonNull(serialNumber, "serialNumber");
      initBits &= ~INIT_BIT_SERIAL_NUMBER;
      return (DeviceInfo.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableDeviceInfo ImmutableDeviceInfo}.
     * @return An immutable instance of DeviceInfo
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDeviceInfo build() {
      // A non-zero value means at least one required attribute was never set.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDeviceInfo(
          systemName,
          routeName,
          deviceType,
          orderTopic,
          configTopic,
          dataTopic,
          serialNumber);
    }

    /**
     * The missing names are listed in bit order. For example, initBits 0x5 gives [deviceType,
     * configTopic].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_DEVICE_TYPE) != 0) attributes.add("deviceType");
      if ((initBits & INIT_BIT_ORDER_TOPIC) != 0) attributes.add("orderTopic");
      if ((initBits & INIT_BIT_CONFIG_TOPIC) != 0) attributes.add("configTopic");
      if ((initBits & INIT_BIT_DATA_TOPIC) != 0) attributes.add("dataTopic");
      if ((initBits & INIT_BIT_SERIAL_NUMBER) != 0) attributes.add("serialNumber");
      return "Cannot build DeviceInfo, some of required attributes are not set " + attributes;
    }
  }
}
