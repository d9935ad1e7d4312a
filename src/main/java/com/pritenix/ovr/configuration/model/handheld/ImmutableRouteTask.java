package com.pritenix.ovr.configuration.model.handheld;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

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
 * Immutable implementation of {@link RouteTask}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new RouteTask.Builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableRouteTask.copyOf()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableRouteTask implements RouteTask {
  /**
   * Required attributes are never null once built: the builder refuses to build without them and
   * every with-method rejects null.
   */
  private final Long measLocationId;
  private final Long taskId;
  private final String name;
  private final Long measSetupId;
  /**
   * Null stands for an absent sensorId; getSensorId wraps it in an Optional.
   */
  @Nullable
  private final Long sensorId;
  private final boolean spmNormalized;

  /**
   * Only build() calls this, after checking that all four required bits are cleared, so the
   * required fields copied here are non-null.
   */
  private ImmutableRouteTask(ImmutableRouteTask.Builder builder) {
    this.measLocationId = builder.measLocationId;
    this.taskId = builder.taskId;
    this.name = builder.name;
    this.measSetupId = builder.measSetupId;
    this.sensorId = builder.sensorId;
    // When spmNormalized was never set on the builder, the interface default is used (false), not
    // the builder field's own zero value.
    this.spmNormalized = builder.spmNormalizedIsSet()
        ? builder.spmNormalized
        : RouteTask.super.getSpmNormalized();
  }

  /**
   * Trusted copy path for the with-methods; it does no null checks, so callers must pass
   * already-checked values.
   */
  private ImmutableRouteTask(
      Long measLocationId,
      Long taskId,
      String name,
      Long measSetupId,
      @Nullable Long sensorId,
      boolean spmNormalized) {
    this.measLocationId = measLocationId;
    this.taskId = taskId;
    this.name = name;
    this.measSetupId = measSetupId;
    this.sensorId = sensorId;
    this.spmNormalized = spmNormalized;
  }

  /**
   * @return The value of the {@code measLocationId} attribute
   */
  @Override
  public Long getMeasLocationId() {
    return measLocationId;
  }

  /**
   * @return The value of the {@code taskId} attribute
   */
  @Override
  public Long getTaskId() {
    return taskId;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * @return The value of the {@code measSetupId} attribute
   */
  @Override
  public Long getMeasSetupId() {
    return measSetupId;
  }

  /**
   * @return The value of the {@code sensorId} attribute
   */
  @Override
  public Optional<Long> getSensorId() {
    return Optional.ofNullable(sensorId);
  }

  /**
   * @return The value of the {@code spmNormalized} attribute
   */
  @Override
  public boolean getSpmNormalized() {
    return spmNormalized;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RouteTask#getMeasLocationId() measLocationId} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for measLocationId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRouteTask withMeasLocationId(Long value) {
    // The equals call comes before the null check, so a null argument makes equals return false
    // and then requireNonNull throws.
    if (this.measLocationId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "measLocationId");
    return new ImmutableRouteTask(newValue, this.taskId, this.name, this.measSetupId, this.sensorId, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RouteTask#getTaskId() taskId} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for taskId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRouteTask withTaskId(Long value) {
    if (this.taskId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "taskId");
    return new ImmutableRouteTask(this.measLocationId, newValue, this.name, this.measSetupId, this.sensorId, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RouteTask#getName() name} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRouteTask withName(String value) {
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableRouteTask(this.measLocationId, this.taskId, newValue, this.measSetupId, this.sensorId, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RouteTask#getMeasSetupId() measSetupId} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for measSetupId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRouteTask withMeasSetupId(Long value) {
    if (this.measSetupId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "measSetupId");
    return new ImmutableRouteTask(this.measLocationId, this.taskId, this.name, newValue, this.sensorId, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link RouteTask#getSensorId() sensorId} attribute.
   * An equals check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for sensorId
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRouteTask withSensorId(long value) {
    // The primitive argument is boxed here, so this overload can only set a present value, never
    // clear it.
    @Nullable Long newValue = value;
    if (Objects.equals(this.sensorId, newValue)) return this;
    return new ImmutableRouteTask(this.measLocationId, this.taskId, this.name, this.measSetupId, newValue, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link RouteTask#getSensorId() sensorId} attribute.
   * An equals check is used on the unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for sensorId
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRouteTask withSensorId(Optional<Long> optional) {
    // An empty Optional clears sensorId; when sensorId is already absent, this is returned
    // unchanged.
    @Nullable Long value = optional.orElse(null);
    if (Objects.equals(this.sensorId, value)) return this;
    return new ImmutableRouteTask(this.measLocationId, this.taskId, this.name, this.measSetupId, value, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RouteTask#getSpmNormalized() spmNormalized} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for spmNormalized
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRouteTask withSpmNormalized(boolean value) {
    if (this.spmNormalized == value) return this;
    return new ImmutableRouteTask(this.measLocationId, this.taskId, this.name, this.measSetupId, this.sensorId, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRouteTask} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Only other ImmutableRouteTask instances can be equal; another RouteTask implementation with
    // the same values is not.
    if (this == another) return true;
    return another instanceof ImmutableRouteTask
        && equalTo((ImmutableRouteTask) another);
  }

  private boolean equalTo(ImmutableRouteTask another) {
    return measLocationId.equals(another.measLocationId)
        && taskId.equals(another.taskId)
        && name.equals(another.name)
        && measSetupId.equals(another.measSetupId)
        && Objects.equals(sensorId, another.sensorId)
        && spmNormalized == another.spmNormalized;
  }

  /**
   * Computes a hash code from attributes: {@code measLocationId}, {@code taskId}, {@code name}, {@code measSetupId}, {@code sensorId}, {@code spmNormalized}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = h * 33 + fieldHash, starting from 5381, and int overflow just wraps
    // around.
    int h = 5381;
    h += (h << 5) + measLocationId.hashCode();
    h += (h << 5) + taskId.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + measSetupId.hashCode();
    h += (h << 5) + Objects.hashCode(sensorId);
    // Boolean.hashCode gives 1231 for true and 1237 for false.
    h += (h << 5) + Boolean.hashCode(spmNormalized);
    return h;
  }

  /**
   * Prints the immutable value {@code RouteTask} with current attribute values.
   * Note that an absent optional value is omitted.
   * @return A string representation
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("RouteTask{");
    builder.append("measLocationId=").append(measLocationId);
    builder.append(", ");
    builder.append("taskId=").append(taskId);
    builder.append(", ");
    builder.append("name=").append(name);
    builder.append(", ");
    builder.append("measSetupId=").append(measSetupId);
    // An absent sensorId leaves out the whole "sensorId=" part, including its separator.
    if (sensorId != null) {
      builder.append(", ");
      builder.append("sensorId=").append(sensorId);
    }
    builder.append(", ");
    builder.append("spmNormalized=").append(spmNormalized);
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code RouteTask} instance.
   * @param instance The instance from which to copy values
   * @return A copied immutable RouteTask instance
   */
  public static ImmutableRouteTask copyOf(RouteTask instance) {
    // An instance that is already immutable is returned as is, with no copy made.
    if (instance instanceof ImmutableRouteTask) {
      return (ImmutableRouteTask) instance;
    }
    return new RouteTask.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableRouteTask ImmutableRouteTask}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Each required attribute owns one bit of initBits; a setter clears its bit, and build needs
     * all four cleared.
     */
    private static final long INIT_BIT_MEAS_LOCATION_ID = 0x1L;
    private static final long INIT_BIT_TASK_ID = 0x2L;
    private static final long INIT_BIT_NAME = 0x4L;
    private static final long INIT_BIT_MEAS_SETUP_ID = 0x8L;
    /**
     * optBits only records whether spmNormalized was set explicitly, so that an explicit false can
     * be told apart from the default.
     */
    private static final long OPT_BIT_SPM_NORMALIZED = 0x1L;
    /**
     * 0xf has all four required bits set, meaning nothing has been initialised yet.
     */
    private long initBits = 0xfL;
    private long optBits;

    private @Nullable Long measLocationId;
    private @Nullable Long taskId;
    private @Nullable String name;
    private @Nullable Long measSetupId;
    private @Nullable Long sensorId;
    private boolean spmNormalized;

    /**
     * Creates a builder for {@link ImmutableRouteTask ImmutableRouteTask} instances.
     * Only {@link RouteTask.Builder} may be instantiated.
     * <pre>
     * new RouteTask.Builder()
     *    .measLocationId(Long) // required {@link RouteTask#getMeasLocationId() measLocationId}
     *    .taskId(Long) // required {@link RouteTask#getTaskId() taskId}
     *    .name(String) // required {@link RouteTask#getName() name}
     *    .measSetupId(Long) // required {@link RouteTask#getMeasSetupId() measSetupId}
     *    .sensorId(Long?) // optional {@link RouteTask#getSensorId() sensorId}
     *    .spmNormalized(boolean) // optional {@link RouteTask#getSpmNormalized() spmNormalized}
     *    .build();
     * </pre>
     */
    public Builder() {
      // Direct instantiation is blocked so that callers go through the RouteTask.Builder subclass,
      // which all the setters cast to.
      if (!(this instanceof RouteTask.Builder)) {
        throw new UnsupportedOperationException("Use: new RouteTask.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code RouteTask} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteTask.Builder from(RouteTask instance) {
      Objects.requireNonNull(instance, "instance");
      measLocationId(instance.getMeasLocationId());
      taskId(instance.getTaskId());
      name(instance.getName());
      measSetupId(instance.getMeasSetupId());
      Optional<Long> sensorIdOptional = instance.getSensorId();
      // An absent sensorId in the source keeps any sensorId already set on this builder instead of
      // clearing it.
      if (sensorIdOptional.isPresent()) {
        sensorId(sensorIdOptional);
      }
      // This marks spmNormalized as explicitly set, so a copy keeps the source value even when it
      // equals the default.
      spmNormalized(instance.getSpmNormalized());
      return (RouteTask.Builder) this;
    }

    /**
     * Initializes the value for the {@link RouteTask#getMeasLocationId() measLocationId} attribute.
     * @param measLocationId The value for measLocationId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteTask.Builder measLocationId(Long measLocationId) {
      this.measLocationId = Objects.requireNonNull(measLocationId, "measLocationId");
      initBits &= ~INIT_BIT_MEAS_LOCATION_ID;
      return (RouteTask.Builder) this;
    }

    /**
     * Initializes the value for the {@link RouteTask#getTaskId() taskId} attribute.
     * @param taskId The value for taskId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteTask.Builder taskId(Long taskId) {
      this.taskId = Objects.requireNonNull(taskId, "taskId");
      initBits &= ~INIT_BIT_TASK_ID;
      return (RouteTask.Builder) this;
    }

    /**
     * Initializes the value for the {@link RouteTask#getName() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteTask.Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return (RouteTask.Builder) this;
    }

    /**
     * Initializes the value for the {@link RouteTask#getMeasSetupId() measSetupId} attribute.
     * @param measSetupId The value for measSetupId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteTask.Builder measSetupId(Long measSetupId) {
      this.measSetupId = Objects.requireNonNull(measSetupId, "measSetupId");
      initBits &= ~INIT_BIT_MEAS_SETUP_ID;
      return (RouteTask.Builder) this;
    }

    /**
     * Initializes the optional value {@link RouteTask#getSensorId() sensorId} to sensorId.
     * @param sensorId The value for sensorId
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteTask.Builder sensorId(long sensorId) {
      // Setting sensorId does not touch initBits, because the attribute is optional.
      this.sensorId = sensorId;
      return (RouteTask.Builder) this;
    }

    /**
     * Initializes the optional value {@link RouteTask#getSensorId() sensorId} to sensorId.
     * @param sensorId The value for sensorId
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteTask.Builder sensorId(Optional<Long> sensorId) {
      // An empty Optional resets sensorId to absent.
      this.sensorId = sensorId.orElse(null);
      return (RouteTask.Builder) this;
    }

    /**
     * Initializes the value for the {@link RouteTask#getSpmNormalized() spmNormalized} attribute.
     * If not set, this attribute will have a default value as returned by the initializer of {@link RouteTask#getSpmNormalized() spmNormalized}.
     * @param spmNormalized The value for spmNormalized 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteTask.Builder spmNormalized(boolean spmNormalized) {
      this.spmNormalized = spmNormalized;
      optBits |= OPT_BIT_SPM_NORMALIZED;
      return (RouteTask.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableRouteTask ImmutableRouteTask}.
     * @return An immutable instance of RouteTask
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableRouteTask build() {
      // Any remaining set bit names an attribute that was never given; the message lists each one
      // of them.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableRouteTask(this);
    }

    private boolean spmNormalizedIsSet() {
      return (optBits & OPT_BIT_SPM_NORMALIZED) != 0;
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_MEAS_LOCATION_ID) != 0) attributes.add("measLocationId");
      if ((initBits & INIT_BIT_TASK_ID) != 0) attributes.add("taskId");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_MEAS_SETUP_ID) != 0) attributes.add("measSetupId");
      return "Cannot build RouteTask, some of required attributes are not set " + attributes;
    }
  }
}
