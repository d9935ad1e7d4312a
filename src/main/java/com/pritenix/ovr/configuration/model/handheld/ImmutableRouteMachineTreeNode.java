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

@javax.annotation.Generated("org.immutables.processor.ProxyProcessor")
@SuppressWarnings("all")
@ParametersAreNonnullByDefault 
@Immutable
@CheckReturnValue
public final class ImmutableRouteMachineTreeNode
    implements com.pritenix.ovr.configuration.model.handheld.RouteMachineTreeNode {
  private final Long nodeId;
  private final String name;
  private final RouteMachineTreeNodeType type;
  private final @Nullable Long parentId;

  private ImmutableRouteMachineTreeNode(
      Long nodeId,
      String name,
      RouteMachineTreeNodeType type,
      @Nullable Long parentId) {
    this.nodeId = nodeId;
    this.name = name;
    this.type = type;
    this.parentId = parentId;
  }

  /**
   * @return The value of the {@code nodeId} attribute
   */
  @Override
  public Long getNodeId() {
    return nodeId;
  }

  /**
   * @return The value of the {@code name} attribute
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * @return The value of the {@code type} attribute
   */
  @Override
  public RouteMachineTreeNodeType getType() {
    return type;
  }

  /**
   * @return The value of the {@code parentId} attribute
   */
  @Override
  public Optional<Long> getParentId() {
    return Optional.ofNullable(parentId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RouteMachineTreeNode#getNodeId() nodeId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for nodeId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRouteMachineTreeNode withNodeId(Long value) {
    if (this.nodeId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "nodeId");
    return new ImmutableRouteMachineTreeNode(newValue, this.name, this.type, this.parentId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RouteMachineTreeNode#getName() name} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for name
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRouteMachineTreeNode withName(String value) {
    if (this.name.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "name");
    return new ImmutableRouteMachineTreeNode(this.nodeId, newValue, this.type, this.parentId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link RouteMachineTreeNode#getType() type} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for type
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableRouteMachineTreeNode withType(RouteMachineTreeNodeType value) {
    if (this.type == value) return this;
    RouteMachineTreeNodeType newValue = Objects.requireNonNull(value, "type");
    return new ImmutableRouteMachineTreeNode(this.nodeId, this.name, newValue, this.parentId);
  }

  /**
   * Copy the current immutable object by setting a present value for the optional {@link RouteMachineTreeNode#getParentId() parentId} attribute.
   * @param value The value for parentId
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRouteMachineTreeNode withParentId(long value) {
    @Nullable Long newValue = value;
    if (Objects.equals(this.parentId, newValue)) return this;
    return new ImmutableRouteMachineTreeNode(this.nodeId, this.name, this.type, newValue);
  }

  /**
   * Copy the current immutable object by setting an optional value for the {@link RouteMachineTreeNode#getParentId() parentId} attribute.
   * An equality check is used on inner value to prevent copying of the same value by returning {@code this}.
   * @param optional A value for parentId
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRouteMachineTreeNode withParentId(Optional<Long> optional) {
    @Nullable Long value = optional.orElse(null);
    if (Objects.equals(this.parentId, value)) return this;
    return new ImmutableRouteMachineTreeNode(this.nodeId, this.name, this.type, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRouteMachineTreeNode} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRouteMachineTreeNode
        && equalTo((ImmutableRouteMachineTreeNode) another);
  }

  private boolean equalTo(ImmutableRouteMachineTreeNode another) {
    return nodeId.equals(another.nodeId)
        && name.equals(another.name)
        && type.equals(another.type)
        && Objects.equals(parentId, another.parentId);
  }

  /**
   * Computes a hash code from attributes: {@code nodeId}, {@code name}, {@code type}, {@code parentId}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + nodeId.hashCode();
    h += (h << 5) + name.hashCode();
    h += (h << 5) + type.hashCode();
    h += (h << 5) + Objects.hashCode(parentId);
    return h;
  }

  /**
   * Prints the immutable value {@code RouteMachineTreeNode} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder("RouteMachineTreeNode{");
    builder.append("nodeId=").append(nodeId);
    builder.append(", ");
    builder.append("name=").append(name);
    builder.append(", ");
    builder.append("type=").append(type);
    if (parentId != null) {
      builder.append(", ");
      builder.append("parentId=").append(parentId);
    }
    return builder.append("}").toString();
  }

  /**
   * Creates an immutable copy of a {@link RouteMachineTreeNode} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RouteMachineTreeNode instance
   */
  public static ImmutableRouteMachineTreeNode copyOf(RouteMachineTreeNode instance) {
    if (instance instanceof ImmutableRouteMachineTreeNode) {
      return (ImmutableRouteMachineTreeNode) instance;
    }
    return new RouteMachineTreeNode.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link RouteMachineTreeNode RouteMachineTreeNode}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_NODE_ID = 0x1L;
    private static final long INIT_BIT_NAME = 0x2L;
    private static final long INIT_BIT_TYPE = 0x4L;
    private long initBits = 0x7L;

    private @Nullable Long nodeId;
    private @Nullable String name;
    private @Nullable RouteMachineTreeNodeType type;
    private @Nullable Long parentId;

    /**
     * Creates a builder for {@link RouteMachineTreeNode RouteMachineTreeNode} instances.
     * <pre>
     * new RouteMachineTreeNode.Builder()
     *    .nodeId(Long) // required {@link RouteMachineTreeNode#getNodeId() nodeId}
     *    .name(String) // required {@link RouteMachineTreeNode#getName() name}
     *    .type(com.pritenix.ovr.configuration.model.handheld.RouteMachineTreeNodeType) // required {@link RouteMachineTreeNode#getType() type}
     *    .parentId(Long) // optional {@link RouteMachineTreeNode#getParentId() parentId}
     *    .build();
     * </pre>
     */
    public Builder() {
      if (!(this instanceof RouteMachineTreeNode.Builder)) {
        throw new UnsupportedOperationException("Use: new RouteMachineTreeNode.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code RouteMachineTreeNode} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteMachineTreeNode.Builder from(RouteMachineTreeNode instance) {
      Objects.requireNonNull(instance, "instance");
      nodeId(instance.getNodeId());
      name(instance.getName());
      type(instance.getType());
      Optional<Long> parentIdOptional = instance.getParentId();
      if (parentIdOptional.isPresent()) {
        parentId(parentIdOptional);
      }
      return (RouteMachineTreeNode.Builder) this;
    }

    /**
     * Initializes the value for the {@link RouteMachineTreeNode#getNodeId() nodeId} attribute.
     * @param nodeId The value for nodeId 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteMachineTreeNode.Builder nodeId(Long nodeId) {
      this.nodeId = Objects.requireNonNull(nodeId, "nodeId");
      initBits &= ~INIT_BIT_NODE_ID;
      return (RouteMachineTreeNode.Builder) this;
    }

    /**
     * Initializes the value for the {@link RouteMachineTreeNode#getName() name} attribute.
     * @param name The value for name 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteMachineTreeNode.Builder name(String name) {
      this.name = Objects.requireNonNull(name, "name");
      initBits &= ~INIT_BIT_NAME;
      return (RouteMachineTreeNode.Builder) this;
    }

    /**
     * Initializes the value for the {@link RouteMachineTreeNode#getType() type} attribute.
     * @param type The value for type 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteMachineTreeNode.Builder type(RouteMachineTreeNodeType type) {
      this.type = Objects.requireNonNull(type, "type");
      initBits &= ~INIT_BIT_TYPE;
      return (RouteMachineTreeNode.Builder) this;
    }

    /**
     * Initializes the optional value {@link RouteMachineTreeNode#getParentId() parentId} to parentId.
     * @param parentId The value for parentId
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteMachineTreeNode.Builder parentId(long parentId) {
      this.parentId = parentId;
      return (RouteMachineTreeNode.Builder) this;
    }

    /**
     * Initializes the optional value {@link RouteMachineTreeNode#getParentId() parentId} to parentId.
     * @param parentId The value for parentId
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RouteMachineTreeNode.Builder parentId(Optional<Long> parentId) {
      this.parentId = parentId.orElse(null);
      return (RouteMachineTreeNode.Builder) this;
    }

    /**
     * Builds a new {@link RouteMachineTreeNode RouteMachineTreeNode}.
     * @return An immutable instance of RouteMachineTreeNode
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableRouteMachineTreeNode build() {
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableRouteMachineTreeNode(nodeId, name, type, parentId);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_NODE_ID) != 0) attributes.add("nodeId");
      if ((initBits & INIT_BIT_NAME) != 0) attributes.add("name");
      if ((initBits & INIT_BIT_TYPE) != 0) attributes.add("type");
      return "Cannot build RouteMachineTreeNode, some of required attributes are not set " + attributes;
    }
  }
}
