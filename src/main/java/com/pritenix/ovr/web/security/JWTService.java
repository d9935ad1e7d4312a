/*
 * Issues, refreshes and checks signed login tokens; an empty result means rejection.
 */
package com.pritenix.ovr.web.security;

import java.util.Optional;

public interface JWTService {
  Optional<String> login(String username, String password, boolean rememberMe);
  String refresh(OVRAuthenticationToken validationResult);
  Optional<OVRAuthenticationToken> validate(String extractedJWT);
}
