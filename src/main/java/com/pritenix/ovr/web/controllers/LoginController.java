/*
 * Wraps the token service for login and renewal. login passes the username, raw password and
 * remember-me flag, and answers the token as the response body, or 401 with no body when the
 * service returns empty. refresh issues a new token for the token of the current request.
 */
package com.pritenix.ovr.web.controllers;

import com.pritenix.ovr.web.dto.LoginDTO;
import com.pritenix.ovr.web.security.CurrentUser;
import com.pritenix.ovr.web.security.JWTService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Issues the token (JWT) for the user's credentials and renews it.
 */
@RestController
@RequestMapping("/api/login")
public class LoginController {

  private final JWTService jwtService;
  private final CurrentUser currentUser;

  @Autowired
  public LoginController(JWTService jwtService, CurrentUser currentUser) {
    this.jwtService = jwtService;
    this.currentUser = currentUser;
  }

  @PostMapping
  public ResponseEntity<String> login(@RequestBody LoginDTO login) {
    return jwtService.login(login.getUsername(), login.getRawPassword(), login.isRememberMe())
        .map(ResponseEntity::ok)
        .orElseGet(() -> ResponseEntity.status(HttpStatus.UNAUTHORIZED).build());
  }

  @PostMapping("/refresh")
  public String refresh() {
    // No body is read; the token to renew comes from the current user's authentication.
    return jwtService.refresh(currentUser.getToken());
  }
}
