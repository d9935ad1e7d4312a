package com.pritenix.ovr.configuration.model;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.task.model.Quantity;
import com.pritenix.ovr.task.model.RpmType;
import com.pritenix.ovr.task.model.SingleType;
import com.pritenix.ovr.task.model.SpectrumBandType;
import com.pritenix.ovr.task.model.TaskMeasurementKindType;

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
 * Immutable implementation of {@link MeasureSetup}.
 *
 * @see MeasureSetup
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableMeasureSetup implements MeasureSetup {
  private final TaskMeasurementKindType kind;
  private final String name;
  private final Quantity quantity;
  private final long resultId;
  private final long taskId;
  private final @Nullable SingleType singleType;
  private final @Nullable RpmType rpmType;
  private final @Nullable SpectrumBandType spectrumBandType;
  private final boolean spmNormalized;

  private ImmutableMeasureSetup(ImmutableMeasureSetup.Builder builder) {
    this.kind = builder.kind;
    this.name = builder.name;
    this.quantity = builder.quantity;
    this.resultId = builder.resultId;
    this.taskId = builder.taskId;
    this.singleType = builder.singleType;
    this.rpmType = builder.rpmType;
    this.spectrumBandType = builder.spectrumBandType;
    // If spmNormalized was never set on the builder, the value comes from the interface's default
    // getter rather than the builder's field. Without this, an unset flag would silently become
    // false instead of the interface's default.
    this.spmNormalized = builder.spmNormalizedIsSet()
        ? builder.spmNormalized
        : MeasureSetup.super.getSpmNormalized();
  }

  /**
   * This constructor does no null checks. Callers must pass non-null kind, name and quantity;
   * every with-method validates its new value before calling it.
   */
  private ImmutableMeasureSetup(
      TaskMeasurementKindType kind, 
      String name, 
      Quantity quantity, 
      long resultId, 
      long taskId, 
      @Nullable SingleType singleType, 
      @Nullable RpmType rpmType, 
      @Nullable SpectrumBandType spectrumBandType, 
      boolean spmNormalized) {
    this.kind = kind;
    this.name = name;
    this.quantity = quantity;
    this.resultId = resultId;
    this.taskId = taskId;
    this.singleType = singleType;
    this.rpmType = rpmType;
    this.spectrumBandType = spectrumBandType;
    this.spmNormalized = spmNormalized;
  }

  @Override
  public TaskMeasurementKindType getKind() {
    return kind;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Quantity getQuantity() {
    return quantity;
  }

  @Override
  public long getResultId() {
    return resultId;
  }

  @Override
  public long getTaskId() {
    return taskId;
  }

  @Override
  public Optional<SingleType> getSingleType() {
    return Optional.ofNullable(singleType);
  }

  @Override
  public Optional<RpmType> getRpmType() {
    return Optional.ofNullable(rpmType);
  }

  @Override
  public Optional<SpectrumBandType> getSpectrumBandType() {
    return Optional.ofNullable(spectrumBandType);
  }

  @Override
  public boolean getSpmNormalized() {
    return spmNormalized;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MeasureSetup#getKind() kind} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for kind
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasureSetup withKind(TaskMeasurementKindType value) {
    // Reference comparison is enough for the no-op shortcut. A null argument never equals the
    // non-null field, so it falls through to requireNonNull and throws.
    if (this.kind == value) return this;
    TaskMeasurementKindType newValue = Objects.requireNonNull(value, "kind");
    return new ImmutableMeasureSetup(newValue, this.name, this.quantity, this.resultId, this.taskId, this.singleType, this.rpmType, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MeasureSetup#getName() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasureSetup withName(String value) {
    // name.equals(null) is false, so a null argument reaches requireNonNull and throws rather than
    // returning this.
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableMeasureSetup(this.kind, newValue, this.quantity, this.resultId, this.taskId, this.singleType, this.rpmType, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MeasureSetup#getQuantity() quantity} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for quantity
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasureSetup withQuantity(Quantity value) {
    if (this.quantity == value) return this;
    Quantity newValue = Objects.requireNonNull(value, "quantity");
    return new ImmutableMeasureSetup(this.kind, this.name, newValue, this.resultId, this.taskId, this.singleType, this.rpmType, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MeasureSetup#getResultId() resultId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resultId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasureSetup withResultId(long value) {
    if (this.resultId == value) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, value, this.taskId, this.singleType, this.rpmType, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MeasureSetup#getTaskId() taskId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for taskId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasureSetup withTaskId(long value) {
    if (this.taskId == value) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, this.resultId, value, this.singleType, this.rpmType, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a <em>present</em> value for the optional {@link MeasureSetup#getSingleType() singleType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for singleType
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasureSetup withSingleType(SingleType value) {
    // The null check comes before the comparison, so a null argument always throws, even though
    // the stored field may itself be null.
    SingleType newValue = Objects.requireNonNull(value, "singleType");
    if (this.singleType == newValue) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, this.resultId, this.taskId, newValue, this.rpmType, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link MeasureSetup#getSingleType() singleType} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for singleType
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasureSetup withSingleType(Optional<? extends SingleType> optional) {
    // An empty Optional maps to null, which clears singleType. If it is already absent, this is
    // returned unchanged.
    @Nullable SingleType value = optional.orElse(null);
    if (Objects.equals(this.singleType, value)) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, this.resultId, this.taskId, value, this.rpmType, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a <em>present</em> value for the optional {@link MeasureSetup#getRpmType() rpmType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for rpmType
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasureSetup withRpmType(RpmType value) {
    RpmType newValue = Objects.requireNonNull(value, "rpmType");
    if (this.rpmType == newValue) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, this.resultId, this.taskId, this.singleType, newValue, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link MeasureSetup#getRpmType() rpmType} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for rpmType
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasureSetup withRpmType(Optional<? extends RpmType> optional) {
    // An empty Optional clears rpmType. If the field is already null, Objects.equals matches and
    // this is returned.
    @Nullable RpmType value = optional.orElse(null);
    if (Objects.equals(this.rpmType, value)) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, this.resultId, this.taskId, this.singleType, value, this.spectrumBandType, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a <em>present</em> value for the optional {@link MeasureSetup#getSpectrumBandType() spectrumBandType} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value The value for spectrumBandType
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasureSetup withSpectrumBandType(SpectrumBandType value) {
    SpectrumBandType newValue = Objects.requireNonNull(value, "spectrumBandType");
    if (this.spectrumBandType == newValue) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, this.resultId, this.taskId, this.singleType, this.rpmType, newValue, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link MeasureSetup#getSpectrumBandType() spectrumBandType} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for spectrumBandType
   * @return A modified copy of {@code this} object
   */
  public final ImmutableMeasureSetup withSpectrumBandType(Optional<? extends SpectrumBandType> optional) {
    // An empty Optional clears spectrumBandType. If the field is already null, this is returned.
    @Nullable SpectrumBandType value = optional.orElse(null);
    if (Objects.equals(this.spectrumBandType, value)) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, this.resultId, this.taskId, this.singleType, this.rpmType, value, this.spmNormalized);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MeasureSetup#getSpmNormalized() spmNormalized} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for spmNormalized
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMeasureSetup withSpmNormalized(boolean value) {
    if (this.spmNormalized == value) return this;
    return new ImmutableMeasureSetup(this.kind, this.name, this.quantity, this.resultId, this.taskId, this.singleType, this.rpmType, this.spectrumBandType, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMeasureSetup} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMeasureSetup
        && equalTo((ImmutableMeasureSetup) another);
  }

  /**
   * Required fields are compared directly because they are never null. The three optional fields
   * may be null, so they go through Objects.equals.
   */
  private boolean equalTo(ImmutableMeasureSetup another) {
    return kind.equals(another.kind)
        && name.equals(another.name)
        && quantity.equals(another.quantity)
        && resultId == another.resultId
        && taskId == another.taskId
        && Objects.equals(singleType, another.singleType)
        && Objects.equals(rpmType, another.rpmType)
        && Objects.equals(spectrumBandType, another.spectrumBandType)
        && spmNormalized == another.spmNormalized;
  }

  /**
   * Computes a hash code from attributes: {@code kind}, {@code name}, {@code quantity}, {@code resultId}, {@code taskId}, {@code singleType}, {@code rpmType}, {@code spectrumBandType}, {@code spmNormalized}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h*33 + field hash, because h + (h << 5) equals 33*h. For example, the
    // first step gives 5381*33 + kind.hashCode() = 177573 + kind.hashCode(). Overflow wraps
    // silently, which is fine for a hash. Objects.hashCode maps an absent optional to 0.
    int h = 5381;
    h += (h << 5) + kind.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + quantity.hashCode();
    h += (h << 5) + Long.hashCode(resultId);
    h += (h << 5) + Long.hashCode(taskId);
    h += (h << 5) + Objects.hashCode(singleType);
    h += (h << 5) + Objects.hashCode(rpmType);
    h += (h << 5) + Objects.hashCode(spectrumBandType);
    h += (h << 5) + Boolean.hashCode(spmNormalized);
    return h;
  }

  /**
   * Prints the immutable value {@code MeasureSetup} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("MeasureSetup{");
    builder.append("kind=").append(kind);
    builder.append(", ");
    builder.append("name=").append(name);
    builder.append(", ");
    builder.append("quantity=").append(quantity);
    builder.append(", ");
    builder.append("resultId=").append(resultId);
    builder.append(", ");
    builder.append("taskId=").append(taskId);
    // Absent optional attributes are left out of the output entirely rather than printed as null.
    if (singleType != null) {
      builder.append(", ");
      builder.append("singleType=").append(singleType);
    }
    if (rpmType != null) {
      builder.append(", ");
      builder.append("rpmType=").append(rpmType);
    }
    if (spectrumBandType != null) {
      builder.append(", ");
      builder.append("spectrumBandType=").append(spectrumBandType);
    }
    builder.append(", ");
    builder.append("spmNormalized=").append(spmNormalized);
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code MeasureSetup} instance.
   * @param instance The instance to copy
   * @return A copied immutable MeasureSetup instance
   */
  public static ImmutableMeasureSetup copyOf(MeasureSetup instance) {
    // An instance that is already immutable is returned as-is, with no copy made. Any other
    // implementation is rebuilt through the builder, so a missing required value fails there.
    if (instance instanceof ImmutableMeasureSetup) {
      return (ImmutableMeasureSetup) instance;
    }
    return new MeasureSetup.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableMeasureSetup ImmutableMeasureSetup}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_KIND = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_QUANTITY = 0x4L;
    private static final long INIT_BIT_RESULT_ID = 0x8L;
    private static final long INIT_BIT_TASK_ID = 0x10L;
    /**
     * This lives in a separate bit set from initBits, so setting spmNormalized is tracked without
     * making it required.
     */
    private static final long OPT_BIT_SPM_NORMALIZED = 0x1L;
    /**
     * Starts with one bit set for each of the five required attributes (0x1 through 0x10, so
     * 0x1f). Each required setter clears its own bit, so build() succeeds only once the value
     * reaches 0.
     */
    private long initBits = 0x1fL;
    private long optBits;

    private @Nullable TaskMeasurementKindType kind;
    private @Nullable String name;
    private @Nullable Quantity quantity;
    private long resultId;
    private long taskId;
    private @Nullable SingleType singleType;
    private @Nullable RpmType rpmType;
    private @Nullable SpectrumBandType spectrumBandType;
    private boolean spmNormalized;

    /**
     * Only the {@code MeasureSetup.Builder} subclass may be instantiated.
     */
    public Builder() {
      // Only MeasureSetup.Builder may be instantiated, so every setter can safely cast this to
      // MeasureSetup.Builder when returning it for chaining.
      if (!(this instanceof MeasureSetup.Builder)) {
        throw new UnsupportedOperationException("Use: new MeasureSetup.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code MeasureSetup} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder from(MeasureSetup instance) {
      Objects.requireNonNull(instance, "instance");
      kind(instance.getKind());
      name(instance.getName());
      quantity(instance.getQuantity());
      resultId(instance.getResultId());
      taskId(instance.getTaskId());
      // The required attributes are copied unconditionally and replace whatever the builder held
      // before.
      Optional<SingleType> singleTypeOptional = instance.getSingleType();
      // An absent optional on the source is skipped rather than applied, so a value already
      // present in this builder survives from(). Calling singleType(Optional.empty()) directly
      // would clear it instead.
      if (singleTypeOptional.isPresent()) {
        singleType(singleTypeOptional);
      }
      Optional<RpmType> rpmTypeOptional = instance.getRpmType();
      if (rpmTypeOptional.isPresent()) {
        rpmType(rpmTypeOptional);
      }
      Optional<SpectrumBandType> spectrumBandTypeOptional = instance.getSpectrumBandType();
      if (spectrumBandTypeOptional.isPresent()) {
        spectrumBandType(spectrumBandTypeOptional);
      }
      spmNormalized(instance.getSpmNormalized());
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the value for the {@link MeasureSetup#getKind() kind} attribute.
     * @param kind The value for kind 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder kind(TaskMeasurementKindType kind) {
      // Null is rejected before the init bit is cleared, so a failed call leaves kind still marked
      // as missing.
      this.kind = Objects.requireNonNull(kind, "kind");
      initBits &= ~INIT_BIT_KIND;
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the value for the {@link MeasureSetup#getName() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the value for the {@link MeasureSetup#getQuantity() quantity} attribute.
     * @param quantity The value for quantity 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder quantity(Quantity quantity) {
      this.quantity = Objects.requireNonNull(quantity, "quantity");
      initBits &= ~INIT_BIT_QUANTITY;
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the value for the {@link MeasureSetup#getResultId() resultId} attribute.
     * @param resultId The value for resultId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder resultId(long resultId) {
      this.resultId = resultId;
      initBits &= ~INIT_BIT_RESULT_ID;
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the value for the {@link MeasureSetup#getTaskId() taskId} attribute.
     * @param taskId The value for taskId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder taskId(long taskId) {
      this.taskId = taskId;
      initBits &= ~INIT_BIT_TASK_ID;
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the optional value {@link MeasureSetup#getSingleType() singleType} to singleType.
     * @param singleType The value for singleType
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder singleType(SingleType singleType) {
      this.singleType = Objects.requireNonNull(singleType, "singleType");
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the optional value {@link MeasureSetup#getSingleType() singleType} to singleType.
     * @param singleType The value for singleType
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder singleType(Optional<? extends SingleType> singleType) {
      // An empty Optional stores null, so the attribute becomes absent on build.
      this.singleType = singleType.orElse(null);
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the optional value {@link MeasureSetup#getRpmType() rpmType} to rpmType.
     * @param rpmType The value for rpmType
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder rpmType(RpmType rpmType) {
      this.rpmType = Objects.requireNonNull(rpmType, "rpmType");
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the optional value {@link MeasureSetup#getRpmType() rpmType} to rpmType.
     * @param rpmType The value for rpmType
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder rpmType(Optional<? extends RpmType> rpmType) {
      this.rpmType = rpmType.orElse(null);
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the optional value {@link MeasureSetup#getSpectrumBandType() spectrumBandType} to spectrumBandType.
     * @param spectrumBandType The value for spectrumBandType
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder spectrumBandType(SpectrumBandType spectrumBandType) {
      this.spectrumBandType = Objects.requireNonNull(spectrumBandType, "spectrumBandType");
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the optional value {@link MeasureSetup#getSpectrumBandType() spectrumBandType} to spectrumBandType.
     * @param spectrumBandType The value for spectrumBandType
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder spectrumBandType(Optional<? extends SpectrumBandType> spectrumBandType) {
      this.spectrumBandType = spectrumBandType.orElse(null);
      return (MeasureSetup.Builder) this;
    }

    /**
     * Initializes the value for the {@link MeasureSetup#getSpmNormalized() spmNormalized} attribute.
     * <p><em>If not set, this attribute will have a default value as returned by the initializer of {@link MeasureSetup#getSpmNormalized() spmNormalized}.</em>
     * @param spmNormalized The value for spmNormalized 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final MeasureSetup.Builder spmNormalized(boolean spmNormalized) {
      this.spmNormalized = spmNormalized;
      // Marks the value as explicitly set, so even an explicit false overrides the interface
      // default.
      optBits |= OPT_BIT_SPM_NORMALIZED;
      return (MeasureSetup.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableMeasureSetup ImmutableMeasureSetup}.
     * @return An immutable instance of MeasureSetup
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableMeasureSetup build() {
      // Any bit still set means a required attribute was never given. The optional attributes and
      // spmNormalized have no init bit, so they are never required.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      // Hands the builder to the constructor so that spmNormalized can fall back to its default
      // when unset.
      return new ImmutableMeasureSetup(this);
    }

    private boolean spmNormalizedIsSet() {
      return (optBits & OPT_BIT_SPM_NORMALIZED) != 0;
    }

    /**
     * Lists the missing names in a fixed declaration order. For example, initBits 0x6 yields
     * [name, quantity].
     */
    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_KIND) != 0) attributes.add("kind");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_QUANTITY) != 0) attributes.add("quantity");
      if ((initBits & INIT_BIT_RESULT_ID) != 0) attributes.add("resultId");
      if ((initBits & INIT_BIT_TASK_ID) != 0) attributes.add("taskId");
      return "Cannot build MeasureSetup, some of required attributes are not set " + attributes;
    }
  }
}
