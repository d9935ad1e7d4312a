package com.pritenix.ovr.mqtt.external.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link RoutesChecksumMessage}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code new RoutesChecksumMessage.Builder()}.
 */
@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableRoutesChecksumMessage extends RoutesChecksumMessage {
  // Holds only an empty set, a singleton or an unmodifiable LinkedHashSet, so callers can never
  // change it through the getter.
  private final Set<ProcessedRoute> processedRoute;

  private ImmutableRoutesChecksumMessage(Set<ProcessedRoute> processedRoute) {
    this.processedRoute = processedRoute;
  }

  /**
   * @return The value of the {@code processedRoute} attribute
   */
  @JsonProperty("routes")
  @Override
  public Set<ProcessedRoute> getProcessedRoute() {
    return processedRoute;
  }

  /**
   * Copy the current immutable object with elements that replace the content of an associated
   * property.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRoutesChecksumMessage withProcessedRoute(ProcessedRoute... elements) {
    // Nulls in the array throw; duplicates collapse in the set while the first occurrence keeps
    // its position.
    Set<ProcessedRoute> newValue = createUnmodifiableSet(createSafeList(Arrays.asList(elements), true, false));
    return new ImmutableRoutesChecksumMessage(newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of an associated
   * property.
   * A shallow reference equality check is used to prevent copying of the same value by returning
   * {@code this}.
   * @param elements An iterable of processedRoute elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableRoutesChecksumMessage withProcessedRoute(Iterable<? extends ProcessedRoute> elements) {
    // Passing back the exact set this instance holds returns this instead of building an equal
    // copy.
    if (this.processedRoute == elements) return this;
    Set<ProcessedRoute> newValue = createUnmodifiableSet(createSafeList(elements, true, false));
    return new ImmutableRoutesChecksumMessage(newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableRoutesChecksumMessage} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableRoutesChecksumMessage
        && equalTo((ImmutableRoutesChecksumMessage) another);
  }

  private boolean equalTo(ImmutableRoutesChecksumMessage another) {
    return processedRoute.equals(another.processedRoute);
  }

  /**
   * Computes a hash code from attributes: {@code processedRoute}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Seed 5381 with h + (h << 5) is h * 33 plus the set hash; for an empty set (hash 0) the
    // result is 177573.
    int h = 5381;
    h += (h << 5) + processedRoute.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code RoutesChecksumMessage} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "RoutesChecksumMessage{"
        + "processedRoute=" + processedRoute
        + "}";
  }

  // Jackson binds the "routes" array into this mutable holder first; fromJson then turns it into
  // an immutable instance through the builder.
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Deprecated
  static final class Json extends RoutesChecksumMessage {
    /**
     * Starts empty so a payload without "routes" still gives an empty set; an explicit null is
     * skipped in fromJson.
     */
    @Nullable Set<ProcessedRoute> processedRoute = Collections.emptySet();
    @JsonProperty("routes")
    public void setProcessedRoute(Set<ProcessedRoute> processedRoute) {
      this.processedRoute = processedRoute;
    }
    /**
     * Only used as a deserialization holder, so reading from it is refused.
     */
    @Override
    public Set<ProcessedRoute> getProcessedRoute() { throw new UnsupportedOperationException(); }
  }

  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  @Deprecated
  static ImmutableRoutesChecksumMessage fromJson(Json json) {
    // Going through the builder applies the same non-null element check as code-built instances.
    RoutesChecksumMessage.Builder builder = new RoutesChecksumMessage.Builder();
    if (json.processedRoute != null) {
      builder.addAllProcessedRoute(json.processedRoute);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link RoutesChecksumMessage} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable RoutesChecksumMessage instance
   */
  public static ImmutableRoutesChecksumMessage copyOf(RoutesChecksumMessage instance) {
    // Already immutable, so sharing the instance is enough and no copy is made.
    if (instance instanceof ImmutableRoutesChecksumMessage) {
      return (ImmutableRoutesChecksumMessage) instance;
    }
    return new RoutesChecksumMessage.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableRoutesChecksumMessage ImmutableRoutesChecksumMessage}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code RoutesChecksumMessage.Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * A list is used during building; duplicates are removed only in build(), where the first
     * occurrence keeps its order.
     */
    private List<ProcessedRoute> processedRoute = new ArrayList<ProcessedRoute>();

    /**
     * Creates a builder for {@link ImmutableRoutesChecksumMessage ImmutableRoutesChecksumMessage} instances.
     * <pre>
     * new RoutesChecksumMessage.Builder()
     *    .addProcessedRoute|processedRoute(com.pritenix.ovr.mqtt.external.dto.ProcessedRoute) // {@link RoutesChecksumMessage#getProcessedRoute() processedRoute} elements
     *    .build();
     * </pre>
     */
    public Builder() {
      // Forces construction through the RoutesChecksumMessage.Builder subclass, since the from and
      // add methods cast this to that type.
      if (!(this instanceof RoutesChecksumMessage.Builder)) throw new UnsupportedOperationException("Use: new RoutesChecksumMessage.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code RoutesChecksumMessage} instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RoutesChecksumMessage.Builder from(RoutesChecksumMessage instance) {
      Objects.requireNonNull(instance, "instance");
      addAllProcessedRoute(instance.getProcessedRoute());
      return (RoutesChecksumMessage.Builder) this;
    }

    /**
     * Adds one element to {@link RoutesChecksumMessage#getProcessedRoute() processedRoute} set.
     * @param element A processedRoute element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RoutesChecksumMessage.Builder addProcessedRoute(ProcessedRoute element) {
      this.processedRoute.add(Objects.requireNonNull(element, "processedRoute element"));
      return (RoutesChecksumMessage.Builder) this;
    }

    /**
     * Adds elements to {@link RoutesChecksumMessage#getProcessedRoute() processedRoute} set.
     * @param elements An array of processedRoute elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RoutesChecksumMessage.Builder addProcessedRoute(ProcessedRoute... elements) {
      for (ProcessedRoute element : elements) {
        this.processedRoute.add(Objects.requireNonNull(element, "processedRoute element"));
      }
      return (RoutesChecksumMessage.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link RoutesChecksumMessage#getProcessedRoute() processedRoute} set.
     * @param elements An iterable of processedRoute elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("routes")
    @CanIgnoreReturnValue 
    public final RoutesChecksumMessage.Builder processedRoute(Iterable<? extends ProcessedRoute> elements) {
      // Replaces rather than appends, unlike addAllProcessedRoute; a null element still throws,
      // after the old content is already cleared.
      this.processedRoute.clear();
      return addAllProcessedRoute(elements);
    }

    /**
     * Adds elements to {@link RoutesChecksumMessage#getProcessedRoute() processedRoute} set.
     * @param elements An iterable of processedRoute elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final RoutesChecksumMessage.Builder addAllProcessedRoute(Iterable<? extends ProcessedRoute> elements) {
      for (ProcessedRoute element : elements) {
        this.processedRoute.add(Objects.requireNonNull(element, "processedRoute element"));
      }
      return (RoutesChecksumMessage.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableRoutesChecksumMessage ImmutableRoutesChecksumMessage}.
     * @return An immutable instance of RoutesChecksumMessage
     */
    public ImmutableRoutesChecksumMessage build() {
      return new ImmutableRoutesChecksumMessage(createUnmodifiableSet(processedRoute));
    }
  }

  private static <T> List<T> createSafeList(Iterable<? extends T> iterable, boolean checkNulls, boolean skipNulls) {
    ArrayList<T> list;
    // An empty collection returns the shared empty list without iterating; any other input is
    // copied element by element.
    if (iterable instanceof Collection<?>) {
      int size = ((Collection<?>) iterable).size();
      if (size == 0) return Collections.emptyList();
      list = new ArrayList<>();
    } else {
      list = new ArrayList<>();
    }
    for (T element : iterable) {
      if (skipNulls && element == null) continue;
      // With checkNulls set, a null throws NullPointerException before anything is returned, so no
      // partly filled list escapes.
      if (checkNulls) Objects.requireNonNull(element, "element");
      list.add(element);
    }
    return list;
  }

  // Zero and one element use the JDK's compact immutable sets; larger inputs keep insertion order
  // through LinkedHashSet.
  private static <T> Set<T> createUnmodifiableSet(List<T> list) {
    switch(list.size()) {
    case 0:
      return Collections.emptySet();
    case 1:
      return Collections.singleton(list.get(0));
    default:
      Set<T> set = new LinkedHashSet<>(list.size());
      set.addAll(list);
      return Collections.unmodifiableSet(set);
    }
  }
}
