package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

/**
 * This object binds the old password and the new password with its repetition from the FrontEnd.
 * Using <a href="https://immutables.github.io/" >immutables</a> to generate boilerplate code.
 */
@Value.Immutable
@JsonSerialize(as = ImmutablePasswordUpdateDTO.class)
@JsonDeserialize(as = ImmutablePasswordUpdateDTO.class)
public interface PasswordUpdateDTO {
  /**
   * All three values are bound from the request; matching new and repeat is not done here.
   */
  String getOldPassword();
  String getNewPassword();
  String getNewPasswordRepeat();

  static Builder builder(){
    return new Builder();
  }

  class Builder extends ImmutablePasswordUpdateDTO.Builder {};
}
