package com.pritenix.ovr.configuration.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.pritenix.ovr.OVRJsonViews;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Immutable implementation of {@link OmtInfo}.
 * <p>Use the builder to create immutable instances:
 * {@code new OmtInfo.Builder()}.
 */
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableOmtInfo extends OmtInfo {
  private final Long workspaceId;
  private final String workspaceName;
  private final Long projectId;
  private final String projectName;
  private final Long routeId;
  private final @Nullable String routeName;
  private final LocalDateTime compilationTime;

  private ImmutableOmtInfo(
      Long workspaceId,
      String workspaceName,
      Long projectId,
      String projectName,
      Long routeId,
      @Nullable String routeName,
      LocalDateTime compilationTime) {
    this.workspaceId = workspaceId;
    this.workspaceName = workspaceName;
    this.projectId = projectId;
    this.projectName = projectName;
    this.routeId = routeId;
    this.routeName = routeName;
    this.compilationTime = compilationTime;
  }

  /**
   * @return The value of the {@code workspaceId} attribute
   */
  @JsonProperty("workspaceId")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public Long getWorkspaceId() {
    return workspaceId;
  }

  /**
   * @return The value of the {@code workspaceName} attribute
   */
  @JsonProperty("workspaceName")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public String getWorkspaceName() {
    return workspaceName;
  }

  /**
   * @return The value of the {@code projectId} attribute
   */
  @JsonProperty("projectId")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public Long getProjectId() {
    return projectId;
  }

  /**
   * @return The value of the {@code projectName} attribute
   */
  @JsonProperty("projectName")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public String getProjectName() {
    return projectName;
  }

  /**
   * @return The value of the {@code routeId} attribute
   */
  @JsonProperty("routeId")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public Long getRouteId() {
    return routeId;
  }

  /**
   * @return The value of the {@code routeName} attribute
   */
  @JsonProperty("routeName")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public @Nullable String getRouteName() {
    return routeName;
  }

  /**
   * @return The value of the {@code compilationTime} attribute
   */
  @JsonProperty("compilationTime")
  @JsonView(OVRJsonViews.Internal.class)
  @Override
  public LocalDateTime getCompilationTime() {
    return compilationTime;
  }

  /**
   * Copy current immutable object by setting a value for the {@link OmtInfo#getWorkspaceId() workspaceId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for workspaceId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOmtInfo withWorkspaceId(Long value) {
    // If value is null, equals() returns false and requireNonNull below throws, so a null can
    // never be stored.
    if (this.workspaceId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "workspaceId");
    return new ImmutableOmtInfo(newValue, this.workspaceName, this.projectId, this.projectName, this.routeId, this.routeName, this.compilationTime);
  }

  /**
   * Copy current immutable object by setting a value for the {@link OmtInfo#getWorkspaceName() workspaceName} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for workspaceName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOmtInfo withWorkspaceName(String value) {
    if (this.workspaceName.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "workspaceName");
    return new ImmutableOmtInfo(this.workspaceId, newValue, this.projectId, this.projectName, this.routeId, this.routeName, this.compilationTime);
  }

  /**
   * Copy current immutable object by setting a value for the {@link OmtInfo#getProjectId() projectId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for projectId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOmtInfo withProjectId(Long value) {
    if (this.projectId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "projectId");
    return new ImmutableOmtInfo(this.workspaceId, this.workspaceName, newValue, this.projectName, this.routeId, this.routeName, this.compilationTime);
  }

  /**
   * Copy current immutable object by setting a value for the {@link OmtInfo#getProjectName() projectName} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for projectName
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOmtInfo withProjectName(String value) {
    if (this.projectName.equals(value)) return this;
    String newValue = Objects.requireNonNull(value, "projectName");
    return new ImmutableOmtInfo(this.workspaceId, this.workspaceName, this.projectId, newValue, this.routeId, this.routeName, this.compilationTime);
  }

  /**
   * Copy current immutable object by setting a value for the {@link OmtInfo#getRouteId() routeId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for routeId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOmtInfo withRouteId(Long value) {
    if (this.routeId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "routeId");
    return new ImmutableOmtInfo(this.workspaceId, this.workspaceName, this.projectId, this.projectName, newValue, this.routeName, this.compilationTime);
  }

  /**
   * Copy current immutable object by setting a <i>nullable</i> value for the {@link OmtInfo#getRouteName() routeName} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for routeName (can be {@code null})
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOmtInfo withRouteName(@Nullable String value) {
    // routeName is the one nullable attribute, so there is no null check and null is a legitimate
    // value to switch to.
    if (Objects.equals(this.routeName, value)) return this;
    return new ImmutableOmtInfo(this.workspaceId, this.workspaceName, this.projectId, this.projectName, this.routeId, value, this.compilationTime);
  }

  /**
   * Copy current immutable object by setting a value for the {@link OmtInfo#getCompilationTime() compilationTime} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for compilationTime
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableOmtInfo withCompilationTime(LocalDateTime value) {
    // This is a reference check, not equals(): passing an equal but distinct LocalDateTime still
    // produces a new instance, whose state equals this one.
    if (this.compilationTime == value) return this;
    LocalDateTime newValue = Objects.requireNonNull(value, "compilationTime");
    return new ImmutableOmtInfo(this.workspaceId, this.workspaceName, this.projectId, this.projectName, this.routeId, this.routeName, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableOmtInfo} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableOmtInfo
        && equalTo((ImmutableOmtInfo) another);
  }

  /**
   * Every attribute except routeName is compared with equals() directly, because the constructor
   * is only reached with those six values non-null; routeName goes through Objects.equals since it
   * may be null.
   */
  private boolean equalTo(ImmutableOmtInfo another) {
    return workspaceId.equals(another.workspaceId)
        && workspaceName.equals(another.workspaceName)
        && projectId.equals(another.projectId)
        && projectName.equals(another.projectName)
        && routeId.equals(another.routeId)
        && Objects.equals(routeName, another.routeName)
        && compilationTime.equals(another.compilationTime);
  }

  /**
   * Computes a hash code from attributes: {@code workspaceId}, {@code workspaceName}, {@code projectId}, {@code projectName}, {@code routeId}, {@code routeName}, {@code compilationTime}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Each step computes h = 33 * h + fieldHash, starting from 5381; int overflow wraps silently.
    // The fields must be folded in the same order, and over the same set, that equalTo compares,
    // so equal instances hash equally.
    int h = 5381;
    h += (h << 5) + workspaceId.hashCode();
    h += (h << 5) + workspaceName.hashCode();
    h += (h << 5) + projectId.hashCode();
    h += (h << 5) + projectName.hashCode();
    h += (h << 5) + routeId.hashCode();
    // Objects.hashCode gives 0 for a null routeName, so an absent route name still contributes a
    // defined value.
    h += (h << 5) + Objects.hashCode(routeName);
    h += (h << 5) + compilationTime.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code OmtInfo} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    // routeName prints as "routeName=null" when absent, unlike optional attributes that are
    // omitted.
    return "OmtInfo{"
        + "workspaceId=" + workspaceId
        + ", workspaceName=" + workspaceName
        + ", projectId=" + projectId
        + ", projectName=" + projectName
        + ", routeId=" + routeId
        + ", routeName=" + routeName
        + ", compilationTime=" + compilationTime
        + "}";
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  static final class Json extends OmtInfo {
    /**
     * All fields are nullable here because Jackson fills them one setter at a time; a property
     * absent from the JSON stays null.
     */
    @Nullable Long workspaceId;
    @Nullable String workspaceName;
    @Nullable Long projectId;
    @Nullable String projectName;
    @Nullable Long routeId;
    @Nullable String routeName;
    @Nullable LocalDateTime compilationTime;
    @JsonProperty("workspaceId")
    @JsonView(OVRJsonViews.Internal.class)
    public void setWorkspaceId(Long workspaceId) {
      this.workspaceId = workspaceId;
    }
    @JsonProperty("workspaceName")
    @JsonView(OVRJsonViews.Internal.class)
    public void setWorkspaceName(String workspaceName) {
      this.workspaceName = workspaceName;
    }
    @JsonProperty("projectId")
    @JsonView(OVRJsonViews.Internal.class)
    public void setProjectId(Long projectId) {
      this.projectId = projectId;
    }
    @JsonProperty("projectName")
    @JsonView(OVRJsonViews.Internal.class)
    public void setProjectName(String projectName) {
      this.projectName = projectName;
    }
    @JsonProperty("routeId")
    @JsonView(OVRJsonViews.Internal.class)
    public void setRouteId(Long routeId) {
      this.routeId = routeId;
    }
    @JsonProperty("routeName")
    @JsonView(OVRJsonViews.Internal.class)
    public void setRouteName(@Nullable String routeName) {
      this.routeName = routeName;
    }
    @JsonProperty("compilationTime")
    @JsonView(OVRJsonViews.Internal.class)
    public void setCompilationTime(LocalDateTime compilationTime) {
      this.compilationTime = compilationTime;
    }
    /**
     * This type only carries parsed values into fromJson, so reading it through the OmtInfo
     * accessors is rejected.
     */
    @Override
    public Long getWorkspaceId() { throw new UnsupportedOperationException(); }
    @Override
    public String getWorkspaceName() { throw new UnsupportedOperationException(); }
    @Override
    public Long getProjectId() { throw new UnsupportedOperationException(); }
    @Override
    public String getProjectName() { throw new UnsupportedOperationException(); }
    @Override
    public Long getRouteId() { throw new UnsupportedOperationException(); }
    @Override
    public String getRouteName() { throw new UnsupportedOperationException(); }
    @Override
    public LocalDateTime getCompilationTime() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableOmtInfo fromJson(Json json) {
    // Null fields are skipped rather than passed on, so a missing required property leaves its
    // init bit set and build() throws IllegalStateException naming it, instead of a
    // NullPointerException from the setter.
    OmtInfo.Builder builder = new OmtInfo.Builder();
    if (json.workspaceId != null) {
      builder.workspaceId(json.workspaceId);
    }
    if (json.workspaceName != null) {
      builder.workspaceName(json.workspaceName);
    }
    if (json.projectId != null) {
      builder.projectId(json.projectId);
    }
    if (json.projectName != null) {
      builder.projectName(json.projectName);
    }
    if (json.routeId != null) {
      builder.routeId(json.routeId);
    }
    // Skipping a null routeName is harmless here: the builder's routeName already starts as null.
    if (json.routeName != null) {
      builder.routeName(json.routeName);
    }
    if (json.compilationTime != null) {
      builder.compilationTime(json.compilationTime);
    }
    return builder.build();
  }

  /**
   * Creates an immutable copy of a {@link OmtInfo} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable OmtInfo instance
   */
  public static ImmutableOmtInfo copyOf(OmtInfo instance) {
    // Instances of this class are immutable, so they can be shared instead of copied.
    if (instance instanceof ImmutableOmtInfo) {
      return (ImmutableOmtInfo) instance;
    }
    return new OmtInfo.Builder()
        .from(instance)
        .build();
  }

  /**
   * Builds instances of type {@link ImmutableOmtInfo ImmutableOmtInfo}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @NotThreadSafe
  public static class Builder {
    private static final long INIT_BIT_WORKSPACE_ID = 0x1L;
    private static final long INIT_BIT_WORKSPACE_NAME = 0x2L;
    private static final long INIT_BIT_PROJECT_ID = 0x4L;
    private static final long INIT_BIT_PROJECT_NAME = 0x8L;
    private static final long INIT_BIT_ROUTE_ID = 0x10L;
    private static final long INIT_BIT_COMPILATION_TIME = 0x20L;
    /**
     * 0x3f sets the low six bits, one per required attribute (0x1 through 0x20); each setter
     * clears its bit and build() needs all six cleared. routeName is optional and has no bit, so
     * adding a required attribute means adding a bit and widening this mask.
     */
    private long initBits = 0x3fL;

    private @Nullable Long workspaceId;
    private @Nullable String workspaceName;
    private @Nullable Long projectId;
    private @Nullable String projectName;
    private @Nullable Long routeId;
    private @Nullable String routeName;
    private @Nullable LocalDateTime compilationTime;

    /**
     * Creates a builder for {@link ImmutableOmtInfo ImmutableOmtInfo} instances.
     * Only instances of {@code OmtInfo.Builder} may be created.
     * <pre>
     * new OmtInfo.Builder()
     *    .workspaceId(Long) // required {@link OmtInfo#getWorkspaceId() workspaceId}
     *    .workspaceName(String) // required {@link OmtInfo#getWorkspaceName() workspaceName}
     *    .projectId(Long) // required {@link OmtInfo#getProjectId() projectId}
     *    .projectName(String) // required {@link OmtInfo#getProjectName() projectName}
     *    .routeId(Long) // required {@link OmtInfo#getRouteId() routeId}
     *    .routeName(String | null) // nullable {@link OmtInfo#getRouteName() routeName}
     *    .compilationTime(java.time.LocalDateTime) // required {@link OmtInfo#getCompilationTime() compilationTime}
     *    .build();
     * </pre>
     */
    public Builder() {
      // Only the OmtInfo.Builder subclass may be instantiated, so callers cannot create this base
      // builder on its own.
      if (!(this instanceof OmtInfo.Builder)) {
        throw new UnsupportedOperationException("Use: new OmtInfo.Builder()");
      }
    }

    /**
     * Fill a builder with attribute values from the provided {@code OmtInfo} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Absent optional values will not replace present values.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final OmtInfo.Builder from(OmtInfo instance) {
      Objects.requireNonNull(instance, "instance");
      workspaceId(instance.getWorkspaceId());
      workspaceName(instance.getWorkspaceName());
      projectId(instance.getProjectId());
      projectName(instance.getProjectName());
      routeId(instance.getRouteId());
      // A null routeName from the source instance does not overwrite a route name already set on
      // this builder.
      String routeNameValue = instance.getRouteName();
      if (routeNameValue != null) {
        routeName(routeNameValue);
      }
      compilationTime(instance.getCompilationTime());
      // The cast holds because the constructor only lets OmtInfo.Builder instances exist.
      return (OmtInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link OmtInfo#getWorkspaceId() workspaceId} attribute.
     * @param workspaceId The value for workspaceId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("workspaceId")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final OmtInfo.Builder workspaceId(Long workspaceId) {
      this.workspaceId = Objects.requireNonNull(workspaceId, "workspaceId");
      initBits &= ~INIT_BIT_WORKSPACE_ID;
      return (OmtInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link OmtInfo#getWorkspaceName() workspaceName} attribute.
     * @param workspaceName The value for workspaceName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("workspaceName")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final OmtInfo.Builder workspaceName(String workspaceName) {
      this.workspaceName = Objects.requireNonNull(workspaceName, "workspaceName");
      initBits &= ~INIT_BIT_WORKSPACE_NAME;
      return (OmtInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link OmtInfo#getProjectId() projectId} attribute.
     * @param projectId The value for projectId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("projectId")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final OmtInfo.Builder projectId(Long projectId) {
      this.projectId = Objects.requireNonNull(projectId, "projectId");
      initBits &= ~INIT_BIT_PROJECT_ID;
      return (OmtInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link OmtInfo#getProjectName() projectName} attribute.
     * @param projectName The value for projectName 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("projectName")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final OmtInfo.Builder projectName(String projectName) {
      this.projectName = Objects.requireNonNull(projectName, "projectName");
      initBits &= ~INIT_BIT_PROJECT_NAME;
      return (OmtInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link OmtInfo#getRouteId() routeId} attribute.
     * @param routeId The value for routeId 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("routeId")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final OmtInfo.Builder routeId(Long routeId) {
      this.routeId = Objects.requireNonNull(routeId, "routeId");
      initBits &= ~INIT_BIT_ROUTE_ID;
      return (OmtInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link OmtInfo#getRouteName() routeName} attribute.
     * @param routeName The value for routeName (can be {@code null})
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("routeName")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final OmtInfo.Builder routeName(@Nullable String routeName) {
      // No init bit is cleared: routeName is optional, and setting it to null is allowed.
      this.routeName = routeName;
      return (OmtInfo.Builder) this;
    }

    /**
     * Initializes the value for the {@link OmtInfo#getCompilationTime() compilationTime} attribute.
     * @param compilationTime The value for compilationTime 
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("compilationTime")
    @JsonView(OVRJsonViews.Internal.class)
    @CanIgnoreReturnValue 
    public final OmtInfo.Builder compilationTime(LocalDateTime compilationTime) {
      this.compilationTime = Objects.requireNonNull(compilationTime, "compilationTime");
      initBits &= ~INIT_BIT_COMPILATION_TIME;
      return (OmtInfo.Builder) this;
    }

    /**
     * Builds a new {@link ImmutableOmtInfo ImmutableOmtInfo}.
     * @return An immutable instance of OmtInfo
     * @throws IllegalStateException if any required attributes are missing
     */
    public ImmutableOmtInfo build() {
      // Any set bit means a required setter was never called; the message lists each one, e.g.
      // initBits 0x24 reports [projectId, compilationTime].
      if (initBits != 0) {
        throw new IllegalStateException(formatRequiredAttributesMessage());
      }
      return new ImmutableOmtInfo(
          workspaceId,
          workspaceName,
          projectId,
          projectName,
          routeId,
          routeName,
          compilationTime);
    }

    private String formatRequiredAttributesMessage() {
      List<String> attributes = new ArrayList<>();
      if ((initBits & INIT_BIT_WORKSPACE_ID) != 0) attributes.add("workspaceId");
      if ((initBits & INIT_BIT_WORKSPACE_NAME) != 0) attributes.add("workspaceName");
      if ((initBits & INIT_BIT_PROJECT_ID) != 0) attributes.add("projectId");
      if ((initBits & INIT_BIT_PROJECT_NAME) != 0) attributes.add("projectName");
      if ((initBits & INIT_BIT_ROUTE_ID) != 0) attributes.add("routeId");
      if ((initBits & INIT_BIT_COMPILATION_TIME) != 0) attributes.add("compilationTime");
      return "Cannot build OmtInfo, some of required attributes are not set " + attributes;
    }
  }
}
