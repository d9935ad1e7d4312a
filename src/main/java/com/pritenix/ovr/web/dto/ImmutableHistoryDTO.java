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
 * Value type for a path and its history list. Both lists are ImmutableList, so instances can be
 * shared across threads and the getters hand out the stored lists directly.
 */
@SuppressWarnings({"all", "FieldCanBeLocal", "FieldCanBeFinal"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableHistoryDTO
    implements HistoryDTO {
  private final ImmutableList<String> path;
  private final ImmutableList<HistoricalDataValueDTO> history;

  // Takes the lists as they are, without copying. Every caller must pass lists that are already
  // immutable and non-null, which the with-methods and the Builder guarantee.
  private ImmutableHistoryDTO(
      ImmutableList<String> path,
      ImmutableList<HistoricalDataValueDTO> history) {
    this.path = path;
    this.history = history;
  }

  /**
   * @return The value of the {@code path} attribute
   */
  @JsonProperty("path")
  @Override
  public ImmutableList<String> getPath() {
    return path;
  }

  /**
   * @return The value of the {@code history} attribute
   */
  @JsonProperty("history")
  @Override
  public ImmutableList<HistoricalDataValueDTO> getHistory() {
    return history;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HistoryDTO#getPath() path} attribute.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoryDTO withPath(String... elements) {
    // ImmutableList.copyOf rejects null elements, so a null path element throws
    // NullPointerException here rather than being stored.
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableHistoryDTO(newValue, this.history);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link HistoryDTO#getPath() path} attribute.
   * An identity check is used to prevent copying of the same list by returning {@code this}.
   * @param elements An iterable of path elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoryDTO withPath(Iterable<String> elements) {
    // Reference check only. An equal but distinct list is still copied, and for an ImmutableList
    // input copyOf may return that same list.
    if (this.path == elements) return this;
    ImmutableList<String> newValue = ImmutableList.copyOf(elements);
    return new ImmutableHistoryDTO(newValue, this.history);
  }

  /**
   * Copy the current immutable object by replacing the {@link HistoryDTO#getHistory() history} attribute.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoryDTO withHistory(HistoricalDataValueDTO... elements) {
    ImmutableList<HistoricalDataValueDTO> newValue = ImmutableList.copyOf(elements);
    return new ImmutableHistoryDTO(this.path, newValue);
  }

  /**
   * Copy the current immutable object by replacing the {@link HistoryDTO#getHistory() history} attribute.
   * An identity check is used to prevent copying of the same list by returning {@code this}.
   * @param elements An iterable of history elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableHistoryDTO withHistory(Iterable<? extends HistoricalDataValueDTO> elements) {
    // Skips the copy only when the caller passes back the exact list from getHistory().
    if (this.history == elements) return this;
    ImmutableList<HistoricalDataValueDTO> newValue = ImmutableList.copyOf(elements);
    return new ImmutableHistoryDTO(this.path, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableHistoryDTO} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableHistoryDTO
        && equalTo((ImmutableHistoryDTO) another);
  }

  // Equality is element-wise and order-sensitive. The same entries in a different order make the
  // instances unequal.
  private boolean equalTo(ImmutableHistoryDTO another) {
    return path.equals(another.path)
        && history.equals(another.history);
  }

  /**
   * Computes a hash code from attributes: {@code path}, {@code history}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // djb2-style mixing: h = h * 33 + fieldHash, with int overflow wrapping silently. This keeps
    // field order significant, so swapping the path and history hashes yields a different result.
    int h = 5381;
    h += (h << 5) + path.hashCode();
    h += (h << 5) + history.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code HistoryDTO} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues has no effect here because neither list can be null. It stays in place so the
    // output format matches the other DTOs.
    return MoreObjects.toStringHelper("HistoryDTO")
        .omitNullValues()
        .add("path", path)
        .add("history", history)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements HistoryDTO {
    /**
     * Both lists default to empty, so a JSON document that omits a key yields an empty list. An
     * explicit JSON null sets the field to null, which fromJson also treats as empty.
     */
    @Nullable List<String> path = ImmutableList.of();
    @Nullable List<HistoricalDataValueDTO> history = ImmutableList.of();
    @JsonProperty("path")
    public void setPath(List<String> path) {
      this.path = path;
    }
    @JsonProperty("history")
    public void setHistory(List<HistoricalDataValueDTO> history) {
      this.history = history;
    }
    /**
     * The getters throw because this type only collects JSON input. It is never read as a
     * HistoryDTO.
     */
    @Override
    public List<String> getPath() { throw new UnsupportedOperationException(); }
    @Override
    public List<HistoricalDataValueDTO> getHistory() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableHistoryDTO fromJson(Json json) {
    // Goes through the Builder, so JSON input gets the same immutable copy and null-element
    // rejection as code-built instances.
    HistoryDTO.Builder builder = new HistoryDTO.Builder();
    if (json.path != null) {
      builder.addAllPath(json.path);
    }
    if (json.history != null) {
      builder.addAllHistory(json.history);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link HistoryDTO} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable HistoryDTO instance
   */
  public static ImmutableHistoryDTO copyOf(HistoryDTO instance) {
    // An existing ImmutableHistoryDTO is returned as the same instance, not a copy, so identity
    // comparisons with the argument hold.
    if (instance instanceof ImmutableHistoryDTO) {
      return (ImmutableHistoryDTO) instance;
    }
    return new HistoryDTO.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableHistoryDTO ImmutableHistoryDTO}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * List builders only accumulate. The path and history setters replace the builder to discard
     * earlier additions, while the addAll methods append to them.
     */
    private ImmutableList.Builder<String> path = ImmutableList.builder();
    private ImmutableList.Builder<HistoricalDataValueDTO> history = ImmutableList.builder();

    /**
     * Creates a builder for {@link ImmutableHistoryDTO ImmutableHistoryDTO} instances.
     * Only the subclass {@code HistoryDTO.Builder} may be instantiated.
     * <pre>
     * new HistoryDTO.Builder()
     *    .addAllPath(Iterable&lt;String&gt; elements) // {@link HistoryDTO#getPath() path} elements
     *    .addAllHistory(Iterable&lt;? extends HistoricalDataValueDTO&gt; elements) // {@link HistoryDTO#getHistory() history} elements
     *    .build();
     * </pre>
     */
    public Builder() {
      // Fails at construction unless the object is a HistoryDTO.Builder, so the casts of this in
      // every setter cannot fail.
      if (!(this instanceof HistoryDTO.Builder)) {
        throw new UnsupportedOperationException("Use: new HistoryDTO.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code HistoryDTO} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder from(HistoryDTO instance) {
      Objects.requireNonNull(instance, "instance");
      // Appends rather than replaces, so calling from after earlier adds, or calling it twice,
      // concatenates the lists.
      addAllPath(instance.getPath());
      addAllHistory(instance.getHistory());
      return (HistoryDTO.Builder) this;
    }

    /**
     * Adds one element to {@link HistoryDTO#getPath() path} list.
     * @param element A path element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder addPath(String element) {
      this.path.add(element);
      return (HistoryDTO.Builder) this;
    }

    /**
     * Adds elements to {@link HistoryDTO#getPath() path} list.
     * @param elements An array of path elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder addPath(String... elements) {
      this.path.add(elements);
      return (HistoryDTO.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link HistoryDTO#getPath() path} list.
     * @param elements An iterable of path elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("path")
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder path(Iterable<String> elements) {
      // A fresh builder is needed because ImmutableList.Builder has no clear operation.
      this.path = ImmutableList.builder();
      return addAllPath(elements);
    }

    /**
     * Adds elements to {@link HistoryDTO#getPath() path} list.
     * @param elements An iterable of path elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder addAllPath(Iterable<String> elements) {
      this.path.addAll(elements);
      return (HistoryDTO.Builder) this;
    }

    /**
     * Adds one element to {@link HistoryDTO#getHistory() history} list.
     * @param element A history element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder addHistory(HistoricalDataValueDTO element) {
      this.history.add(element);
      return (HistoryDTO.Builder) this;
    }

    /**
     * Adds elements to {@link HistoryDTO#getHistory() history} list.
     * @param elements An array of history elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder addHistory(HistoricalDataValueDTO... elements) {
      this.history.add(elements);
      return (HistoryDTO.Builder) this;
    }


    /**
     * Sets or replaces all elements for {@link HistoryDTO#getHistory() history} list.
     * @param elements An iterable of history elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("history")
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder history(Iterable<? extends HistoricalDataValueDTO> elements) {
      this.history = ImmutableList.builder();
      return addAllHistory(elements);
    }

    /**
     * Adds elements to {@link HistoryDTO#getHistory() history} list.
     * @param elements An iterable of history elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final HistoryDTO.Builder addAllHistory(Iterable<? extends HistoricalDataValueDTO> elements) {
      this.history.addAll(elements);
      return (HistoryDTO.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableHistoryDTO ImmutableHistoryDTO}.
     * @return An immutable instance of HistoryDTO
     */
    public ImmutableHistoryDTO build() {
      // Neither list is required, so building an untouched builder gives two empty lists.
      return new ImmutableHistoryDTO(path.build(), history.build());
    }
  }
}
