/*
 * Describes a user as an abstract value from which Immutables generates ImmutableOVRUser, which
 * Jackson uses for both reading and writing. An unset role becomes Admin and an unset display name
 * becomes the username; access checks and username validation work on these values.
 */
package com.pritenix.ovr.user.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableOVRUser.class)
@JsonDeserialize(as = ImmutableOVRUser.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class OVRUser {
    /**
     * Matches any string with a character other than a letter, digit, underscore, at sign, hyphen
     * or dot; for example a.b@c passes isValidUsername and a/b fails.
     */
    private static final String INVALID_USERNAME_PATTERN = ".*[^a-zA-Z0-9_@\\-.].*";

    /**
     * @return the unique name of the user for identification
     */
    public abstract String getUsername();

    public abstract String getPassword();

    public abstract String getNonce();

    public abstract OVRUserSettings getSettings();

    @Value.Default
    public OVRRole getRole() {
        return OVRRole.Admin;
    }

    @Value.Default
    public String getDisplayname() {
        return getUsername();
    }

    public abstract List<TreeNodeKey> getAllowedDatabases();



    /**
     * Admins reach every key; other users only when the database key built from this key's
     * database id is in their allowed list.
     */
    public boolean isAllowedToAccess(final TreeNodeKey key) {
        return this.getRole() == OVRRole.Admin || this.getAllowedDatabases().contains(TreeNodeKey.databaseKey(key.getDatabaseId()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends ImmutableOVRUser.Builder {
    }

    public static boolean isValidUsername(final String username) {
        return username != null && !username.isEmpty() && !username.matches(INVALID_USERNAME_PATTERN);
    }

    /**
     * Used to order users by its display name
     *
     * @param o the user to compare with
     * @return negative, positive or zero to define sort order
     */
    public int sortByDisplayname(final OVRUser o) {
        // A missing user or display name compares as equal.
        if (o == null || this.getDisplayname() == null || o.getDisplayname() == null)
            return 0;

        return this.getDisplayname().compareTo(o.getDisplayname());
    }

}
