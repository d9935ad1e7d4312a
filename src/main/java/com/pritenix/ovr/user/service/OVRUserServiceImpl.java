/*
 * Handles user accounts on top of OVRUserRepository, storing passwords only as BCrypt hashes and
 * checking them with matches. The update paths read the current record, copy it into an OVRUser
 * builder, override the changed fields and save the whole record back. A new nonce is drawn
 * whenever a user is created or its password is replaced, so the stored nonce changes along with
 * the password. The constructor creates the default admin through addUser, so the repository must
 * already work when this bean is built.
 */
package com.pritenix.ovr.user.service;

import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.user.model.Language;
import com.pritenix.ovr.user.model.OVRRole;
import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.model.OVRUserSettings;
import com.pritenix.ovr.user.model.Units;
import com.pritenix.ovr.user.repository.OVRUserRepository;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class OVRUserServiceImpl implements OVRUserService {
    private final OVRUserRepository userRepository;
    private final BCryptPasswordEncoder bCryptPasswordEncoder;
    private final NonceProvider nonceProvider;

    /**
     * This is the plain-text admin password from admin.password; it is hashed only when addUser
     * actually creates the admin.
     */
    private final String defaultAdminPassword;

    private static final String DEFAULT_ADMIN_USER = "admin";
    private static final String DEFAULT_ADMIN_DISPLAYNAME = "Administrator";

    @Autowired
    public OVRUserServiceImpl(OVRUserRepository userRepository, BCryptPasswordEncoder bCryptPasswordEncoder, NonceProvider nonceProvider,
                              @Value("${admin.password}") String defaultAdminPassword) {
        this.userRepository = userRepository;
        this.bCryptPasswordEncoder = bCryptPasswordEncoder;
        this.nonceProvider = nonceProvider;
        this.defaultAdminPassword = defaultAdminPassword;

        // Runs during construction so a default admin exists before any login; addUser leaves an
        // existing admin as it is. Its password comes from the admin.password setting.
        initAdminUser();
    }

    /**
     * The admin gets English and metric settings and no allowed databases. If a user named admin
     * already exists, addUser returns false, so a stored admin and its password are never
     * overwritten here.
     */
    private void initAdminUser() {
        final OVRUserSettings settings = OVRUserSettings.builder()
                .language(Language.ENGLISH)
                .unit(Units.METRIC)
                .build();
        addUser(DEFAULT_ADMIN_USER, defaultAdminPassword, OVRRole.Admin.getCode(), DEFAULT_ADMIN_DISPLAYNAME, Collections.emptyList(), settings);
    }

    @Override
    public Optional<OVRUser> login(String userName, String rawPassword) {
        // A missing user and a wrong password both give an empty Optional, so callers cannot tell
        // the two apart.
        OVRUser user = userRepository.findUserByName(userName);
        if (user == null) {
            return Optional.empty();
        }
        final String savedPassword = user.getPassword();
        if (!bCryptPasswordEncoder.matches(rawPassword, savedPassword)) {
            return Optional.empty();
        }
        // A builder copy of the stored record is returned, not the repository's own object; it
        // still carries the password hash.
        final OVRUser loggedInUser = OVRUser.builder()
                .from(user)
                .build();
        return Optional.of(loggedInUser);
    }

    @Override
    public Optional<OVRUser> findUserByName(String user) {
        return Optional.ofNullable(userRepository.findUserByName(user));
    }

    @Override
    public OVRUser setUserSettings(String username, OVRUserSettings newUserSettings) {
        // Unlike the other lookups here, a missing user throws IllegalArgumentException instead of
        // returning empty. The settings object replaces the old one whole; nothing is merged.
        final OVRUser user = findUserByName(username).orElseThrow(() -> new IllegalArgumentException("Could not find user " + username));
        final OVRUser newUser = OVRUser.builder().from(user).settings(newUserSettings).build();
        userRepository.saveUser(newUser);
        return newUser;
    }

    @Override
    public Optional<OVRUser> changePassword(String name, String password, String newPassword, String newPasswordRepeat) {
        // A null or whitespace-only argument rejects the change. Because this check runs first,
        // the equals call below never sees null.
        if (!isFieldSet(name) || !isFieldSet(password) || !isFieldSet(newPassword) || !isFieldSet(newPasswordRepeat)) {
            return Optional.empty();
        }
        // This check runs before any repository lookup, so mismatched repeats fail without reading
        // storage; the comparison is exact and case-sensitive.
        if (!newPassword.equals(newPasswordRepeat)) {
            return Optional.empty();
        }

        final OVRUser user = userRepository.findUserByName(name);
        if (user == null) {
            return Optional.empty();
        }

        final String oldPassword = user.getPassword();
        if (!bCryptPasswordEncoder.matches(password, oldPassword)) {
            return Optional.empty();
        }

        // the new password must differ from the current one
        if (bCryptPasswordEncoder.matches(newPassword, oldPassword)) {
            return Optional.empty();
        }

        // BCrypt salts each encoding, so two hashes of one password differ. That is why the checks
        // above use matches rather than comparing hash strings.
        final String newPasswordHash = bCryptPasswordEncoder.encode(newPassword);
        final OVRUser newUser = OVRUser.builder().from(user).nonce(nonceProvider.newNonce()).password(newPasswordHash).build();
        userRepository.saveUser(newUser);

        return Optional.of(newUser);
    }

    @Override
    public List<OVRUser> listUser() {
        // The repository's order is not relied on; OVRUser.sortByDisplayname serves as the
        // comparator for a new sorted list.
        return userRepository.listUsers()
                .stream()
                .sorted(OVRUser::sortByDisplayname)
                .collect(Collectors.toList());
    }

    @Override
    public boolean addUser(String name, String password, String role, String displayname, List<TreeNodeKey> allowedDatabases, OVRUserSettings settings) {
        // An existing name is never overwritten: if a user is found, this returns false and saves
        // nothing.
        OVRUser existingUser =  userRepository.findUserByName(name);
        if(existingUser == null) {
            OVRUser.Builder userBuilder = OVRUser.builder()
                    .username(name)
                    .password(bCryptPasswordEncoder.encode(password))
                    .role(OVRRole.getFromCode(role))
                    .nonce(nonceProvider.newNonce())
                    .settings(settings);

            // With a null list the setter is skipped and the builder's own default applies; an
            // empty list is still set explicitly.
            if(allowedDatabases != null) {
                userBuilder.allowedDatabases(allowedDatabases);
            }
            // A null or blank display name is not set, leaving the builder's default.
            if(isFieldSet(displayname)) {
                userBuilder.displayname(displayname);
            }

            userRepository.saveUser(userBuilder.build());
            return true;
        }
        return false;
    }

    @Override
    public boolean changeUser(String oldUsername, String newPassword, String newRole, String newDisplayname, List<TreeNodeKey> allowedDatabases) {
        OVRUser existingUser =  userRepository.findUserByName(oldUsername);
        if(existingUser != null) {
            // Starting from a copy of the stored user means any null or blank argument keeps its
            // current value. The username is copied unchanged.
            OVRUser.Builder builder = OVRUser.builder().from(existingUser);
            if(allowedDatabases != null) {
                builder.allowedDatabases(allowedDatabases);
            }
            if(isFieldSet(newRole)) {
                builder.role(OVRRole.getFromCode(newRole));
            }
            if(isFieldSet(newDisplayname)) {
                builder.displayname(newDisplayname);
            }
            // Unlike changePassword, no current password is checked here. A new password also
            // draws a new nonce; otherwise the stored nonce is kept.
            if(isFieldSet(newPassword)) {
                builder.password(bCryptPasswordEncoder.encode(newPassword)).nonce(nonceProvider.newNonce());
            }

            OVRUser changedUser = builder.build();
            userRepository.saveUser(changedUser);
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public boolean removeUser(String name) {
        return userRepository.removeUser(name);
    }

    private boolean isFieldSet(String field) {
        // Whitespace-only text counts as unset: "  " trims to "" and returns false.
        return field != null && !field.trim().isEmpty();
    }
}
