/*
 * Checks that on a first start with an empty user directory, the admin account gets the password
 * passed to the service constructor.
 */
package com.pritenix.ovr.user.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.pritenix.ovr.user.repository.OVRUserRepositoryImpl;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

class OVRUserServiceImplTest {

    @Test
    void theFirstStartGivesTheAdminThePasswordOfTheSetting(@TempDir Path dbPath) {
        OVRUserServiceImpl users = new OVRUserServiceImpl(new OVRUserRepositoryImpl(dbPath, Jackson2ObjectMapperBuilder.json().build()),
                new BCryptPasswordEncoder(), new NonceProviderImpl(), "a secret");

        // The login succeeds with the constructor's password string and fails with "admin", so
        // that password replaced any other default.
        assertThat(users.login("admin", "a secret")).isPresent();
        assertThat(users.login("admin", "admin")).isEmpty();
    }
}
