/*
 * Contract for storing users: save a user, look one up by name, list all users and remove one by
 * username.
 */
package com.pritenix.ovr.user.repository;

import com.pritenix.ovr.user.model.OVRUser;

import java.util.List;

public interface OVRUserRepository {
    void saveUser(OVRUser user);

    OVRUser findUserByName(String name);

    List<OVRUser> listUsers();

    boolean removeUser(String username);
}
