package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

/**
 * DTO used to login user in the system.
 * It is serialized and deserialized with Jackson.
 */
@Value.Immutable
@JsonSerialize(as = ImmutableLoginDTO.class)
@JsonDeserialize(as = ImmutableLoginDTO.class)
public interface LoginDTO {
  /**
   * Username is serialized under its default bean name.
   */
  String getUsername();

  /**
   * The JSON property is "password" although the accessor says raw password.
   */
  @JsonProperty("password")
  String getRawPassword();

  /**
   * The JSON name "keepLoggedIn" maps to the remember-me flag.
   */
  @JsonProperty("keepLoggedIn")
  boolean isRememberMe();

  static Builder builder(){
    return new Builder();
  }

  final class Builder extends ImmutableLoginDTO.Builder {
  };
}
