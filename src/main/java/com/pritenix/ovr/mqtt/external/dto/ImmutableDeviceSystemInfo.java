package com.pritenix.ovr.mqtt.external.dto;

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

@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableDeviceSystemInfo
    extends DeviceSystemInfo
{

  /**
   * The only attribute, and required: build() fails unless it was set, so a zero here is a given
   * value, not a default.
   */
  private final long configChecksum;

  private ImmutableDeviceSystemInfo(long configChecksum)
  {
    this.configChecksum = configChecksum;
  }

  /**
   * @return The value of the {@code configChecksum} attribute
   */
@JsonProperty("measure_cfg_checksum")
  @Override
  public long getConfigChecksum()
  {
    return configChecksum;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceSystemInfo#getConfigChecksum() configChecksum} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for configChecksum
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableDeviceSystemInfo withConfigChecksum(long value)
  {
    if (this.configChecksum == value) {
      return this;
    }
    // With a single attribute, a copy is just a new instance holding the new value.
    return new ImmutableDeviceSystemInfo(value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDeviceSystemInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another)
  {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableDeviceSystemInfo && equalTo((ImmutableDeviceSystemInfo) another);
  }

  private boolean equalTo(ImmutableDeviceSystemInfo another)
  {
    return configChecksum == another.configChecksum;
  }

  /**
   * Computes a hash code from attributes: {@code configChecksum}.
   * @return hashCode value
   */
  @Override
  public int hashCode()
  {
    int h = 5381;
    // Equals 5381 * 33 + Long.hashCode(configChecksum), the same scheme as the other value types
    // here.
    h += (h << 5) + Long.hashCode(configChecksum);
    return h;
  }

  /**
   * Prints the immutable value {@code DeviceSystemInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString()
  {
    return "DeviceSystemInfo{"
        + "configChecksum=" + configChecksum
        + "}";
  }

  /**
   * Jackson fills this holder through its setters; the IsSet flag tells a missing
   * measure_cfg_checksum apart from an explicit 0.
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends DeviceSystemInfo
  {
    long configChecksum;
    boolean configChecksumIsSet;
    @JsonProperty("measure_cfg_checksum")
    public void setConfigChecksum(long configChecksum)
    {
      this.configChecksum = configChecksum;
      this.configChecksumIsSet = true;
    }
    /**
     * The holder only carries parsed values and must never be read as a DeviceSystemInfo.
     */
    @Override
    public long getConfigChecksum() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableDeviceSystemInfo fromJson(Json json)
  {
    DeviceSystemInfo.Builder builder = new DeviceSystemInfo.Builder();
    // A missing JSON field leaves the bit set, so build() throws instead of producing a checksum
    // of 0.
    if (json.configChecksumIsSet) {
      builder.configChecksum(json.configChecksum);
    }
    return builder.build();
  }

  /**
   * Construct a new immutable {@code DeviceSystemInfo} instance.
   * @param configChecksum The value for the {@code configChecksum} attribute
   * @return An immutable DeviceSystemInfo instance
   */
  public static ImmutableDeviceSystemInfo of(long configChecksum)
  {
    return new ImmutableDeviceSystemInfo(configChecksum);
  }

  /**
   * Creates an immutable copy of a {@link DeviceSystemInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DeviceSystemInfo instance
   */
  public static ImmutableDeviceSystemInfo copyOf(DeviceSystemInfo instance)
  {
    if (instance instanceof ImmutableDeviceSystemInfo) {
      return (ImmutableDeviceSystemInfo) instance;
    }
    return new DeviceSystemInfo.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableDeviceSystemInfo ImmutableDeviceSystemInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder
  {
    private static final long INIT_BIT_CONFIG_CHECKSUM = 0x1L;
    private long initBits = 0x1L;

    private long configChecksum;

    public Builder()
    {
      // Only DeviceSystemInfo.Builder may be created, so that the casts in from and configChecksum
      // always succeed.
      if (!(this instanceof DeviceSystemInfo.Builder)) throw new UnsupportedOperationException("Use: new DeviceSystemInfo.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code DeviceSystemInfo} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
@CanIgnoreReturnValue 
    public final DeviceSystemInfo.Builder from(DeviceSystemInfo instance)
    {
      Objects.requireNonNull(instance, "instance");
      configChecksum(instance.getConfigChecksum());
      // This cast is safe only because of the subclass check in the constructor.
      return (DeviceSystemInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link DeviceSystemInfo#getConfigChecksum() configChecksum} attribute.
     * @param configChecksum The value for configChecksum
     * @return {@code this} builder for use in a chained invocation
     */
@JsonProperty("measure_cfg_checksum")
    @CanIgnoreReturnValue 
    public final DeviceSystemInfo.Builder configChecksum(long configChecksum)
    {
      this.configChecksum = configChecksum;
      initBits &= ~INIT_BIT_CONFIG_CHECKSUM;
      return (DeviceSystemInfo.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableDeviceSystemInfo ImmutableDeviceSystemInfo}.
     * @return An immutable instance of DeviceSystemInfo
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDeviceSystemInfo build()
    {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDeviceSystemInfo(configChecksum);
    }

    private String formatRequiredAttributesMessage()
    {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_CONFIG_CHECKSUM) != 0) {
        attributes.add("configChecksum");
      }
      return "Cannot build DeviceSystemInfo, some of required attributes are not set " + attributes;
    }
  }
}
