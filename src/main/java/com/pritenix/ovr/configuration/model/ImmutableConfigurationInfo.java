package com.pritenix.ovr.configuration.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.OVRJsonViews;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link ConfigurationInfo}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new ConfigurationInfo.Builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableConfigurationInfo extends ConfigurationInfo {
  private final OmtInfo omtInfo;
  private final DeviceInfo deviceInfo;
  private final @Nullable Long checksum;

  /**
   * Only reached from the builder and the with-methods, which have already rejected null for the
   * required fields.
   */
  private ImmutableConfigurationInfo(OmtInfo omtInfo, DeviceInfo deviceInfo, @Nullable Long checksum) {
    this.omtInfo = omtInfo;
    this.deviceInfo = deviceInfo;
    this.checksum = checksum;
  }

  /**
   * @return The value of the {@code omtInfo} attribute
   */
  @Override
  @JsonProperty("omtInfo")
  @JsonView(OVRJsonViews.Internal.class)
  public OmtInfo getOmtInfo() {
    return omtInfo;
  }

  /**
   * @return The value of the {@code deviceInfo} attribute
   */
  @Override
  @JsonProperty("deviceInfo")
  @JsonView(OVRJsonViews.Internal.class)
  public DeviceInfo getDeviceInfo() {
    return deviceInfo;
  }

  /**
   * @return The value of the {@code checksum} attribute
   */
  @Override
  @JsonProperty("checksum")
  @JsonView(OVRJsonViews.Internal.class) @JsonInclude(JsonInclude.Include.NON_NULL)
  public @Nullable Long getChecksum() {
    return checksum;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ConfigurationInfo#getOmtInfo() omtInfo} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for omtInfo
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfigurationInfo withOmtInfo(OmtInfo value) {
    // Same reference means nothing changed, so no copy is made; null falls through to
    // requireNonNull and throws.
    if (this.omtInfo == value) return this;
    OmtInfo newValue = Objects.requireNonNull(value, "omtInfo");
    return new ImmutableConfigurationInfo(newValue, this.deviceInfo, this.checksum);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ConfigurationInfo#getDeviceInfo() deviceInfo} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for deviceInfo
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableConfigurationInfo withDeviceInfo(DeviceInfo value) {
    if (this.deviceInfo == value) return this;
    DeviceInfo newValue = Objects.requireNonNull(value, "deviceInfo");
    return new ImmutableConfigurationInfo(this.omtInfo, newValue, this.checksum);
  }

  /**
   * Copy the current immutable object by setting a value for the nullable {@link ConfigurationInfo#getChecksum() checksum} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for checksum, can be {@code null}
   * @return A modified copy of {@code this} object
   */
  public final ImmutableConfigurationInfo withChecksum(@Nullable Long value) {
    // Checksum may be null, so Objects.equals is used and null is stored as given.
    if (Objects.equals(this.checksum, value)) return this;
    return new ImmutableConfigurationInfo(this.omtInfo, this.deviceInfo, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableConfigurationInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Unlike ConfigurationInfo.equalsTo, this equality includes the checksum.
    if (this == another) return true;
    return another instanceof ImmutableConfigurationInfo
        && equalTo((ImmutableConfigurationInfo) another);
  }

  private boolean equalTo(ImmutableConfigurationInfo another) {
    // DeviceInfo.equals compares only serial and type, so differing names or topics do not break
    // equality here.
    return omtInfo.equals(another.omtInfo)
        && deviceInfo.equals(another.deviceInfo)
        && Objects.equals(checksum, another.checksum);
  }

  /**
   * Computes a hash code from attributes: {@code omtInfo}, {@code deviceInfo}, {@code checksum}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // djb2-style hash: starting from 5381, each step computes h = h * 33 + field hash, with int
    // overflow wrapping.
    int h = 5381;
    h += (h << 5) + omtInfo.hashCode();
    h += (h << 5) + deviceInfo.hashCode();
    h += (h << 5) + Objects.hashCode(checksum);
    return h;
  }

  /**
   * Mutable holder used only to read the attributes from JSON before the immutable instance is built.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  static final class Json extends ConfigurationInfo {
    /**
     * Fields stay null until Jackson sets them; fromJson passes only the ones present on to the
     * builder.
     */
    @Nullable OmtInfo omtInfo;
    @Nullable DeviceInfo deviceInfo;
    @Nullable Long checksum;
    @JsonProperty("omtInfo") @JsonView(OVRJsonViews.Internal.class)
    public void setOmtInfo(OmtInfo omtInfo) {
      this.omtInfo = omtInfo;
    }
    @JsonProperty("deviceInfo") @JsonView(OVRJsonViews.Internal.class)
    public void setDeviceInfo(DeviceInfo deviceInfo) {
      this.deviceInfo = deviceInfo;
    }
    @JsonProperty("checksum") @JsonView(OVRJsonViews.Internal.class) @JsonInclude(JsonInclude.Include.NON_NULL)
    public void setChecksum(@Nullable Long checksum) {
      this.checksum = checksum;
    }
    /**
     * Never used as a value; the getters throw so the holder cannot stand in for a real
     * ConfigurationInfo.
     */
    @Override
    public OmtInfo getOmtInfo() { throw new UnsupportedOperationException(); }
    @Override
    public DeviceInfo getDeviceInfo() { throw new UnsupportedOperationException(); }
    @Override
    public Long getChecksum() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable instance of ConfigurationInfo
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableConfigurationInfo fromJson(Json json) {
    // Fields missing from JSON leave their init bit set, so build throws IllegalStateException
    // naming them.
    ConfigurationInfo.Builder builder = new ConfigurationInfo.Builder();
    if (json.omtInfo != null) {
      builder.omtInfo(json.omtInfo);
    }
    if (json.deviceInfo != null) {
      builder.deviceInfo(json.deviceInfo);
    }
    if (json.checksum != null) {
      builder.checksum(json.checksum);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ConfigurationInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ConfigurationInfo instance
   */
  public static ImmutableConfigurationInfo copyOf(ConfigurationInfo instance) {
    // Already immutable, so returning the same object is enough.
    if (instance instanceof ImmutableConfigurationInfo) {
      return (ImmutableConfigurationInfo) instance;
    }
    return new ConfigurationInfo.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ConfigurationInfo ConfigurationInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * One bit per required attribute; initBits starts with both set and each setter clears its
     * own.
     */
    private static final long INIT_BIT_OMT_INFO = 0x1L;
    private static final long INIT_BIT_DEVICE_INFO = 0x2L;
    private long initBits = 0x3L;

    private @Nullable OmtInfo omtInfo;
    private @Nullable DeviceInfo deviceInfo;
    private @Nullable Long checksum;

    /**
     * Creates a builder for {@link ConfigurationInfo ConfigurationInfo} instances.
     * <pre>
     * new ConfigurationInfo.Builder()
     * </pre>
     */
    public Builder() {
      // Only the subclass ConfigurationInfo.Builder may be created, so the casts to it in the
      // setters always succeed.
      if (!(this instanceof ConfigurationInfo.Builder)) {
        throw new UnsupportedOperationException("Use: new ConfigurationInfo.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code ConfigurationInfo} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final ConfigurationInfo.Builder from(ConfigurationInfo instance) {
      Objects.requireNonNull(instance, "instance");
      omtInfo(instance.getOmtInfo());
      deviceInfo(instance.getDeviceInfo());
      Long checksumValue = instance.getChecksum();
      // A null checksum is skipped, leaving any value already set in the builder.
      if (checksumValue != null) {
        checksum(checksumValue);
      }
      return (ConfigurationInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link ConfigurationInfo#getOmtInfo() omtInfo} attribute.
     * @param omtInfo The value for omtInfo 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("omtInfo")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final ConfigurationInfo.Builder omtInfo(OmtInfo omtInfo) {
      this.omtInfo = Objects.requireNonNull(omtInfo, "omtInfo");
      initBits &= ~INIT_BIT_OMT_INFO;
      return (ConfigurationInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link ConfigurationInfo#getDeviceInfo() deviceInfo} attribute.
     * @param deviceInfo The value for deviceInfo 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("deviceInfo")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final ConfigurationInfo.Builder deviceInfo(DeviceInfo deviceInfo) {
      this.deviceInfo = Objects.requireNonNull(deviceInfo, "deviceInfo");
      initBits &= ~INIT_BIT_DEVICE_INFO;
      return (ConfigurationInfo.Builder) this;
    }

    /**
     * Initializes the optional value {@link ConfigurationInfo#getChecksum() checksum} to checksum.
     * @param checksum The value for checksum
     * @return {@code this} builder for chained invocation
     */
    @JsonProperty("checksum")
    @JsonView(OVRJsonViews.Internal.class) @JsonInclude(JsonInclude.Include.NON_NULL)
    @CanIgnoreReturnValue 
    public final ConfigurationInfo.Builder checksum(@Nullable Long checksum) {
      // Checksum is optional and has no init bit; null is accepted and clears it.
      this.checksum = checksum;
      return (ConfigurationInfo.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableConfigurationInfo ImmutableConfigurationInfo}.
     * @return An immutable instance of ConfigurationInfo
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableConfigurationInfo build() {
      // Any bit still set means a required attribute was never given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableConfigurationInfo(omtInfo, deviceInfo, checksum);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      // Lists each missing attribute, for example "[omtInfo, deviceInfo]" when neither was set.
      if ((initBits & INIT_BIT_OMT_INFO) != 0) attributes.add("omtInfo");
      if ((initBits & INIT_BIT_DEVICE_INFO) != 0) attributes.add("deviceInfo");
      return "Cannot build ConfigurationInfo, some of required attributes are not set " + attributes;
    }
  }
}
