/*
 * Lets the logged-in user change their password or settings. Each call reads the current
 * authentication token, updates the user through the user service under the token's username, and
 * answers a token refreshed from the old one with the updated user put in.
 */
package com.pritenix.ovr.web.controllers;

import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.model.OVRUserSettings;
import com.pritenix.ovr.user.service.OVRUserService;
import com.pritenix.ovr.web.dto.PasswordUpdateDTO;
import com.pritenix.ovr.web.security.CurrentUser;
import com.pritenix.ovr.web.security.JWTService;
import com.pritenix.ovr.web.security.OVRAuthenticationToken;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The logged in user's own account. Both changes answer a new token: a new password renews the
 * user's nonce (the old token is void) and the settings are claims of the token.
 */
@RestController
@RequestMapping("/api/me")
public class MeController {

  private final OVRUserService userService;
  private final JWTService jwtService;
  private final CurrentUser currentUser;

  @Autowired
  public MeController(OVRUserService userService, JWTService jwtService, CurrentUser currentUser) {
    this.userService = userService;
    this.jwtService = jwtService;
    this.currentUser = currentUser;
  }

  @PutMapping("/password")
  public ResponseEntity<String> changePassword(@RequestBody PasswordUpdateDTO passwordUpdate) {
    OVRAuthenticationToken token = currentUser.getToken();
    // The old password and both copies of the new one go to the service. An empty result gives 400
    // with no body, and no new token is issued.
    return userService.changePassword(token.getUser().getUsername(), passwordUpdate.getOldPassword(),
            passwordUpdate.getNewPassword(), passwordUpdate.getNewPasswordRepeat())
        .map(user -> ResponseEntity.ok(jwtService.refresh(token.withUser(user))))
        .orElseGet(() -> ResponseEntity.badRequest().build());
  }

  @PutMapping("/settings")
  public String changeSettings(@RequestBody OVRUserSettings settings) {
    OVRAuthenticationToken token = currentUser.getToken();
    // Unlike changePassword, the result is not optional; the returned user goes straight into the
    // refreshed token.
    OVRUser user = userService.setUserSettings(token.getUser().getUsername(), settings);
    // withUser puts the updated user into the token before refresh, so the new token carries the
    // changed settings.
    return jwtService.refresh(token.withUser(user));
  }
}
