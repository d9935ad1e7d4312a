/*
 * Issues and checks HMAC-512 signed JWTs for logged-in users. login checks the credentials through
 * the user service and signs a token carrying the user's nonce as its id, the username as subject,
 * and role and settings claims. validate reverses this: it verifies the signature and expiry
 * against the injected clock, reloads the user by subject and accepts the token only if its id
 * still equals the user's nonce. refresh re-signs a token for an already validated user.
 */
package com.pritenix.ovr.web.security;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTCreator;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.model.OVRUserSettings;
import com.pritenix.ovr.user.service.OVRUserService;

import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Date;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class JWTServiceImpl implements JWTService {


  /**
   * Created once per instance, so tokens signed before a restart no longer verify afterwards.
   */
  private final String secret;
  private final OVRUserService userService;
  private final BCryptPasswordEncoder passwordEncoder;
  private final Clock clock;

  @Autowired
  public JWTServiceImpl(OVRUserService userService, BCryptPasswordEncoder passwordEncoder, Clock clock) {
    this.passwordEncoder = passwordEncoder;
    this.clock = clock;
    secret = createSecret();
    this.userService = userService;
  }

  /**
   * 64 random bytes encode to an 88-character Base64 string used as the HMAC key.
   */
  private String createSecret() {
    byte[] randomBytes = new byte[64];
    SecureRandom random = new SecureRandom();
    random.nextBytes(randomBytes);
    return Base64.getEncoder().encodeToString(randomBytes);
  }

  @Override
  public Optional<String> login(String username, String rawPassword, boolean rememberMe) {
    // An empty result from the user service, meaning failed credentials, passes through as an
    // empty Optional, and no token is created.
    return userService.login(username, rawPassword).map(u -> createJWT(u, rememberMe));
  }

  private String createJWT(OVRUser user, boolean rememberMe) {
    String userName = user.getUsername();
    String nonce = user.getNonce();
    OVRUserSettings settings = user.getSettings();
    // The nonce becomes the token id; validate later compares it with the user's current nonce.
    JWTCreator.Builder builder = JWT.create()
        .withJWTId(nonce)
        .withSubject(userName)
        .withIssuedAt(Date.from(clock.instant()))
        .withClaim("role", user.getRole().getCode())
        .withClaim("lang", settings.getLanguage().getCode())
        .withClaim("unit", settings.getUnit().name())
        .withClaim("date", settings.getDateFormat().getFormat())
        .withClaim("keepLoggedIn", rememberMe);
    builder = builder.withExpiresAt(calculateExpireDate(rememberMe));
    return builder.sign(Algorithm.HMAC512(secret));
  }

  /**
   * Without rememberMe a token expires one hour after the clock's current instant; with it, 365
   * days after.
   */
  private Date calculateExpireDate(boolean rememberMe) {
    if (!rememberMe) {
      return Date.from(Instant.now(clock).plus(1, ChronoUnit.HOURS));
    }
    return Date.from(Instant.now(clock).plus(365, ChronoUnit.DAYS));
  }

  @Override
  public String refresh(OVRAuthenticationToken oldToken) {
    // Builds a new token from the current clock and the user held in the old token, keeping its
    // rememberMe choice, so the expiry window restarts.
    return createJWT(oldToken.getUser(), oldToken.isRememberMe());
  }

  @Override
  public Optional<OVRAuthenticationToken> validate(String token) {
    // The cast exposes build with a clock, letting expiry and issued-at checks use the injected
    // Clock instead of system time.
    JWTVerifier.BaseVerification requireHMAC512 = (JWTVerifier.BaseVerification) JWT.require(Algorithm.HMAC512(secret));
    JWTVerifier jwtVerifier = requireHMAC512
        .build(() -> Date.from(clock.instant()));
    try {
      // Throws JWTVerificationException for a bad signature, a malformed token or an expired
      // token; each case is caught below and becomes an empty result.
      DecodedJWT jwt = jwtVerifier.verify(token);
      String userName = jwt.getSubject();
      Optional<OVRUser> userOpt = userService.findUserByName(userName);
      if(!userOpt.isPresent()){
        return Optional.empty();
      }
      OVRUser user = userOpt.get();
      String nonce = user.getNonce();
      String jti = jwt.getId();
      // A token whose id differs from the user's current nonce is rejected even though its
      // signature and expiry are valid.
      if (!nonce.equals(jti)) {
        return Optional.empty();
      }
      return  Optional.of(new OVRAuthenticationToken(user, jwt.getClaim("keepLoggedIn").asBoolean()));
    } catch (JWTVerificationException exception){
      return Optional.empty();
    }
  }
}
