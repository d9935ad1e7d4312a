package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;

import javax.annotation.Nullable;

import org.immutables.value.Value;

/**
 * Object used for JSON serialization/deserialisation of users.
 * Using <a href="https://immutables.github.io/" >immutables</a> to generate boilerplate code.
 * In order to apply custom styles (like Abstract Template classes) <a href="https://immutables.github.io/style.html">configuration</a> is required in the class annotation.
 * Only the password is restricted to the {@link OVRJsonViews.Internal} view.
 */
@Value.Style(jdkOnly = true)
@Value.Immutable
@JsonSerialize(as = ImmutableUserDTO.class)
@JsonDeserialize(as = ImmutableUserDTO.class)
public abstract class UserDTO {

  /**
   * Username may be null, and then the default displayname is null too.
   */
  @Nullable
  @JsonView({OVRJsonViews.Public.class, OVRJsonViews.Internal.class})
  public abstract String getUsername();

  @JsonView({OVRJsonViews.Public.class, OVRJsonViews.Internal.class})
  public abstract String getRole();

  /**
   * Defaults to the username when no displayname is given to the builder.
   */
  @Nullable
  @JsonView({OVRJsonViews.Public.class, OVRJsonViews.Internal.class})
  @Value.Default
  public String getDisplayname(){
    return getUsername();
  }

  /**
   * Visible only in the Internal view, so the Public view never writes the password.
   */
  @Nullable
  @JsonView(OVRJsonViews.Internal.class)
  public abstract String getPassword();

  @JsonView({OVRJsonViews.Public.class, OVRJsonViews.Internal.class})
  public abstract List<TreeNodeKey> getAllowedDatabases();

  public static Builder builder(){
    return new Builder();
  }


  public static final class Builder extends ImmutableUserDTO.Builder {};
}
