package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable implementation of {@link VersionDTO}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableVersionDTO.of()}.
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressWarnings({"all"})
public final class ImmutableVersionDTO
    implements VersionDTO {
  private final String version;
  private final String branch;

  private ImmutableVersionDTO(String version, String branch) {
    this.version = Objects.requireNonNull(version, "version");
    this.branch = Objects.requireNonNull(branch, "branch");
  }

  // Skips the null checks of the public constructor; callers must pass non-null values, which
  // withVersion and withBranch ensure.
  private ImmutableVersionDTO(ImmutableVersionDTO original, String version, String branch) {
    this.version = version;
    this.branch = branch;
  }

  /**
   * @return The value of the {@code version} attribute
   */
  @JsonProperty("version")
  @Override
  public String getVersion() {
    return version;
  }

  /**
   * @return The value of the {@code branch} attribute
   */
  @JsonProperty("branch")
  @Override
  public String getBranch() {
    return branch;
  }

  /**
   * Copy the current immutable object with a value for the {@link VersionDTO#getVersion() version} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for version
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableVersionDTO withVersion(String value) {
    // Comparing before the null check means a null argument fails here with a NullPointerException
    // from equals returning false, then requireNonNull reports "version".
    if (this.version.equals(value)) return this;
    // Reached only when the value differs, so an equal value never allocates a new instance.
    String newValue = Objects.requireNonNull(value, "version");
    return new ImmutableVersionDTO(this, newValue, this.branch);
  }

  /**
   * Copy the current immutable object with a value for the {@link VersionDTO#getBranch() branch} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for branch
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableVersionDTO withBranch(String value) {
    // Same order as withVersion: an equal branch returns this without copying.
    if (this.branch.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "branch");
    return new ImmutableVersionDTO(this, this.version, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableVersionDTO} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableVersionDTO
        && equalTo((ImmutableVersionDTO) another);
  }

  private boolean equalTo(ImmutableVersionDTO another) {
    return version.equals(another.version)
        && branch.equals(another.branch);
  }

  /**
   * Computes a hash code from attributes: {@code version}, {@code branch}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Hash seeded with 5381 and mixed as h*33 + field, version first then branch; swapping the
    // order changes every hash.
    int h = 5381;
    h += (h << 5) + version.hashCode();
    h += (h << 5) + branch.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code VersionDTO} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // Both fields are non-null, so omitNullValues never drops anything here.
    return MoreObjects.toStringHelper("VersionDTO")
        .omitNullValues()
        .add("version", version)
        .add("branch", branch)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements VersionDTO {
    /**
     * Fields stay null until Jackson calls the setters; a missing JSON property reaches of() as
     * null and fails there.
     */
    @Nullable String version;
    @Nullable String branch;
    @JsonProperty("version")
    public void setVersion(String version) {
      this.version = version;
    }
    @JsonProperty("branch")
    public void setBranch(String branch) {
      this.branch = branch;
    }
    /**
     * This type is only a carrier for deserialization; its getters are never meant to be read.
     */
    @Override
    public String getVersion() { throw new UnsupportedOperationException(); }
    @Override
    public String getBranch() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableVersionDTO fromJson(Json json) {
    // Goes through of() so JSON input gets the same non-null checks as code callers.
    ImmutableVersionDTO instance = ImmutableVersionDTO.of(json.version, json.branch);
    return instance;
  }

  /**
   * Construct a new immutable {@code VersionDTO} instance.
  * @param version The value for the {@code version} attribute
  * @param branch The value for the {@code branch} attribute
   * @return An immutable VersionDTO instance
   */
  public static ImmutableVersionDTO of(String version, String branch) {
    return new ImmutableVersionDTO(version, branch);
  }

  /**
   * Creates an immutable copy of a {@link VersionDTO} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable VersionDTO instance
   */
  public static ImmutableVersionDTO copyOf(VersionDTO instance) {
    // Already immutable instances are returned as-is, since they cannot change.
    if (instance instanceof ImmutableVersionDTO) {
      return (ImmutableVersionDTO) instance;
    }
    return ImmutableVersionDTO.of(instance.getVersion(), instance.getBranch());
  }
}
