package com.pritenix.ovr.anchor.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link Anchor}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new Anchor.Builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableAnchor implements Anchor {
  private final TreeNodeKey measurementLocationId;
  private final Point positionTarget;
  private final Point positionCard;

  private ImmutableAnchor(TreeNodeKey measurementLocationId, Point positionTarget, Point positionCard) {
    this.measurementLocationId = measurementLocationId;
    this.positionTarget = positionTarget;
    this.positionCard = positionCard;
  }

  /**
   * @return The value of the {@code measurementLocationId} attribute
   */
  @JsonProperty("measurementLocationId")
  @Override
  public TreeNodeKey getMeasurementLocationId() {
    return measurementLocationId;
  }

  /**
   * @return The value of the {@code positionTarget} attribute
   */
  @JsonProperty("positionTarget")
  @Override
  public Point getPositionTarget() {
    return positionTarget;
  }

  /**
   * @return The value of the {@code positionCard} attribute
   */
  @JsonProperty("positionCard")
  @Override
  public Point getPositionCard() {
    return positionCard;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Anchor#getMeasurementLocationId() measurementLocationId} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for measurementLocationId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAnchor withMeasurementLocationId(TreeNodeKey value) {
    // The identity check returns this unchanged and skips the null check when the same reference
    // is passed.
    if (this.measurementLocationId == value) return this;
    // Null is rejected here, so every instance keeps all three attributes non-null.
    TreeNodeKey newValue = Objects.requireNonNull(value, "measurementLocationId");
    return new ImmutableAnchor(newValue, this.positionTarget, this.positionCard);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Anchor#getPositionTarget() positionTarget} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for positionTarget
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAnchor withPositionTarget(Point value) {
    if (this.positionTarget == value) return this;
    Point newValue = Objects.requireNonNull(value, "positionTarget");
    return new ImmutableAnchor(this.measurementLocationId, newValue, this.positionCard);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Anchor#getPositionCard() positionCard} attribute.
   * A value strict bits equality used to compare attribute values.
   * @param value A new value for positionCard
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableAnchor withPositionCard(Point value) {
    if (this.positionCard == value) return this;
    Point newValue = Objects.requireNonNull(value, "positionCard");
    return new ImmutableAnchor(this.measurementLocationId, this.positionTarget, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableAnchor} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // The instanceof check also rejects null and other Anchor implementations, even when their
    // values are equal.
    if (this == another) return true;
    return another instanceof ImmutableAnchor
        && equalTo((ImmutableAnchor) another);
  }

  private boolean equalTo(ImmutableAnchor another) {
    // The fields are never null, so equals can be called on them without guards.
    return measurementLocationId.equals(another.measurementLocationId)
        && positionTarget.equals(another.positionTarget)
        && positionCard.equals(another.positionCard);
  }

  /**
   * Computes a hash code from attributes: {@code measurementLocationId}, {@code positionTarget}, {@code positionCard}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h*33 + hash, starting from 5381; overflow wraps silently, which is
    // harmless for a hash.
    int h = 5381;
    h += (h << 5) + measurementLocationId.hashCode();
    h += (h << 5) + positionTarget.hashCode();
    h += (h << 5) + positionCard.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code Anchor} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "Anchor{"
        + "measurementLocationId=" + measurementLocationId
        + ", positionTarget=" + positionTarget
        + ", positionCard=" + positionCard
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.NONE)
  static final class Json implements Anchor {
    @Nullable TreeNodeKey measurementLocationId;
    @Nullable Point positionTarget;
    @Nullable Point positionCard;
    Json() {
    }
    @JsonProperty("measurementLocationId")
    public void setMeasurementLocationId(TreeNodeKey measurementLocationId) {
      this.measurementLocationId = measurementLocationId;
    }
    @JsonProperty("positionTarget")
    public void setPositionTarget(Point positionTarget) {
      this.positionTarget = positionTarget;
    }
    @JsonProperty("positionCard")
    public void setPositionCard(Point positionCard) {
      this.positionCard = positionCard;
    }
    @Override
    public TreeNodeKey getMeasurementLocationId() { throw new UnsupportedOperationException(); }
    @Override
    public Point getPositionTarget() { throw new UnsupportedOperationException(); }
    @Override
    public Point getPositionCard() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableAnchor fromJson(Json json) {
    // Fields absent from the JSON stay unset, so build() fails with a message that names them.
    Anchor.Builder builder = new Anchor.Builder();
    if (json.measurementLocationId != null) {
      builder.measurementLocationId(json.measurementLocationId);
    }
    if (json.positionTarget != null) {
      builder.positionTarget(json.positionTarget);
    }
    if (json.positionCard != null) {
      builder.positionCard(json.positionCard);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link Anchor} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable Anchor instance
   */
  public static ImmutableAnchor copyOf(Anchor instance) {
    // An instance that is already immutable is returned as is, with no copy made.
    if (instance instanceof ImmutableAnchor) {
      return (ImmutableAnchor) instance;
    }
    return new Anchor.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableAnchor ImmutableAnchor}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Each bit marks a required attribute that is still unset; all three start set, 0x7.
     */
    private static final long INIT_BIT_MEASUREMENT_LOCATION_ID = 0x1L;
    private static final long INIT_BIT_POSITION_TARGET = 0x2L;
    private static final long INIT_BIT_POSITION_CARD = 0x4L;
    private long initBits = 0x7;

    private @Nullable TreeNodeKey measurementLocationId;
    private @Nullable Point positionTarget;
    private @Nullable Point positionCard;

    /**
     * Creates a builder for {@link ImmutableAnchor ImmutableAnchor} instances.
     * Only usable through the {@code Anchor.Builder} subclass.
     * <pre>
     * new Anchor.Builder()
     *    .measurementLocationId(com.pritenix.ovr.tree.model.TreeNodeKey) // required {@link Anchor#getMeasurementLocationId() measurementLocationId}
     *    .positionTarget(com.pritenix.ovr.anchor.model.Point) // required {@link Anchor#getPositionTarget() positionTarget}
     *    .positionCard(com.pritenix.ovr.anchor.model.Point) // required {@link Anchor#getPositionCard() positionCard}
     *    .build();
     * </pre>
     */
    public Builder() {
      // Blocks direct construction so that callers always go through Anchor.Builder.
      if (!(this instanceof Anchor.Builder)) {
        throw new UnsupportedOperationException("Use: new Anchor.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code Anchor} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Anchor.Builder from(Anchor instance) {
      Objects.requireNonNull(instance, "instance");
      measurementLocationId(instance.getMeasurementLocationId());
      positionTarget(instance.getPositionTarget());
      positionCard(instance.getPositionCard());
      return (Anchor.Builder) this;
    }

    /**
     * Initializes the value for the {@link Anchor#getMeasurementLocationId() measurementLocationId} attribute.
     * @param measurementLocationId The value for measurementLocationId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("measurementLocationId")
    @CanIgnoreReturnValue
    public final Anchor.Builder measurementLocationId(TreeNodeKey measurementLocationId) {
      this.measurementLocationId = Objects.requireNonNull(measurementLocationId, "measurementLocationId");
      // Clears this attribute's bit; setting the same attribute again leaves it cleared and
      // replaces the value.
      initBits &= ~INIT_BIT_MEASUREMENT_LOCATION_ID;
      return (Anchor.Builder) this;
    }

    /**
     * Initializes the value for the {@link Anchor#getPositionTarget() positionTarget} attribute.
     * @param positionTarget The value for positionTarget 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("positionTarget")
    @CanIgnoreReturnValue
    public final Anchor.Builder positionTarget(Point positionTarget) {
      this.positionTarget = Objects.requireNonNull(positionTarget, "positionTarget");
      initBits &= ~INIT_BIT_POSITION_TARGET;
      return (Anchor.Builder) this;
    }

    /**
     * Initializes the value for the {@link Anchor#getPositionCard() positionCard} attribute.
     * @param positionCard The value for positionCard 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("positionCard")
    @CanIgnoreReturnValue
    public final Anchor.Builder positionCard(Point positionCard) {
      this.positionCard = Objects.requireNonNull(positionCard, "positionCard");
      initBits &= ~INIT_BIT_POSITION_CARD;
      return (Anchor.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableAnchor ImmutableAnchor}.
     * @return An immutable instance of Anchor
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableAnchor build() {
      // A value other than zero means at least one required attribute was never supplied.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableAnchor(measurementLocationId, positionTarget, positionCard);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_MEASUREMENT_LOCATION_ID) != 0) attributes.add("measurementLocationId");
      if ((initBits & INIT_BIT_POSITION_TARGET) != 0) attributes.add("positionTarget");
      if ((initBits & INIT_BIT_POSITION_CARD) != 0) attributes.add("positionCard");
      return "Cannot build Anchor, some of required attributes are not set " + attributes;
    }
  }
}
