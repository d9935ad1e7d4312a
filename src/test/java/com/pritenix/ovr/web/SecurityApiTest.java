/*
 * Exercises the secured REST API end to end through the inherited request helpers. It checks that
 * bad or missing credentials get 401 and that token lifetimes depend on keepLoggedIn and carry
 * over a refresh. It then covers a user changing their own password and settings, an admin
 * creating, editing, listing and deleting users, and a viewer limited to database 10 being refused
 * keys of database 1. Tokens are read with JWT.decode, which does not verify the signature, to
 * inspect times and claims.
 */
package com.pritenix.ovr.web;

import com.auth0.jwt.JWT;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Login and tokens, the own account, user administration and the database restriction (jobs 9,
 * 10, 11 and 19).
 */
class SecurityApiTest extends ApiTest {

    @Test
    void loginGivesTokensThatGuardTheApi() throws Exception {
        assertThat(loginStatus("admin", "wrong")).isEqualTo(401);
        assertThat(status("GET", "/api/version", null, null)).isEqualTo(401);
        assertThat(status("GET", "/api/version", "not-a-token", null)).isEqualTo(401);

        // A plain admin login lasts one hour, while keepLoggedIn stretches it to 365 days, and a
        // refresh of that long token keeps the 365-day span.
        assertThat(lifetime(admin())).isEqualTo(Duration.ofHours(1));
        String kept = text("POST", "/api/login", null, Map.of("username", "admin", "password", "admin", "keepLoggedIn", true));
        assertThat(lifetime(kept)).isEqualTo(Duration.ofDays(365));
        String refreshed = text("POST", "/api/login/refresh", kept, null);
        assertThat(lifetime(refreshed)).isEqualTo(Duration.ofDays(365));
        get("/api/version", refreshed);
    }

    @Test
    void ownPasswordAndSettingsChange() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        String token = user("owner", "viewer", 1);
        // Mismatched new password and repeat is rejected with 400 before anything changes, so "pw"
        // still works for the next call.
        assertThat(status("PUT", "/api/me/password", token,
                Map.of("oldPassword", "pw", "newPassword", "pw2", "newPasswordRepeat", "pw3"))).isEqualTo(400);

        // The change returns a fresh token; the old one is void afterwards, so the rest of the
        // test uses renewed.
        String renewed = text("PUT", "/api/me/password", token,
                Map.of("oldPassword", "pw", "newPassword", "pw2", "newPasswordRepeat", "pw2"));
        assertThat(status("GET", "/api/version", token, null)).as("old token void").isEqualTo(401);
        assertThat(loginStatus("owner", "pw")).isEqualTo(401);
        login("owner", "pw2");

        // Saving settings returns a new token whose claims carry the unit and date format, and
        // point units follow IMPERIAL, giving in/s.
        DecodedJWT changed = JWT.decode(text("PUT", "/api/me/settings", renewed,
                "{\"language\":\"en\",\"unit\":\"IMPERIAL\",\"dateFormat\":\"MM/dd/yyyy\"}"));
        assertThat(changed.getClaim("unit").asString()).isEqualTo("IMPERIAL");
        assertThat(changed.getClaim("date").asString()).isEqualTo("MM/dd/yyyy");
        assertThat(get("/api/assets/1_10/points?view=ASSET_CARD", renewed).findValuesAsText("unit")).containsOnly("in/s");
    }

    @Test
    void adminManagesUsersWithoutShowingPasswords() throws Exception {
        String admin = admin();
        // Clears any alice from an earlier run so the first POST can expect 201 and the repeat
        // 409.
        users.removeUser("alice");
        Map<String, Object> alice = Map.of("username", "alice", "role", "viewer", "password", "secret", "allowedDatabases", List.of("10"));
        assertThat(status("POST", "/api/users", admin, alice)).isEqualTo(201);
        assertThat(status("POST", "/api/users", admin, alice)).isEqualTo(409);
        // A username containing a space is refused with 400.
        assertThat(status("POST", "/api/users", admin, Map.of("username", "a b", "role", "viewer", "password", "x", "allowedDatabases", List.of()))).isEqualTo(400);
        String viewer = login("alice", "secret");
        assertThat(status("GET", "/api/users", viewer, null)).isEqualTo(403);

        text("PUT", "/api/users/alice", admin, Map.of("role", "viewer", "displayname", "Alice", "allowedDatabases", List.of("1", "10")));
        assertThat(status("PUT", "/api/users/nobody", admin, Map.of("role", "viewer", "allowedDatabases", List.of()))).isEqualTo(404);
        JsonNode list = get("/api/users", admin);
        // findValues searches the whole tree, so no entry at any depth may expose a password
        // field.
        assertThat(list.findValues("password")).isEmpty();
        assertThat(texts(list, "username")).contains("admin");
        assertThat(list).contains(json.readTree(
                "{\"username\":\"alice\",\"role\":\"viewer\",\"displayname\":\"Alice\",\"allowedDatabases\":[\"1\",\"10\"]}"));

        text("DELETE", "/api/users/alice", admin, null);
        // A second delete finds nothing, giving 404, and the removed account can no longer log in.
        assertThat(status("DELETE", "/api/users/alice", admin, null)).isEqualTo(404);
        assertThat(loginStatus("alice", "secret")).isEqualTo(401);
    }

    @Test
    void viewerOfDatabase10IsRefusedKeysOfDatabase1() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        publish("vsc2/100/config", "handheld_config.xml");
        String viewer = user("viewer10", "viewer", 10);
        // A viewer allowed only database 10 sees just tree 10 at the root.
        assertThat(texts(get("/api/trees", viewer), "id")).containsExactly("10");
        get("/api/trees/10/children", viewer);
        // Keys starting with 1_ belong to database 1, so children, history and commands on them
        // are all refused with 403.
        assertThat(status("GET", "/api/trees/1_10/children", viewer, null)).isEqualTo(403);
        assertThat(status("GET", "/api/history/1_1001:2", viewer, null)).isEqualTo(403);
        assertThat(status("POST", "/api/commands/RESET_ALARMS/1_10", viewer, null)).isEqualTo(403);
    }

    /**
     * Lifetime is expiry minus issue time, for example one hour for a plain login.
     */
    private static Duration lifetime(String token) {
        DecodedJWT jwt = JWT.decode(token);
        return Duration.between(jwt.getIssuedAt().toInstant(), jwt.getExpiresAt().toInstant());
    }
}
