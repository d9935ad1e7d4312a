/*
 * Stores each user as a JSON file named after the lowercased username, in a users folder under the
 * configured database path, using the injected Jackson mapper. Every public method first maps a
 * name to a file through resolveUserPath, which also rejects unusable names. I/O errors are
 * rethrown as UncheckedIOException.
 */
package com.pritenix.ovr.user.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.user.model.OVRUser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Profile("!test")
@Repository
public class OVRUserRepositoryImpl implements  OVRUserRepository{
    private final Path dbPath;
    private final ObjectMapper objectMapper;

    private static final String FILE_JSON = ".json";

    @Autowired
    public OVRUserRepositoryImpl(@Value("${db.path}") final Path dbPath,
                                 final ObjectMapper objectMapper
                                 ) {
        // All user files live in the users subfolder, which is created here once so that later
        // writes need not create directories.
        this.dbPath = dbPath.resolve("users");
        if (!Files.exists(this.dbPath)) {
            try {
                Files.createDirectories(this.dbPath);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        this.objectMapper = objectMapper;
    }


    @Override
    public void saveUser(final OVRUser user) {
        try {
            // A null path means the name would land outside the users folder, so nothing is
            // written.
            final Path userPath = resolveUserPath(user.getUsername());
            if (userPath == null) {
                throw new IllegalArgumentException("Invalid username " + user.getUsername());
            }

            final OutputStream output;
            // An existing file is truncated and overwritten; otherwise CREATE_NEW creates the
            // file.
            if (Files.exists(userPath)) {
                output = Files.newOutputStream(userPath, StandardOpenOption.TRUNCATE_EXISTING);
            } else {
                output = Files.newOutputStream(userPath, StandardOpenOption.CREATE_NEW);
            }

            objectMapper.writeValue(output, user);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public OVRUser findUserByName(final String name) {
        final Path userPath = resolveUserPath(name);

        // Unknown or rejected names return null rather than throwing.
        if (userPath == null || !Files.exists(userPath)) {
            return null;
        }


        try {
            return objectMapper.readValue(Files.newInputStream(userPath), OVRUser.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public List<OVRUser> listUsers() {
        // Walks the folder recursively and parses every regular file as a user, so one unreadable
        // or malformed file fails the whole listing.
        try (Stream<Path> fileWalker = Files.walk(dbPath)) {
            return fileWalker.filter(path -> Files.isRegularFile(path))
                    .map((Path file) -> {
                        try {
                            return objectMapper.readValue(Files.newInputStream(file), OVRUser.class);
                        } catch (IOException ioException) {
                            throw new UncheckedIOException(ioException);
                        }
                    })
                    .collect(Collectors.toList());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public boolean removeUser(final String name) {
        final Path userPath = resolveUserPath(name);

        // Returns false when the name is rejected or has no file, and true once the file is
        // deleted.
        if (userPath == null || !Files.exists(userPath)) {
            return false;
        }

        try {
            Files.delete(userPath);
            return true;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Lowercases with the root locale, so Alice and alice share alice.json. It then normalizes the
     * path and returns null if the result is outside the base folder or equal to it; for example
     * ../x becomes users/../x.json, which normalizes to x.json in the parent folder and is
     * rejected.
     */
    private Path resolveUserPath(final String name) {
        final Path base = dbPath.toAbsolutePath().normalize();
        final Path userPath = base.resolve(name.toLowerCase(Locale.ROOT) + FILE_JSON).normalize();
        if (!userPath.startsWith(base) || userPath.equals(base)) {
            return null;
        }
        return userPath;
    }
}
