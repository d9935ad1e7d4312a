package com.pritenix.ovr.user.model;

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
 * User specific settings
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressWarnings({"all"})
public final class ImmutableOVRUserSettings extends OVRUserSettings {
  private final Language language;
  private final Units unit;
  private final DateFormat dateFormat;

  private ImmutableOVRUserSettings(ImmutableOVRUserSettings.Builder builder) {
    this.language = builder.language;
    this.unit = builder.unit;
    // A builder that never set dateFormat takes the default from the abstract type, so a read JSON
    // without dateFormat still yields a non-null value.
    this.dateFormat = builder.dateFormat != null
        ? builder.dateFormat
        : Objects.requireNonNull(super.getDateFormat(), "dateFormat");
  }

  // Only the with-methods call this, and they pass values already checked against null, so it
  // skips the checks the builder does.
  private ImmutableOVRUserSettings(
      Language language,
      Units unit,
      DateFormat dateFormat) {
    this.language = language;
    this.unit = unit;
    this.dateFormat = dateFormat;
  }

  /**
   * preferred language.
   */
  @JsonProperty("language")
  @Override
  public Language getLanguage() {
    return language;
  }

  /**
   * preferred unit.
   */
  @JsonProperty("unit")
  @Override
  public Units getUnit() {
    return unit;
  }

  /**
   * User configured date format.
   */
  @JsonProperty("dateFormat")
  @Override
  public DateFormat getDateFormat() {
    return dateFormat;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OVRUserSettings#getLanguage() language} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for language
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableOVRUserSettings withLanguage(Language value) {
    // Enum identity check: setting the current value returns this, with no copy made.
    if (this.language == value) return this;
    Language newValue = Objects.requireNonNull(value, "language");
    return new ImmutableOVRUserSettings(newValue, this.unit, this.dateFormat);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OVRUserSettings#getUnit() unit} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for unit
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableOVRUserSettings withUnit(Units value) {
    if (this.unit == value) return this;
    Units newValue = Objects.requireNonNull(value, "unit");
    return new ImmutableOVRUserSettings(this.language, newValue, this.dateFormat);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link OVRUserSettings#getDateFormat() dateFormat} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for dateFormat
   * @return A modified copy or the {@code this} object
   */
  public final ImmutableOVRUserSettings withDateFormat(DateFormat value) {
    // The identity check runs before the null check, so null only fails when the current value is
    // not null, and that never happens in a built instance.
    if (this.dateFormat == value) return this;
    DateFormat newValue = Objects.requireNonNull(value, "dateFormat");
    return new ImmutableOVRUserSettings(this.language, this.unit, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableOVRUserSettings} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    // Equality covers only this concrete type, and all three fields are never null after
    // construction, so equalTo calls equals without guarding.
    if (this == another) return true;
    return another instanceof ImmutableOVRUserSettings
        && equalTo((ImmutableOVRUserSettings) another);
  }

  private boolean equalTo(ImmutableOVRUserSettings another) {
    return language.equals(another.language)
        && unit.equals(another.unit)
        && dateFormat.equals(another.dateFormat);
  }

  /**
   * Computes a hash code from attributes: {@code language}, {@code unit}, {@code dateFormat}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // This is a djb2-style hash: each step multiplies by 33 (h + h<<5) and adds the next field's
    // hash, and int overflow wraps silently.
    int h = 5381;
    h += (h << 5) + language.hashCode();
    h += (h << 5) + unit.hashCode();
    h += (h << 5) + dateFormat.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code OVRUserSettings} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // omitNullValues has no effect on a built instance because no field can be null, but it keeps
    // the output stable if that changes.
    return MoreObjects.toStringHelper("OVRUserSettings")
        .omitNullValues()
        .add("language", language)
        .add("unit", unit)
        .add("dateFormat", dateFormat)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends OVRUserSettings {
    @Nullable Language language;
    @Nullable Units unit;
    @Nullable DateFormat dateFormat;
    @JsonProperty("language")
    public void setLanguage(Language language) {
      this.language = language;
    }
    @JsonProperty("unit")
    public void setUnit(Units unit) {
      this.unit = unit;
    }
    @JsonProperty("dateFormat")
    public void setDateFormat(DateFormat dateFormat) {
      this.dateFormat = dateFormat;
    }
    @Override
    public Language getLanguage() { throw new UnsupportedOperationException(); }
    @Override
    public Units getUnit() { throw new UnsupportedOperationException(); }
    @Override
    public DateFormat getDateFormat() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableOVRUserSettings fromJson(Json json) {
    // Only fields present in the JSON are set. A missing language or unit makes build() throw
    // IllegalStateException, and a missing dateFormat takes the default.
    OVRUserSettings.Builder builder = new OVRUserSettings.Builder();
    if (json.language != null) {
      builder.language(json.language);
    }
    if (json.unit != null) {
      builder.unit(json.unit);
    }
    if (json.dateFormat != null) {
      builder.dateFormat(json.dateFormat);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link OVRUserSettings} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable OVRUserSettings instance
   */
  public static ImmutableOVRUserSettings copyOf(OVRUserSettings instance) {
    // An instance that is already immutable is returned as is, because copying it would give an
    // equal value.
    if (instance instanceof ImmutableOVRUserSettings) {
      return (ImmutableOVRUserSettings) instance;
    }
    return new OVRUserSettings.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link OVRUserSettings OVRUserSettings}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    /**
     * Each bit marks a required attribute not yet set. The start value 0x3 means both are missing,
     * and build() needs 0. dateFormat is optional, so it has no bit.
     */
    private static final long INIT_BIT_LANGUAGE = 0x1L;
    private static final long INIT_BIT_UNIT = 0x2L;
    private long initBits = 0x3L;

    private @Nullable Language language;
    private @Nullable Units unit;
    private @Nullable DateFormat dateFormat;

    /**
     * Creates a builder for {@link OVRUserSettings OVRUserSettings} instances.
     * <pre>
     * new OVRUserSettings.Builder()
     *    .language(Language) // required {@link OVRUserSettings#getLanguage() language}
     *    .unit(Units) // required {@link OVRUserSettings#getUnit() unit}
     *    .dateFormat(DateFormat) // optional {@link OVRUserSettings#getDateFormat() dateFormat}
     *    .build();
     * </pre>
     */
    public Builder() {
      // This blocks direct use of this builder, so callers always go through the
      // OVRUserSettings.Builder subclass, and the casts to it in the setters hold.
      if (!(this instanceof OVRUserSettings.Builder)) {
        throw new UnsupportedOperationException("Use: new OVRUserSettings.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code OVRUserSettings} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final OVRUserSettings.Builder from(OVRUserSettings instance) {
      Objects.requireNonNull(instance, "instance");
      // This calls the getters, so it copies the source's dateFormat, whether that is explicit or
      // the default. A null from any getter throws NullPointerException here.
      language(instance.getLanguage());
      unit(instance.getUnit());
      dateFormat(instance.getDateFormat());
      return (OVRUserSettings.Builder) this;
    }

    /**
     * Initializes the value for the {@link OVRUserSettings#getLanguage() language} attribute.
     * @param language The value for language 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("language")
    @CanIgnoreReturnValue
    public final OVRUserSettings.Builder language(Language language) {
      this.language = Objects.requireNonNull(language, "language");
      // This clears the language bit. Calling it again does no harm, and the last value wins.
      initBits &= ~INIT_BIT_LANGUAGE;
      return (OVRUserSettings.Builder) this;
    }

    /**
     * Initializes the value for the {@link OVRUserSettings#getUnit() unit} attribute.
     * @param unit The value for unit 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("unit")
    @CanIgnoreReturnValue
    public final OVRUserSettings.Builder unit(Units unit) {
      this.unit = Objects.requireNonNull(unit, "unit");
      initBits &= ~INIT_BIT_UNIT;
      return (OVRUserSettings.Builder) this;
    }

    /**
     * Initializes the value for the {@link OVRUserSettings#getDateFormat() dateFormat} attribute.
     * @param dateFormat The value for dateFormat 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("dateFormat")
    @CanIgnoreReturnValue
    public final OVRUserSettings.Builder dateFormat(DateFormat dateFormat) {
      this.dateFormat = Objects.requireNonNull(dateFormat, "dateFormat");
      return (OVRUserSettings.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableOVRUserSettings ImmutableOVRUserSettings}.
     * @return An immutable instance of OVRUserSettings
     * @throws java.lang.IllegalStateException if any required attributes are missing
     */
    public ImmutableOVRUserSettings build() {
      // Example: if only language was set, initBits is 0x2 and the message lists [unit].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableOVRUserSettings(this);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = Lists.newArrayList();
      if ((initBits & INIT_BIT_LANGUAGE) != 0) attributes.add("language");
      if ((initBits & INIT_BIT_UNIT) != 0) attributes.add("unit");
      return "Cannot build OVRUserSettings, some of required attributes are not set " + attributes;
    }
  }
}
