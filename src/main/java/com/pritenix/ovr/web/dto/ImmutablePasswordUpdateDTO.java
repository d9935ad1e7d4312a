package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for a password change. It holds three required strings, and nothing here checks that
 * newPassword and newPasswordRepeat match.
 */
@SuppressWarnings({"all", "FieldCanBeLocal", "FieldCanBeFinal"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutablePasswordUpdateDTO
    implements PasswordUpdateDTO {
  private final String oldPassword;
  private final String newPassword;
  private final String newPasswordRepeat;

  // Stores the arguments as given. All three must be non-null, which the Builder and the
  // with-methods enforce.
  private ImmutablePasswordUpdateDTO(
      String oldPassword,
      String newPassword,
      String newPasswordRepeat) {
    this.oldPassword = oldPassword;
    this.newPassword = newPassword;
    this.newPasswordRepeat = newPasswordRepeat;
  }

  /**
   * @return The value of the {@code oldPassword} attribute
   */
  @JsonProperty("oldPassword")
  @Override
  public String getOldPassword() {
    return oldPassword;
  }

  /**
   * @return The value of the {@code newPassword} attribute
   */
  @JsonProperty("newPassword")
  @Override
  public String getNewPassword() {
    return newPassword;
  }

  /**
   * @return The value of the {@code newPasswordRepeat} attribute
   */
  @JsonProperty("newPasswordRepeat")
  @Override
  public String getNewPasswordRepeat() {
    return newPasswordRepeat;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PasswordUpdateDTO#getOldPassword() oldPassword} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for oldPassword
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePasswordUpdateDTO withOldPassword(String value) {
    // The equality test comes before requireNonNull, so an equal value returns this and a null
    // value throws NullPointerException.
    if (this.oldPassword.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "oldPassword");
    return new ImmutablePasswordUpdateDTO(
        newValue,
        this.newPassword,
        this.newPasswordRepeat);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PasswordUpdateDTO#getNewPassword() newPassword} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for newPassword
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePasswordUpdateDTO withNewPassword(String value) {
    // Same rule as withOldPassword: an equal value returns the same instance, and null throws.
    if (this.newPassword.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "newPassword");
    return new ImmutablePasswordUpdateDTO(
        this.oldPassword,
        newValue,
        this.newPasswordRepeat);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link PasswordUpdateDTO#getNewPasswordRepeat() newPasswordRepeat} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for newPasswordRepeat
   * @return A modified copy of the {@code this} object
   */
  public final ImmutablePasswordUpdateDTO withNewPasswordRepeat(String value) {
    // Same rule again. The check compares contents, not identity.
    if (this.newPasswordRepeat.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "newPasswordRepeat");
    return new ImmutablePasswordUpdateDTO(
        this.oldPassword,
        this.newPassword,
        newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutablePasswordUpdateDTO} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePasswordUpdateDTO
        && equalTo((ImmutablePasswordUpdateDTO) another);
  }

  // Compares all three strings by content. Two requests that differ only in newPasswordRepeat are
  // unequal.
  private boolean equalTo(ImmutablePasswordUpdateDTO another) {
    return oldPassword.equals(another.oldPassword)
        && newPassword.equals(another.newPassword)
        && newPasswordRepeat.equals(another.newPasswordRepeat);
  }

  /**
   * Computes a hash code from attributes: {@code oldPassword}, {@code newPassword}, {@code newPasswordRepeat}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // djb2-style mixing, h = h * 33 + fieldHash, wrapping on overflow. Field order affects the
    // result.
    int h = 5381;
    h += (h << 5) + oldPassword.hashCode();
    h += (h << 5) + newPassword.hashCode();
    h += (h << 5) + newPasswordRepeat.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code PasswordUpdateDTO} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // All three passwords appear in clear text in this output.
    return MoreObjects.toStringHelper("PasswordUpdateDTO")
        .omitNullValues()
        .add("oldPassword", oldPassword)
        .add("newPassword", newPassword)
        .add("newPasswordRepeat", newPasswordRepeat)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements PasswordUpdateDTO {
    /**
     * Absent keys and explicit JSON nulls both leave these fields null. fromJson then skips them,
     * so build() fails.
     */
    @Nullable String oldPassword;
    @Nullable String newPassword;
    @Nullable String newPasswordRepeat;
    @JsonProperty("oldPassword")
    public void setOldPassword(String oldPassword) {
      this.oldPassword = oldPassword;
    }
    @JsonProperty("newPassword")
    public void setNewPassword(String newPassword) {
      this.newPassword = newPassword;
    }
    @JsonProperty("newPasswordRepeat")
    public void setNewPasswordRepeat(String newPasswordRepeat) {
      this.newPasswordRepeat = newPasswordRepeat;
    }
    /**
     * The getters throw because this type only collects JSON values and is never read as a
     * PasswordUpdateDTO.
     */
    @Override
    public String getOldPassword() { throw new UnsupportedOperationException(); }
    @Override
    public String getNewPassword() { throw new UnsupportedOperationException(); }
    @Override
    public String getNewPasswordRepeat() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutablePasswordUpdateDTO fromJson(Json json) {
    // Only non-null values are passed on. Any missing field makes build() throw
    // IllegalStateException, which names the fields that were not set.
    PasswordUpdateDTO.Builder builder = new PasswordUpdateDTO.Builder();
    if (json.oldPassword != null) {
      builder.oldPassword(json.oldPassword);
    }
    if (json.newPassword != null) {
      builder.newPassword(json.newPassword);
    }
    if (json.newPasswordRepeat != null) {
      builder.newPasswordRepeat(json.newPasswordRepeat);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link PasswordUpdateDTO} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable PasswordUpdateDTO instance
   */
  public static ImmutablePasswordUpdateDTO copyOf(PasswordUpdateDTO instance) {
    // An existing ImmutablePasswordUpdateDTO is returned as the same instance, without copying.
    if (instance instanceof ImmutablePasswordUpdateDTO) {
      return (ImmutablePasswordUpdateDTO) instance;
    }
    return new PasswordUpdateDTO.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutablePasswordUpdateDTO ImmutablePasswordUpdateDTO}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * One bit per required field. initBits starts at 0x7, meaning nothing is set yet.
     */
    private static final long INIT_BIT_OLD_PASSWORD = 0x1L;
    private static final long INIT_BIT_NEW_PASSWORD = 0x2L;
    private static final long INIT_BIT_NEW_PASSWORD_REPEAT = 0x4L;
    private long initBits = 0x7L;

    private @Nullable String oldPassword;
    private @Nullable String newPassword;
    private @Nullable String newPasswordRepeat;

    /**
     * Creates a builder for {@link ImmutablePasswordUpdateDTO ImmutablePasswordUpdateDTO} instances.
     * Only the subclass {@code PasswordUpdateDTO.Builder} may be instantiated.
     * <pre>
     * new PasswordUpdateDTO.Builder()
     *    .oldPassword(String) // required {@link PasswordUpdateDTO#getOldPassword() oldPassword}
     *    .newPassword(String) // required {@link PasswordUpdateDTO#getNewPassword() newPassword}
     *    .newPasswordRepeat(String) // required {@link PasswordUpdateDTO#getNewPasswordRepeat() newPasswordRepeat}
     *    .build();
     * </pre>
     */
    public Builder() {
      // Makes the (PasswordUpdateDTO.Builder) this casts below always valid.
      if (!(this instanceof PasswordUpdateDTO.Builder)) {
        throw new UnsupportedOperationException("Use: new PasswordUpdateDTO.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code PasswordUpdateDTO} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final PasswordUpdateDTO.Builder from(PasswordUpdateDTO instance) {
      Objects.requireNonNull(instance, "instance");
      // Overwrites all three fields and marks them set. A null from any getter throws
      // NullPointerException.
      oldPassword(instance.getOldPassword());
      newPassword(instance.getNewPassword());
      newPasswordRepeat(instance.getNewPasswordRepeat());
      return (PasswordUpdateDTO.Builder) this;
    }

    /**
     * Initializes the value for the {@link PasswordUpdateDTO#getOldPassword() oldPassword} attribute.
     * @param oldPassword The value for oldPassword 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("oldPassword")
    @CanIgnoreReturnValue 
    public final PasswordUpdateDTO.Builder oldPassword(String oldPassword) {
      this.oldPassword = Objects.requireNonNull(oldPassword, "oldPassword");
      // Clears only this field's bit. Calling the setter again leaves initBits unchanged.
      initBits &= ~INIT_BIT_OLD_PASSWORD;
      return (PasswordUpdateDTO.Builder) this;
    }

    /**
     * Initializes the value for the {@link PasswordUpdateDTO#getNewPassword() newPassword} attribute.
     * @param newPassword The value for newPassword 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("newPassword")
    @CanIgnoreReturnValue 
    public final PasswordUpdateDTO.Builder newPassword(String newPassword) {
      this.newPassword = Objects.requireNonNull(newPassword, "newPassword");
      initBits &= ~INIT_BIT_NEW_PASSWORD;
      return (PasswordUpdateDTO.Builder) this;
    }

    /**
     * Initializes the value for the {@link PasswordUpdateDTO#getNewPasswordRepeat() newPasswordRepeat} attribute.
     * @param newPasswordRepeat The value for newPasswordRepeat 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("newPasswordRepeat")
    @CanIgnoreReturnValue 
    public final PasswordUpdateDTO.Builder newPasswordRepeat(String newPasswordRepeat) {
      this.newPasswordRepeat = Objects.requireNonNull(newPasswordRepeat, "newPasswordRepeat");
      initBits &= ~INIT_BIT_NEW_PASSWORD_REPEAT;
      return (PasswordUpdateDTO.Builder) this;
    }

    /**
     * Builds a new {@link ImmutablePasswordUpdateDTO ImmutablePasswordUpdateDTO}.
     * @return An immutable instance of PasswordUpdateDTO
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutablePasswordUpdateDTO build() {
      // A nonzero value means at least one field was never set. For example, 0x4 means only
      // newPasswordRepeat is missing.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutablePasswordUpdateDTO(oldPassword, newPassword, newPasswordRepeat);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Checks the bits in declaration order. With initBits 0x5 the list is [oldPassword,
      // newPasswordRepeat].
      if ((initBits & INIT_BIT_OLD_PASSWORD) != 0) attributes.add("oldPassword");
      if ((initBits & INIT_BIT_NEW_PASSWORD) != 0) attributes.add("newPassword");
      if ((initBits & INIT_BIT_NEW_PASSWORD_REPEAT) != 0) attributes.add("newPasswordRepeat");
      return "Cannot build PasswordUpdateDTO, some of required attributes are not set " + attributes;
    }
  }
}
