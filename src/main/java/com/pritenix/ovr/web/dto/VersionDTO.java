/*
 * Declares the version and branch pair; Immutables generates ImmutableVersionDTO without a
 * builder, and Jackson reads and writes JSON through that generated class.
 */
package com.pritenix.ovr.web.dto;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import org.immutables.value.Value;

/**
 * Version and branch information of the application.
 */
@Value.Immutable(builder = false)
@JsonSerialize(as = ImmutableVersionDTO.class)
@JsonDeserialize(as = ImmutableVersionDTO.class)
public interface VersionDTO {

  /**
   * Null for either argument raises a NullPointerException naming that attribute.
   */
  static VersionDTO of(String version, String branch){
    return ImmutableVersionDTO.of(version, branch);
  }

  /**
   * Parameter order sets the argument order of of(version, branch).
   */
  @Value.Parameter
  String getVersion();

  @Value.Parameter
  String getBranch();
}
