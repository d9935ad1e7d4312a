/*
 * Answers a fixed version DTO, built once at construction from the version and branch properties,
 * each of which defaults to dev when unset.
 */
package com.pritenix.ovr.web.controllers;

import com.pritenix.ovr.web.dto.VersionDTO;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Version and branch of the server, from the settings version and branch.
 */
@RestController
public class VersionController {

  private final VersionDTO version;

  public VersionController(@Value("${version:dev}") String version, @Value("${branch:dev}") String branch) {
    // Built once, so property changes made after start-up are not reflected in the answer.
    this.version = VersionDTO.of(version, branch);
  }

  @GetMapping("/api/version")
  public VersionDTO getVersion() {
    return version;
  }
}
