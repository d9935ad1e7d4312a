package com.pritenix.ovr.mqtt.external.dto;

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
 * Immutable implementation of {@link DeviceMeasurementKey}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableDeviceMeasurementKey.builder()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableDeviceMeasurementKey
    extends DeviceMeasurementKey
{

  /**
   * treeNode is always set: the builder refuses to build until it is given, and the primitive type
   * rules out null.
   */
  private final long treeNode;
  /**
   * Held unboxed from Optional as a nullable Long so that equality and hashing stay plain; null
   * means the task id is absent.
   */
  private final @Nullable Long taskId;

  /**
   * Used by of(); an empty Optional is stored as null.
   */
  private ImmutableDeviceMeasurementKey(long treeNode, Optional<Long> taskId)
  {
    this.treeNode = treeNode;
    this.taskId = taskId.orElse(null);
  }

  /**
   * The original parameter is never read; the builder passes null for it, so nothing may rely on
   * it here.
   */
  private ImmutableDeviceMeasurementKey(
      ImmutableDeviceMeasurementKey original,
      long treeNode,
      @Nullable Long taskId
  )
  {
    this.treeNode = treeNode;
    this.taskId = taskId;
  }

  /**
   * @return The value of the {@code treeNode} attribute
   */
@Override
  public long getTreeNode()
  {
    return treeNode;
  }

  /**
   * @return The value of the {@code taskId} attribute
   */
  @Override
  public Optional<Long> getTaskId()
  {
    // Re-wraps on each call, so callers get a new Optional each time while the stored null stays
    // internal.
    return Optional.ofNullable(taskId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link DeviceMeasurementKey#getTreeNode() treeNode} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for treeNode
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableDeviceMeasurementKey withTreeNode(long value)
  {
    if (this.treeNode == value) {
      return this;
    }
    return new ImmutableDeviceMeasurementKey(this, value, this.taskId);
  }

  /**
   * Copy the current immutable object by setting a <i>present</i> value for the optional {@link DeviceMeasurementKey#getTaskId() taskId} attribute.
   * @param value The value for taskId
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableDeviceMeasurementKey withTaskId(long value)
  {
    // Boxing lets Objects.equals compare against a null taskId: an absent id never equals a
    // present value, so a copy is made.
    @Nullable Long newValue = value;
    if (Objects.equals(this.taskId, newValue)) {
      return this;
    }
    return new ImmutableDeviceMeasurementKey(this, this.treeNode, newValue);
  }

  /**
   * Copy the current immutable object with an optional attribute. An equality check is used on unboxed optional value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for taskId
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableDeviceMeasurementKey withTaskId(Optional<Long> optional)
  {
    // An empty Optional maps to null, so clearing an already absent taskId returns this unchanged.
    @Nullable Long value = optional.orElse(null);
    if (Objects.equals(this.taskId, value)) {
      return this;
    }
    return new ImmutableDeviceMeasurementKey(this, this.treeNode, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableDeviceMeasurementKey} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another)
  {
    if (this == another) {
      return true;
    }
    return another instanceof ImmutableDeviceMeasurementKey && equalTo((ImmutableDeviceMeasurementKey) another);
  }

  private boolean equalTo(ImmutableDeviceMeasurementKey another)
  {
    // Objects.equals treats two absent task ids as equal, and an absent one as unequal to any
    // present one.
    return treeNode == another.treeNode && Objects.equals(taskId, another.taskId);
  }

  /**
   * Computes a hash code from attributes: {@code treeNode}, {@code taskId}.
   * @return hashCode value
   */
  @Override
  public int hashCode()
  {
    // Each step computes h = 33 * h + fieldHash; for example the first step gives 5381 * 33 +
    // Long.hashCode(treeNode).
    int h = 5381;
    h += (h << 5) + Long.hashCode(treeNode);
    h += (h << 5) + Objects.hashCode(taskId);
    return h;
  }

  /**
   * Prints the immutable value {@code DeviceMeasurementKey} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder("DeviceMeasurementKey{");
    builder.append("treeNode").append("=").append(treeNode);
    // An absent taskId is left out of the text rather than printed as null.
    if (this.taskId != null) {
      builder.append(", ");
      builder.append("taskId").append("=").append(taskId);
    }
    return builder.append("}").toString();
  }

  /**
   * Construct a new immutable {@code DeviceMeasurementKey} instance.
   * @param treeNode The value for the {@code treeNode} attribute
   * @param taskId The value for the {@code taskId} attribute
   * @return An immutable DeviceMeasurementKey instance
   */
  public static ImmutableDeviceMeasurementKey of(long treeNode, Optional<Long> taskId)
  {
    return new ImmutableDeviceMeasurementKey(treeNode, taskId);
  }

  /**
   * Creates an immutable copy of a {@link DeviceMeasurementKey} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable DeviceMeasurementKey instance
   */
  public static ImmutableDeviceMeasurementKey copyOf(DeviceMeasurementKey instance)
  {
    // A subclass that is already immutable is returned as is and never copied.
    if (instance instanceof ImmutableDeviceMeasurementKey) {
      return (ImmutableDeviceMeasurementKey) instance;
    }
    return ImmutableDeviceMeasurementKey.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableDeviceMeasurementKey ImmutableDeviceMeasurementKey}.
   * <pre>
   * ImmutableDeviceMeasurementKey.builder()
   *    .treeNode(long) // required {@link DeviceMeasurementKey#getTreeNode() treeNode}
   *    .taskId(Long) // optional {@link DeviceMeasurementKey#getTaskId() taskId}
   *    .build();
   * </pre>
   * @return A new ImmutableDeviceMeasurementKey builder
   */
  public static ImmutableDeviceMeasurementKey.Builder builder()
  {
    return new ImmutableDeviceMeasurementKey.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableDeviceMeasurementKey ImmutableDeviceMeasurementKey}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static final class Builder
  {

    private static final long INIT_BIT_TREE_NODE = 0x1L;
    /**
     * One bit per required attribute; a cleared bit means it was set. Only treeNode is required,
     * so the mask starts at 0x1.
     */
    private long initBits = 0x1L;

    private long treeNode;
    private @Nullable Long taskId;

    private Builder()
    {
    }

    /**
     * Fill a builder with attribute values from the provided {@code DeviceMeasurementKey} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
@CanIgnoreReturnValue 
    public final Builder from(DeviceMeasurementKey instance)
    {
      Objects.requireNonNull(instance, "instance");
      treeNode(instance.getTreeNode());
      Optional<Long> taskIdOptional = instance.getTaskId();
      // An absent taskId in the source keeps any value already in this builder instead of clearing
      // it.
      if (taskIdOptional.isPresent()) {
        taskId(taskIdOptional);
      }
      return this;
    }

    /**
     * Initializes the value for the {@link DeviceMeasurementKey#getTreeNode() treeNode} attribute.
     * @param treeNode The value for treeNode
     * @return {@code this} builder for use in a chained invocation
     */
@CanIgnoreReturnValue 
    public final Builder treeNode(long treeNode)
    {
      this.treeNode = treeNode;
      // Clears the treeNode bit so build() accepts the builder; setting it again keeps it cleared.
      initBits &= ~INIT_BIT_TREE_NODE;
      return this;
    }

    /**
     * Initializes the optional value {@link DeviceMeasurementKey#getTaskId() taskId} to taskId.
     * @param taskId The value for taskId
     * @return {@code this} builder for use in a chained invocation
     */
@CanIgnoreReturnValue 
    public final Builder taskId(long taskId)
    {
      this.taskId = taskId;
      return this;
    }

    /**
     * Initializes the optional value {@link DeviceMeasurementKey#getTaskId() taskId} to taskId.
     * @param taskId The value for taskId
     * @return {@code this} builder for use in a chained invocation
     */
@CanIgnoreReturnValue 
    public final Builder taskId(Optional<Long> taskId)
    {
      this.taskId = taskId.orElse(null);
      return this;
    }

    /**
     * Builds a new {@link ImmutableDeviceMeasurementKey ImmutableDeviceMeasurementKey}.
     * @return An immutable instance of DeviceMeasurementKey
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableDeviceMeasurementKey build()
    {
      // Any bit still set means a required attribute was never given, so no instance is built with
      // a default 0 treeNode.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableDeviceMeasurementKey(null, treeNode, taskId);
    }

    private String formatRequiredAttributesMessage()
    {
      List<String> attributes = new ArrayList<>();
      // Lists only the missing attributes, so the message names exactly what the caller must still
      // set.
      if ((initBits & INIT_BIT_TREE_NODE) != 0) {
        attributes.add("treeNode");
      }
      return "Cannot build DeviceMeasurementKey, some of required attributes are not set " + attributes;
    }
  }
}
