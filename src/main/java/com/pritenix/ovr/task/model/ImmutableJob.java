package com.pritenix.ovr.task.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type with name required, kindOfMeasurement optional and stored as null when absent, and an
 * ImmutableList of subtasks.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressWarnings({"QualifierName"})
public final class ImmutableJob extends Job {
  private final String name;
  private final @Nullable TaskMeasurementKindType kindOfMeasurement;
  private final ImmutableList<Task> subtasks;

  private ImmutableJob(String name, @Nullable TaskMeasurementKindType kindOfMeasurement, ImmutableList<Task> subtasks) {
    this.name = name;
    this.kindOfMeasurement = kindOfMeasurement;
    this.subtasks = subtasks;
  }

  /**
   * テスト名称
   * @return テスト名称
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * 測定種別
   * @return 測定種別
   */
  @Override
  public Optional<TaskMeasurementKindType> getKindOfMeasurement() {
    // The null field is exposed as Optional.empty().
    return Optional.ofNullable(kindOfMeasurement);
  }

  /**
   * 子テスト
   * @return 子テスト
   */
  @Override
  public ImmutableList<Task> getSubtasks() {
    return subtasks;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Job#getName() name} attribute.
   * A value strict equality check is used to determine whether to return {@code this} or a new copy.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableJob withName(String value) {
    // Equality is checked before the null check, so a null value fails here with a
    // NullPointerException from equals rather than the "name" message.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableJob(newValue, this.kindOfMeasurement, this.subtasks);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Job#getKindOfMeasurement() kindOfMeasurement} attribute.
   * @param value The value for kindOfMeasurement
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJob withKindOfMeasurement(TaskMeasurementKindType value) {
    TaskMeasurementKindType newValue = Objects.requireNonNull(value, "kindOfMeasurement");
    // An enum-style reference comparison, so an identical value returns this without copying.
    if (this.kindOfMeasurement == newValue) return this;
    return new ImmutableJob(this.name, newValue, this.subtasks);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link Job#getKindOfMeasurement() kindOfMeasurement} attribute.
   * An equality check is used on inner value to determine whether to return {@code this} or a new copy.
   * @param optional A value for kindOfMeasurement
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJob withKindOfMeasurement(Optional<? extends TaskMeasurementKindType> optional) {
    // An empty Optional clears the attribute.
    @Nullable TaskMeasurementKindType value = optional.orElse(null);
    if (Objects.equals(this.kindOfMeasurement, value)) return this;
    return new ImmutableJob(this.name, value, this.subtasks);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Job#getSubtasks() subtasks}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJob withSubtasks(Task... elements) {
    // Always copies the array, even when the contents match; ImmutableList.copyOf rejects null
    // elements.
    ImmutableList<Task> newValue = ImmutableList.copyOf(elements);
    return new ImmutableJob(this.name, this.kindOfMeasurement, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link Job#getSubtasks() subtasks}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of subtasks elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableJob withSubtasks(Iterable<? extends Task> elements) {
    // Only the identical list instance short-circuits; an equal but different iterable is still
    // copied.
    if (this.subtasks == elements) return this;
    ImmutableList<Task> newValue = ImmutableList.copyOf(elements);
    return new ImmutableJob(this.name, this.kindOfMeasurement, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableJob} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableJob
        && equalTo((ImmutableJob) another);
  }

  private boolean equalTo(ImmutableJob another) {
    return name.equals(another.name)
        && Objects.equals(kindOfMeasurement, another.kindOfMeasurement)
        && subtasks.equals(another.subtasks);
  }

  /**
   * Computes a hash code from attributes: {@code name}, {@code kindOfMeasurement}, {@code subtasks}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Hash of the form h = h*33 + field for each attribute in turn, so reordering fields changes
    // hashes.
    int h = 5381;
    h += (h << 5) + name.hashCode();
    h += (h << 5) + Objects.hashCode(kindOfMeasurement);
    h += (h << 5) + subtasks.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Job} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues leaves kindOfMeasurement out of the text when it is absent.
    return MoreObjects.toStringHelper("Job")
        .omitNullValues()
        .add("name", name)
        .add("kindOfMeasurement", kindOfMeasurement)
        .add("subtasks", subtasks)
        .toString();
  }

  /**
   * Creates an immutable copy of a {@link Job} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Job instance
   */
  public static ImmutableJob copyOf(Job instance) {
    // Other Job implementations are rebuilt through the builder, which checks that name is
    // present.
    if (instance instanceof ImmutableJob) {
      return (ImmutableJob) instance;
    }
    return new Job.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableJob ImmutableJob}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   * @see ImmutableJob
   */
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_NAME = 0x1L;
    /**
     * Each set bit is a required attribute still missing; bit 0x1 is name, and it is cleared by
     * name().
     */
    private long initBits = 0x1L;

    private @Nullable String name;
    private @Nullable TaskMeasurementKindType kindOfMeasurement;
    private ImmutableList.Builder<Task> subtasks = ImmutableList.builder();

    /**
     * Creates a builder for {@link ImmutableJob ImmutableJob} instances.
     * Only usable through the {@code Job.Builder} subclass.
     * <pre>
     * new Job.Builder()
     *    .from(new ImmutableJob()) // &#x2190; copy attributes from an instance
     *    .name(String) // required {@link Job#getName() name}
     *    .kindOfMeasurement(com.pritenix.ovr.task.model.TaskMeasurementKindType) // optional {@link Job#getKindOfMeasurement() kindOfMeasurement}
     *    .addSubtasks|addAllSubtasks(com.pritenix.ovr.task.model.Task) // {@link Job#getSubtasks() subtasks} elements
     *    .build();
     * </pre>
     */
    public Builder() {
      // Blocks direct instantiation so that the chained methods' cast to Job.Builder always
      // succeeds.
      if (!(this instanceof Job.Builder)) {
        throw new UnsupportedOperationException("Use: new Job.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code Job} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Job.Builder from(Job instance) {
      Objects.requireNonNull(instance, "instance");
      name(instance.getName());
      Optional<TaskMeasurementKindType> kindOfMeasurementOptional = instance.getKindOfMeasurement();
      // An absent value is not copied, so a kindOfMeasurement already set on the builder is kept.
      if (kindOfMeasurementOptional.isPresent()) {
        kindOfMeasurement(kindOfMeasurementOptional);
      }
      // Subtasks are appended to those already in the builder, so calling from twice duplicates
      // them.
      addAllSubtasks(instance.getSubtasks());
      return (Job.Builder) this;
    }

    /**
     * テスト名称
     * @param name テスト名称
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Job.Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return (Job.Builder) this;
    }

    /**
     * 測定種別
     * @param kindOfMeasurement 測定種別
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Job.Builder kindOfMeasurement(TaskMeasurementKindType kindOfMeasurement) {
      this.kindOfMeasurement = Objects.requireNonNull(kindOfMeasurement, "kindOfMeasurement");
      return (Job.Builder) this;
    }

    /**
     * Initializes the optional value {@link Job#getKindOfMeasurement() kindOfMeasurement} to kindOfMeasurement.
     * @param kindOfMeasurement The value for kindOfMeasurement
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Job.Builder kindOfMeasurement(Optional<? extends TaskMeasurementKindType> kindOfMeasurement) {
      this.kindOfMeasurement = kindOfMeasurement.orElse(null);
      return (Job.Builder) this;
    }

    /**
     * Adds one element to {@link Job#getSubtasks() subtasks} list.
     * @param element A subtasks element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Job.Builder addSubtasks(Task element) {
      this.subtasks.add(element);
      return (Job.Builder) this;
    }

    /**
     * Adds elements to {@link Job#getSubtasks() subtasks} list.
     * @param elements An array of subtasks elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Job.Builder addSubtasks(Task... elements) {
      this.subtasks.add(elements);
      return (Job.Builder) this;
    }

    /**
     * Sets or replaces all elements for {@link Job#getSubtasks() subtasks} list.
     * @param elements An iterable of subtasks elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Job.Builder subtasks(Iterable<? extends Task> elements) {
      // Unlike addAllSubtasks, this discards the elements gathered so far.
      this.subtasks = ImmutableList.builder();
      return addAllSubtasks(elements);
    }

    /**
     * Adds elements to {@link Job#getSubtasks() subtasks} list.
     * @param elements An iterable of subtasks elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Job.Builder addAllSubtasks(Iterable<? extends Task> elements) {
      this.subtasks.addAll(elements);
      return (Job.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableJob ImmutableJob}.
     * @return An immutable instance of Job
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableJob build() {
      // Fails while any required bit is still set, which currently means name was never given.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // subtasks.build() snapshots the list, so later builder calls do not alter the built
      // instance.
      return new ImmutableJob(name, kindOfMeasurement, subtasks.build());
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Lists the names of the missing attributes in the exception message.
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      return "Cannot build Job, some of required attributes are not set " + attributes;
    }
  }
}
