/*
 * Finds the caller of the current request. It reads the authentication that the request filter
 * stored in the security context, casts it to OVRAuthenticationToken, and looks the stored user up
 * again by the token's user name.
 */
package com.pritenix.ovr.web.security;

import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.service.OVRUserService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * The user of the current request, from the OVRAuthenticationToken in the security context.
 */
@Component
public class CurrentUser {

  private final OVRUserService userService;

  @Autowired
  public CurrentUser(OVRUserService userService) {
    this.userService = userService;
  }

  public OVRAuthenticationToken getToken() {
    // Call only on requests the token filter authenticated: any other Authentication type fails
    // the cast, and with none set this returns null.
    return (OVRAuthenticationToken) SecurityContextHolder.getContext().getAuthentication();
  }

  public OVRUser getUser() {
    String username = getToken().getUser().getUsername();
    // Looks the user up in OVRUserService by name; a name with no stored user throws
    // UsernameNotFoundException.
    return userService.findUserByName(username).orElseThrow(() -> new UsernameNotFoundException(username));
  }
}
