package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link ProcessedRoute}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new ProcessedRoute.Builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableProcessedRoute
    extends ProcessedRoute
{

  /**
   * All three fields are non-null: the builder checks each with requireNonNull and requires every
   * bit cleared before it builds.
   */
  private final Long routeId;
  private final LocalDateTime routeCompileTime;
  private final Long checksum;

  private ImmutableProcessedRoute(
      Long routeId,
      LocalDateTime routeCompileTime,
      Long checksum
  )
  {
    this.routeId = routeId;
    this.routeCompileTime = routeCompileTime;
    this.checksum = checksum;
  }

  /**
   * @return The value of the {@code routeId} attribute
   */
@JsonProperty("route_id")
  @Override
  public Long getRouteId()
  {
    return routeId;
  }

  /**
   * @return The value of the {@code routeCompileTime} attribute
   */
@JsonProperty("route_ctime")
  @Override
  public LocalDateTime getRouteCompileTime()
  {
    return routeCompileTime;
  }

  /**
   * @return The value of the {@code checksum} attribute
   */
@JsonProperty("checksum")
  @Override
  public Long getChecksum()
  {
    return checksum;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessedRoute#getRouteId() routeId} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for routeId
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableProcessedRoute withRouteId(Long value)
  {
    // Calling equals on the stored non-null field first means a null value is rejected by
    // requireNonNull below rather than matched.
    if (this.routeId.equals(value)) {
      return this;
    }
    Long newValue = Objects.requireNonNull(value, "routeId");
    return new ImmutableProcessedRoute(newValue, this.routeCompileTime, this.checksum);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessedRoute#getRouteCompileTime() routeCompileTime} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for routeCompileTime
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableProcessedRoute withRouteCompileTime(LocalDateTime value)
  {
    // Identity, not equals: an equal but distinct LocalDateTime still yields a new copy, which is
    // correct but not minimal.
    if (this.routeCompileTime == value) {
      return this;
    }
    LocalDateTime newValue = Objects.requireNonNull(value, "routeCompileTime");
    return new ImmutableProcessedRoute(this.routeId, newValue, this.checksum);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link ProcessedRoute#getChecksum() checksum} attribute.
   * An equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for checksum
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableProcessedRoute withChecksum(Long value)
  {
    // As with routeId, a null argument fails the equals test and then throws from requireNonNull
    // with the name checksum.
    if (this.checksum.equals(value)) {
      return this;
    }
    Long newValue = Objects.requireNonNull(value, "checksum");
    return new ImmutableProcessedRoute(this.routeId, this.routeCompileTime, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableProcessedRoute} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another)
  {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableProcessedRoute && equalTo((ImmutableProcessedRoute) another);
  }

  private boolean equalTo(ImmutableProcessedRoute another)
  {
    // Plain equals is enough here because no field can be null after construction.
    return routeId.equals(another.routeId)
        && routeCompileTime.equals(another.routeCompileTime)
        && checksum.equals(another.checksum);
  }

  /**
   * Computes a hash code from attributes: {@code routeId}, {@code routeCompileTime}, {@code checksum}.
   * @return hashCode value
   */
  @Override
  public int hashCode()
  {
    // Uses h = 33 * h + fieldHash for each field in declaration order, so reordering fields
    // changes the hash.
    int h = 5381;
    h += (h << 5) + routeId.hashCode();
    h += (h << 5) + routeCompileTime.hashCode();
    h += (h << 5) + checksum.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code ProcessedRoute} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString()
  {
    return "ProcessedRoute{"
        + "routeId=" + routeId
        + ", routeCompileTime=" + routeCompileTime
        + ", checksum=" + checksum
        + "}";
  }

  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends ProcessedRoute
  {
    /**
     * Nullable here because Jackson may leave any field unset; null stands for a property that was
     * missing or explicit null.
     */
    @Nullable Long routeId;
    @Nullable LocalDateTime routeCompileTime;
    @Nullable Long checksum;
    @JsonProperty("route_id")
    public void setRouteId(Long routeId)
    {
      this.routeId = routeId;
    }
    @JsonProperty("route_ctime")
    public void setRouteCompileTime(LocalDateTime routeCompileTime)
    {
      this.routeCompileTime = routeCompileTime;
    }
    @JsonProperty("checksum")
    public void setChecksum(Long checksum)
    {
      this.checksum = checksum;
    }
    /**
     * These getters throw because the holder exists only to carry parsed values into fromJson.
     */
    @Override
    public Long getRouteId() { throw new UnsupportedOperationException(); }
    @Override
    public LocalDateTime getRouteCompileTime() { throw new UnsupportedOperationException(); }
    @Override
    public Long getChecksum() { throw new UnsupportedOperationException(); }
  }

  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableProcessedRoute fromJson(Json json)
  {
    ProcessedRoute.Builder builder = new ProcessedRoute.Builder();
    // A null or missing field skips its setter, so its bit stays set and build() reports it by
    // name rather than failing on a null.
    if (json.routeId != null) {
      builder.routeId(json.routeId);
    }
    if (json.routeCompileTime != null) {
      builder.routeCompileTime(json.routeCompileTime);
    }
    if (json.checksum != null) {
      builder.checksum(json.checksum);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link ProcessedRoute} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable ProcessedRoute instance
   */
  public static ImmutableProcessedRoute copyOf(ProcessedRoute instance)
  {
    if (instance instanceof ImmutableProcessedRoute) {
      return (ImmutableProcessedRoute) instance;
    }
    return new ProcessedRoute.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableProcessedRoute ImmutableProcessedRoute}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder
  {
    private static final long INIT_BIT_ROUTE_ID = 0x1L;
    private static final long INIT_BIT_ROUTE_COMPILE_TIME = 0x2L;
    private static final long INIT_BIT_CHECKSUM = 0x4L;
    /**
     * Three required attributes, bits 0x1, 0x2 and 0x4, all set at start: 0x7.
     */
    private long initBits = 0x7L;

    private @Nullable Long routeId;
    private @Nullable LocalDateTime routeCompileTime;
    private @Nullable Long checksum;

    public Builder()
    {
      // Blocks any other subclass, so the casts to ProcessedRoute.Builder in the setters cannot
      // fail.
      if (!(this instanceof ProcessedRoute.Builder)) throw new UnsupportedOperationException("Use: new ProcessedRoute.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code ProcessedRoute} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
@CanIgnoreReturnValue 
    public final ProcessedRoute.Builder from(ProcessedRoute instance)
    {
      Objects.requireNonNull(instance, "instance");
      // Each getter of the source must be non-null, or the matching setter throws a
      // NullPointerException naming the attribute.
      routeId(instance.getRouteId());
      routeCompileTime(instance.getRouteCompileTime());
      checksum(instance.getChecksum());
      return (ProcessedRoute.Builder) this;
    }

    /**
     * Initializes the value for the {@link ProcessedRoute#getRouteId() routeId} attribute.
     * @param routeId The value for routeId 
     * @return {@code this} builder for use in a chained invocation
     */
@JsonProperty("route_id")
    @CanIgnoreReturnValue 
    public final ProcessedRoute.Builder routeId(Long routeId)
    {
      // Rejects null at once so that build() can pass the fields on without checking them again.
      this.routeId = Objects.requireNonNull(routeId, "routeId");
      initBits &= ~INIT_BIT_ROUTE_ID;
      return (ProcessedRoute.Builder) this;
    }

    /**
     * Initializes the value for the {@link ProcessedRoute#getRouteCompileTime() routeCompileTime} attribute.
     * @param routeCompileTime The value for routeCompileTime 
     * @return {@code this} builder for use in a chained invocation
     */
@JsonProperty("route_ctime")
    @CanIgnoreReturnValue 
    public final ProcessedRoute.Builder routeCompileTime(LocalDateTime routeCompileTime)
    {
      this.routeCompileTime = Objects.requireNonNull(routeCompileTime, "routeCompileTime");
      initBits &= ~INIT_BIT_ROUTE_COMPILE_TIME;
      return (ProcessedRoute.Builder) this;
    }

    /**
     * Initializes the value for the {@link ProcessedRoute#getChecksum() checksum} attribute.
     * @param checksum The value for checksum 
     * @return {@code this} builder for use in a chained invocation
     */
@JsonProperty("checksum")
    @CanIgnoreReturnValue 
    public final ProcessedRoute.Builder checksum(Long checksum)
    {
      this.checksum = Objects.requireNonNull(checksum, "checksum");
      initBits &= ~INIT_BIT_CHECKSUM;
      return (ProcessedRoute.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableProcessedRoute ImmutableProcessedRoute}.
     * @return An immutable instance of ProcessedRoute
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableProcessedRoute build()
    {
      // Any bit still set names a required attribute that was never given; for example initBits
      // 0x2 means only routeCompileTime is missing.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableProcessedRoute(
          routeId,
          routeCompileTime,
          checksum);
    }

    private String formatRequiredAttributesMessage()
    {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_ROUTE_ID) != 0) {
        attributes.add("routeId");
      }
      if ((initBits & INIT_BIT_ROUTE_COMPILE_TIME) != 0) {
        attributes.add("routeCompileTime");
      }
      if ((initBits & INIT_BIT_CHECKSUM) != 0) {
        attributes.add("checksum");
      }
      return "Cannot build ProcessedRoute, some of required attributes are not set " + attributes;
    }
  }
}
