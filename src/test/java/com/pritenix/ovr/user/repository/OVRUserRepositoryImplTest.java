/*
 * Checks that a user saved through the file repository is written as JSON and can be read back
 * equal to the original.
 */
package com.pritenix.ovr.user.repository;

import static org.assertj.core.api.Assertions.assertThat;

import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.user.model.Language;
import com.pritenix.ovr.user.model.OVRRole;
import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.model.OVRUserSettings;
import com.pritenix.ovr.user.model.Units;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

class OVRUserRepositoryImplTest {

    @Test
    void savedUserIsReadBackEqualWithLanguageWrittenAsCode(@TempDir Path dbPath) throws Exception {
        // The repository writes under the temporary directory with a plain Jackson mapper.
        OVRUserRepositoryImpl repository = new OVRUserRepositoryImpl(dbPath, Jackson2ObjectMapperBuilder.json().build());
        OVRUser user = OVRUser.builder()
                .username("Alice").password("hash").nonce("n1").role(OVRRole.Viewer)
                .settings(OVRUserSettings.builder().language(Language.ENGLISH).unit(Units.METRIC).build())
                .addAllowedDatabases(TreeNodeKey.databaseKey(1))
                .build();

        repository.saveUser(user);

        // Although the username is "Alice", the file name is lower case. The language enum is
        // written as its code "en", not as its constant name.
        assertThat(Files.readString(dbPath.resolve("users/alice.json"))).contains("\"language\":\"en\"");
        // A lookup with the lower-case name finds the user, and the result must compare equal to
        // the built user, roles and databases included.
        assertThat(repository.findUserByName("alice")).isEqualTo(user);
    }
}
