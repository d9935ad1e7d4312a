package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable value holding a path of string segments and a list of history entries. Both lists are
 * never null once built, because every construction path goes through ImmutableList.copyOf or an
 * ImmutableList.Builder.
 */
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableHandheldHistoryDTO implements HandheldHistoryDTO {
  private final ImmutableList<String> path;
  private final ImmutableList<HandheldHistoricalDataValueDTO> history;

  /**
   * Takes the lists as they are without copying. Every caller must pass lists that are already
   * immutable and non-null, or the value stops being immutable.
   */
  private ImmutableHandheldHistoryDTO(
      ImmutableList<String> path,
      ImmutableList<HandheldHistoricalDataValueDTO> history) {
    this.path = path;
    this.history = history;
  }

  /**
   * @return The value of the {@code path} attribute
   */
  @Override
  @JsonProperty("path")
  public ImmutableList<String> getPath() {
    return path;
  }

  /**
   * @return The value of the {@code history} attribute
   */
  @Override
  @JsonProperty("history")
  public ImmutableList<HandheldHistoricalDataValueDTO> getHistory() {
    return history;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HandheldHistoryDTO#getPath() path} attribute.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHandheldHistoryDTO withPath(String... elements) {
    // ImmutableList.copyOf rejects null elements, so a null segment fails here rather than being
    // stored.
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableHandheldHistoryDTO(newValue, this.history);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HandheldHistoryDTO#getPath() path} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of path elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHandheldHistoryDTO withPath(Iterable<String> elements) {
    // Reference check only. An equal but distinct iterable is still copied, and it yields an
    // instance that equals this one.
    if (this.path == elements) return this;
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableHandheldHistoryDTO(newValue, this.history);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HandheldHistoryDTO#getHistory() history} attribute.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHandheldHistoryDTO withHistory(HandheldHistoricalDataValueDTO... elements) {
    // Like the path variant, a null element throws and leaves this instance unchanged.
    ImmutableList<HandheldHistoricalDataValueDTO> newValue = ImmutableList.copyOf(elements);
    return new ImmutableHandheldHistoryDTO(this.path, newValue);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HandheldHistoryDTO#getHistory() history} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of history elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHandheldHistoryDTO withHistory(Iterable<? extends HandheldHistoricalDataValueDTO> elements) {
    // Passing back the list returned by getHistory() gives this same instance, with no copy made.
    if (this.history == elements) return this;
    ImmutableList<HandheldHistoricalDataValueDTO> newValue = ImmutableList.copyOf(elements);
    return new ImmutableHandheldHistoryDTO(this.path, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableHandheldHistoryDTO} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableHandheldHistoryDTO
        && equalTo((ImmutableHandheldHistoryDTO) another);
  }

  /**
   * Compares both lists by element order. The same entries in a different order are not equal.
   */
  private boolean equalTo(ImmutableHandheldHistoryDTO another) {
    return path.equals(another.path)
        && history.equals(another.history);
  }

  /**
   * Computes a hash code from attributes: {@code path}, {@code history}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Uses a djb2-style mix, where each step is h * 33 + attribute hash. For example, with empty
    // lists (hash 1 each): h = 5381*33 + 1 = 177574, then 177574*33 + 1 = 5859943. Overflow wraps
    // silently, which is acceptable for a hash.
    int h = 5381;
    h += (h << 5) + path.hashCode();
    h += (h << 5) + history.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code HandheldHistoryDTO} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("HandheldHistoryDTO")
        .omitNullValues()
        .add("path", path)
        .add("history", history)
        .toString();
  }

  /**
   * @deprecated Do not use this type directly, use {@link HandheldHistoryDTO.Builder} builder
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements HandheldHistoryDTO {
    /**
     * Both lists start empty, so a JSON document that omits a property still produces an empty
     * list rather than null.
     */
    @Nullable List<String> path = ImmutableList.of();
    @Nullable List<HandheldHistoricalDataValueDTO> history = ImmutableList.of();
    /**
     * Jackson calls this setter. An explicit JSON null stores null here, and fromJson then skips
     * it, leaving the list empty.
     */
    @JsonProperty("path")
    public void setPath(List<String> path) {
      this.path = path;
    }
    @JsonProperty("history")
    public void setHistory(List<HandheldHistoricalDataValueDTO> history) {
      this.history = history;
    }
    /**
     * This holder exists only to receive JSON. It is never read through the interface, so both
     * getters throw.
     */
    @Override
    public List<String> getPath() { throw new UnsupportedOperationException(); }
    @Override
    public List<HandheldHistoricalDataValueDTO> getHistory() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em> binding
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableHandheldHistoryDTO fromJson(Json json) {
    // Elements are appended to fresh builders. A null element inside a JSON array makes the
    // builder throw, failing deserialization.
    HandheldHistoryDTO.Builder builder = new HandheldHistoryDTO.Builder();
    if (json.path != null) {
      builder.addAllPath(json.path);
    }
    if (json.history != null) {
      builder.addAllHistory(json.history);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link HandheldHistoryDTO} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable HandheldHistoryDTO instance
   */
  public static ImmutableHandheldHistoryDTO copyOf(HandheldHistoryDTO instance) {
    // Returns the same instance rather than a copy, which is safe only because this type is
    // immutable.
    if (instance instanceof ImmutableHandheldHistoryDTO) {
      return (ImmutableHandheldHistoryDTO) instance;
    }
    return new HandheldHistoryDTO.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableHandheldHistoryDTO ImmutableHandheldHistoryDTO}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Starts empty, so a builder that is never given elements builds empty lists. No attribute is
     * required.
     */
    private ImmutableList.Builder<String> path = ImmutableList.builder();
    private ImmutableList.Builder<HandheldHistoricalDataValueDTO> history = ImmutableList.builder();

    /**
     * Only the HandheldHistoryDTO.Builder subclass may be instantiated. The casts to that type in
     * every setter rely on this check.
     */
    public Builder() {
      if (!(this instanceof HandheldHistoryDTO.Builder))
        throw new UnsupportedOperationException("Use: new HandheldHistoryDTO.Builder()");
    }

    /**
     * Fill a builder with attribute values from the provided {@code HandheldHistoryDTO} instance.
     * Collection elements will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder from(HandheldHistoryDTO instance) {
      Objects.requireNonNull(instance, "instance");
      // Appends rather than replaces. Calling from twice, or after addPath, concatenates the
      // lists.
      addAllPath(instance.getPath());
      addAllHistory(instance.getHistory());
      return (HandheldHistoryDTO.Builder) this;
    }

    /**
     * Adds one element to {@link HandheldHistoryDTO#getPath() path} list.
     * @param element A path element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder addPath(String element) {
      this.path.add(element);
      return (HandheldHistoryDTO.Builder) this;
    }

    /**
     * Adds elements to {@link HandheldHistoryDTO#getPath() path} list.
     * @param elements An array of path elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder addPath(String... elements) {
      this.path.add(elements);
      return (HandheldHistoryDTO.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link HandheldHistoryDTO#getPath() path} list.
     * @param elements An iterable of path elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("path")
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder path(Iterable<String> elements) {
      // Replaces the accumulated builder before adding, so this overwrites earlier elements. The
      // add methods append instead.
      this.path = ImmutableList.builder();
      return addAllPath(elements);
    }

    /**
     * Adds elements to {@link HandheldHistoryDTO#getPath() path} list.
     * @param elements An iterable of path elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder addAllPath(Iterable<String> elements) {
      this.path.addAll(elements);
      return (HandheldHistoryDTO.Builder) this;
    }

    /**
     * Adds one element to {@link HandheldHistoryDTO#getHistory() history} list.
     * @param element A history element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder addHistory(HandheldHistoricalDataValueDTO element) {
      this.history.add(element);
      return (HandheldHistoryDTO.Builder) this;
    }

    /**
     * Adds elements to {@link HandheldHistoryDTO#getHistory() history} list.
     * @param elements An array of history elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder addHistory(HandheldHistoricalDataValueDTO... elements) {
      this.history.add(elements);
      return (HandheldHistoryDTO.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link HandheldHistoryDTO#getHistory() history} list.
     * @param elements An iterable of history elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("history")
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder history(Iterable<? extends HandheldHistoricalDataValueDTO> elements) {
      // Discards earlier history elements, so this method sets the list rather than extending it
      // like addAllHistory.
      this.history = ImmutableList.builder();
      return addAllHistory(elements);
    }

    /**
     * Adds elements to {@link HandheldHistoryDTO#getHistory() history} list.
     * @param elements An iterable of history elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final HandheldHistoryDTO.Builder addAllHistory(Iterable<? extends HandheldHistoricalDataValueDTO> elements) {
      this.history.addAll(elements);
      return (HandheldHistoryDTO.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableHandheldHistoryDTO ImmutableHandheldHistoryDTO}.
     * @return An immutable instance of HandheldHistoryDTO
     */
    public ImmutableHandheldHistoryDTO build() {
      // Each build takes a snapshot. Adding more elements afterwards affects only later builds,
      // not instances already returned.
      return new ImmutableHandheldHistoryDTO(path.build(), history.build());
    }
  }
}
