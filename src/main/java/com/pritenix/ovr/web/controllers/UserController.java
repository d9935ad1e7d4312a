/*
 * Administers users. It lists them as DTOs, adds a user after a username check, and changes or
 * removes one chosen by the path username. The service's boolean results become status codes: 201
 * or 409 on add, and 200 or 404 on change and remove.
 */
package com.pritenix.ovr.web.controllers;

import com.fasterxml.jackson.annotation.JsonView;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.service.OVRUserService;
import com.pritenix.ovr.web.dto.UserDTO;
import com.pritenix.ovr.web.security.CurrentUser;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * User administration (admin role, see WebSecurityConfig). Users are read in the Internal view
 * (with password) and written in the Public view (without).
 */
@RestController
@RequestMapping("/api/users")
public class UserController {

  private final OVRUserService userService;
  private final CurrentUser currentUser;

  @Autowired
  public UserController(OVRUserService userService, CurrentUser currentUser) {
    this.userService = userService;
    this.currentUser = currentUser;
  }

  @GetMapping
  @JsonView(OVRJsonViews.Public.class)
  public List<UserDTO> listUsers() {
    // toUserDTO copies no password into the DTO, so the listing carries none.
    return userService.listUser().stream()
        .map(UserController::toUserDTO)
        .collect(Collectors.toList());
  }

  /**
   * A new user starts with the settings of the admin who adds it.
   */
  @PostMapping
  public ResponseEntity<Void> addUser(@RequestBody @JsonView(OVRJsonViews.Internal.class) UserDTO user) {
    // An invalid username answers 400 before the service is called, so nothing is stored.
    if (!OVRUser.isValidUsername(user.getUsername())) {
      return ResponseEntity.badRequest().build();
    }
    boolean added = userService.addUser(user.getUsername(), user.getPassword(), user.getRole(),
        user.getDisplayname(), user.getAllowedDatabases(), currentUser.getUser().getSettings());
    // A true result from addUser is answered 201 Created, a false one 409 Conflict.
    return ResponseEntity.status(added ? HttpStatus.CREATED : HttpStatus.CONFLICT).build();
  }

  @PutMapping("/{username}")
  public ResponseEntity<Void> changeUser(@PathVariable String username,
                                         @RequestBody @JsonView(OVRJsonViews.Internal.class) UserDTO user) {
    // The path value selects the user; a username in the body is not used by this call.
    boolean changed = userService.changeUser(username, user.getPassword(), user.getRole(),
        user.getDisplayname(), user.getAllowedDatabases());
    return ResponseEntity.status(changed ? HttpStatus.OK : HttpStatus.NOT_FOUND).build();
  }

  @DeleteMapping("/{username}")
  public ResponseEntity<Void> removeUser(@PathVariable String username) {
    // true from removeUser gives 200, false gives 404, both with no body.
    return ResponseEntity.status(userService.removeUser(username) ? HttpStatus.OK : HttpStatus.NOT_FOUND).build();
  }

  private static UserDTO toUserDTO(OVRUser user) {
    return UserDTO.builder()
        .username(user.getUsername())
        .role(user.getRole().getCode())
        .displayname(user.getDisplayname())
        .allowedDatabases(user.getAllowedDatabases())
        .build();
  }
}
