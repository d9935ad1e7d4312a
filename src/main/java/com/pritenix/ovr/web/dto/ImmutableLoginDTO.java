package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;
import com.google.common.primitives.Booleans;
import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Value type for a login request. The password is stored as plain text, and the JSON names differ
 * from the Java ones: password and keepLoggedIn.
 */
@SuppressWarnings({"all", "FieldCanBeLocal", "FieldCanBeFinal"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableLoginDTO
    implements LoginDTO {
  private final String username;
  private final String rawPassword;
  private final boolean isRememberMe;

  // No checks are made here. Both strings must already be non-null, which the Builder and the
  // with-methods enforce.
  private ImmutableLoginDTO(String username, String rawPassword, boolean isRememberMe) {
    this.username = username;
    this.rawPassword = rawPassword;
    this.isRememberMe = isRememberMe;
  }

  /**
   * @return The value of the {@code username} attribute
   */
  @JsonProperty("username")
  @Override
  public String getUsername() {
    return username;
  }

  /**
   * @return The value of the {@code rawPassword} attribute
   */
  @JsonProperty("password")
  @Override
  public String getRawPassword() {
    return rawPassword;
  }

  /**
   * @return The value of the {@code isRememberMe} attribute
   */
  @JsonProperty("keepLoggedIn")
  @Override
  public boolean isRememberMe() {
    return isRememberMe;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoginDTO#getUsername() username} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for username
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoginDTO withUsername(String value) {
    // The equality test runs before requireNonNull. A null value therefore reaches requireNonNull
    // and throws NullPointerException, because equals(null) returns false.
    if (this.username.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "username");
    return new ImmutableLoginDTO(newValue, this.rawPassword, this.isRememberMe);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoginDTO#getRawPassword() rawPassword} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for rawPassword
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoginDTO withRawPassword(String value) {
    // Same order as in withUsername: an equal password returns this, and a null password throws.
    if (this.rawPassword.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "rawPassword");
    return new ImmutableLoginDTO(this.username, newValue, this.isRememberMe);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LoginDTO#isRememberMe() isRememberMe} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for isRememberMe
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLoginDTO withIsRememberMe(boolean value) {
    // A primitive comparison is enough here, and it avoids creating a new object when the flag
    // does not change.
    if (this.isRememberMe == value) return this;
    return new ImmutableLoginDTO(this.username, this.rawPassword, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableLoginDTO} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLoginDTO
        && equalTo((ImmutableLoginDTO) another);
  }

  private boolean equalTo(ImmutableLoginDTO another) {
    return username.equals(another.username)
        && rawPassword.equals(another.rawPassword)
        && isRememberMe == another.isRememberMe;
  }

  /**
   * Computes a hash code from attributes: {@code username}, {@code rawPassword}, {@code isRememberMe}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // djb2-style mixing, h = h * 33 + fieldHash, with int overflow wrapping. Booleans.hashCode
    // maps true to 1231 and false to 1237.
    int h = 5381;
    h += (h << 5) + username.hashCode();
    h += (h << 5) + rawPassword.hashCode();
    h += (h << 5) + Booleans.hashCode(isRememberMe);
    return h;
  }

  /**
   * Prints the immutable value {@code LoginDTO} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // The output includes rawPassword in clear text, so anything that logs toString() also records
    // the password.
    return MoreObjects.toStringHelper("LoginDTO")
        .omitNullValues()
        .add("username", username)
        .add("rawPassword", rawPassword)
        .add("isRememberMe", isRememberMe)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json implements LoginDTO {
    @Nullable String username;
    @Nullable String rawPassword;
    /**
     * A primitive cannot signal absence, so isRememberMeIsSet records whether the keepLoggedIn key
     * was present in the JSON.
     */
    boolean isRememberMe;
    boolean isRememberMeIsSet;
    @JsonProperty("username")
    public void setUsername(String username) {
      this.username = username;
    }
    @JsonProperty("password")
    public void setRawPassword(String rawPassword) {
      this.rawPassword = rawPassword;
    }
    @JsonProperty("keepLoggedIn")
    public void setIsRememberMe(boolean isRememberMe) {
      this.isRememberMe = isRememberMe;
      // Without this flag, a missing keepLoggedIn would silently become false instead of failing
      // in build().
      this.isRememberMeIsSet = true;
    }
    @Override
    public String getUsername() { throw new UnsupportedOperationException(); }
    @Override
    public String getRawPassword() { throw new UnsupportedOperationException(); }
    @Override
    public boolean isRememberMe() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableLoginDTO fromJson(Json json) {
    LoginDTO.Builder builder = new LoginDTO.Builder();
    // Null or missing fields are left unset, so build() reports them as missing with
    // IllegalStateException rather than NullPointerException.
    if (json.username != null) {
      builder.username(json.username);
    }
    if (json.rawPassword != null) {
      builder.rawPassword(json.rawPassword);
    }
    if (json.isRememberMeIsSet) {
      builder.isRememberMe(json.isRememberMe);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link LoginDTO} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LoginDTO instance
   */
  public static ImmutableLoginDTO copyOf(LoginDTO instance) {
    // An existing ImmutableLoginDTO is returned as the same instance.
    if (instance instanceof ImmutableLoginDTO) {
      return (ImmutableLoginDTO) instance;
    }
    return new LoginDTO.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableLoginDTO ImmutableLoginDTO}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Each required attribute owns one bit of initBits. 0x7 means all three are unset, and every
     * setter clears its own bit.
     */
    private static final long INIT_BIT_USERNAME = 0x1L;
    private static final long INIT_BIT_RAW_PASSWORD = 0x2L;
    private static final long INIT_BIT_IS_REMEMBER_ME = 0x4L;
    private long initBits = 0x7L;

    private @Nullable String username;
    private @Nullable String rawPassword;
    private boolean isRememberMe;

    /**
     * Creates a builder for {@link ImmutableLoginDTO ImmutableLoginDTO} instances.
     * Only the subclass {@code LoginDTO.Builder} may be instantiated.
     * <pre>
     * new LoginDTO.Builder()
     *    .username(String) // required {@link LoginDTO#getUsername() username}
     *    .rawPassword(String) // required {@link LoginDTO#getRawPassword() rawPassword}
     *    .isRememberMe(boolean) // required {@link LoginDTO#isRememberMe() isRememberMe}
     *    .build();
     * </pre>
     */
    public Builder() {
      // Only LoginDTO.Builder may be instantiated, which makes the (LoginDTO.Builder) this casts
      // always valid.
      if (!(this instanceof LoginDTO.Builder)) {
        throw new UnsupportedOperationException("Use: new LoginDTO.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code LoginDTO} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final LoginDTO.Builder from(LoginDTO instance) {
      Objects.requireNonNull(instance, "instance");
      // Each setter call overwrites the field and clears its bit. A source getter that returns
      // null makes requireNonNull throw.
      username(instance.getUsername());
      rawPassword(instance.getRawPassword());
      isRememberMe(instance.isRememberMe());
      return (LoginDTO.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoginDTO#getUsername() username} attribute.
     * @param username The value for username 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("username")
    @CanIgnoreReturnValue 
    public final LoginDTO.Builder username(String username) {
      this.username = Objects.requireNonNull(username, "username");
      // Clearing the bit is idempotent, so setting a value again keeps the builder valid.
      initBits &= ~INIT_BIT_USERNAME;
      return (LoginDTO.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoginDTO#getRawPassword() rawPassword} attribute.
     * @param rawPassword The value for rawPassword 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("password")
    @CanIgnoreReturnValue 
    public final LoginDTO.Builder rawPassword(String rawPassword) {
      this.rawPassword = Objects.requireNonNull(rawPassword, "rawPassword");
      initBits &= ~INIT_BIT_RAW_PASSWORD;
      return (LoginDTO.Builder) this;
    }

    /**
     * Initializes the value for the {@link LoginDTO#isRememberMe() isRememberMe} attribute.
     * @param isRememberMe The value for isRememberMe 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("keepLoggedIn")
    @CanIgnoreReturnValue 
    public final LoginDTO.Builder isRememberMe(boolean isRememberMe) {
      this.isRememberMe = isRememberMe;
      initBits &= ~INIT_BIT_IS_REMEMBER_ME;
      return (LoginDTO.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableLoginDTO ImmutableLoginDTO}.
     * @return An immutable instance of LoginDTO
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableLoginDTO build() {
      // Any bit still set means a required attribute was never given. For example, if only
      // username was set, initBits is 0x6.
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableLoginDTO(username, rawPassword, isRememberMe);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      // Lists the missing names in bit order. With initBits 0x6 the message ends in [rawPassword,
      // isRememberMe].
      if ((initBits & INIT_BIT_USERNAME) != 0) attributes.add("username");
      if ((initBits & INIT_BIT_RAW_PASSWORD) != 0) attributes.add("rawPassword");
      if ((initBits & INIT_BIT_IS_REMEMBER_ME) != 0) attributes.add("isRememberMe");
      return "Cannot build LoginDTO, some of required attributes are not set " + attributes;
    }
  }
}
