package com.pritenix.ovr.web.security;

import com.pritenix.ovr.user.model.OVRUser;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

/**
 * Represents a logged-in user in the Spring security context, together with the user's rememberMe
 * choice. The constructor derives a single granted authority from the user's role and marks the
 * token authenticated straight away. The user serves as the principal, and no credentials are
 * kept.
 */
public class OVRAuthenticationToken extends AbstractAuthenticationToken {

  private static final String ROLE_PREFIX = "ROLE_";
  private final OVRUser user;
  private final boolean rememberMe;

  public OVRAuthenticationToken(OVRUser user, boolean rememberMe) {
    super(loadAuthorities(user));
    this.user = user;
    this.rememberMe = rememberMe;
    // Marked authenticated immediately, since the user was already validated before this token is
    // built.
    setAuthenticated(true);
  }

  @Override
  public Object getCredentials() {
    // No password or other credential is kept after authentication.
    return null;
  }

  @Override
  public Object getPrincipal() {
    return user;
  }

  public OVRUser getUser() {
    return user;
  }

  public boolean isRememberMe() {
    return rememberMe;
  }

  /**
   * Returns a new token for the given user and carries over the current rememberMe flag.
   */
  public OVRAuthenticationToken withUser(OVRUser user) {
    return new OVRAuthenticationToken(user, rememberMe);
  }

  private static List<GrantedAuthority> loadAuthorities(OVRUser user) {
    // For example, role code "admin" becomes the single authority "ROLE_ADMIN"; Locale.ROOT keeps
    // the upper-casing the same in every default locale.
    return Collections.singletonList(new SimpleGrantedAuthority(ROLE_PREFIX + user.getRole().getCode().toUpperCase(Locale.ROOT)));
  }

}
