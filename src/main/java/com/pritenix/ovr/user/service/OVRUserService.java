/*
 * Defines user accounts: password login, lookup, settings and password changes, listing, and
 * adding, changing or removing users. Lookups that can miss return Optional, while add, change and
 * remove report success as a boolean. setUserSettings returns the updated user directly.
 */
package com.pritenix.ovr.user.service;

import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.model.OVRUserSettings;

import java.util.List;
import java.util.Optional;

public interface OVRUserService {
    Optional<OVRUser> login(String userName, String password);
    Optional<OVRUser> findUserByName(String user);
    OVRUser setUserSettings(String username, OVRUserSettings newUserSettings);
    Optional<OVRUser> changePassword(String name, String password, String newPassword, String newPasswordRepeat);
    List<OVRUser> listUser();

    boolean addUser(String name, String password, String role, String displayname, List<TreeNodeKey> allowedDatabases, OVRUserSettings settings);
    boolean changeUser(String oldUsername, String newPassword, String newRole, String newDisplayname, List<TreeNodeKey> allowedDatabases);
    boolean removeUser(String name);
}
