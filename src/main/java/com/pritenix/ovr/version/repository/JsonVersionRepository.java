/*
 * Keeps a map from string keys to integer versions as JSON in model_versions.json under the
 * db.path directory. After construction, initIfNotExists validates the file. If the file is
 * absent, it creates any missing parent directories and writes an empty map, so loadVersions can
 * read the file from then on. Each save replaces the file's whole content with the given map, and
 * I/O failures surface as UncheckedIOException.
 */
package com.pritenix.ovr.version.repository;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

@Repository
public class JsonVersionRepository implements VersionRepository {

    private static final String FILE_NAME = "model_versions.json";

    private final Path versionsDBPath;
    private final ObjectMapper objectMapper;

    @Autowired
    public JsonVersionRepository(@Value("${db.path}") Path dbPath, ObjectMapper objectMapper) {
        this.versionsDBPath = dbPath.resolve(FILE_NAME);
        this.objectMapper = objectMapper;
    }

    @PostConstruct
    public void initIfNotExists() {
        // An existing path must be both writable and a regular file; otherwise bean creation fails
        // with IllegalStateException.
        if (Files.exists(versionsDBPath) && !Files.isWritable(versionsDBPath)) {
            throw new IllegalStateException(String.format("Can not write to %s", versionsDBPath));
        }
        if (Files.exists(versionsDBPath) && !Files.isRegularFile(versionsDBPath)) {
            throw new IllegalStateException(String.format("%s is not a file", versionsDBPath));
        }
        if (!Files.exists(versionsDBPath)) {

            if (!Files.exists(versionsDBPath.getParent())) {
                try {
                    Files.createDirectories(versionsDBPath.getParent());
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            // An empty map is written so the first load returns an empty map instead of failing on
            // a missing file.
            saveVersions(new HashMap<>());
        }
    }

    @Override
    public Map<String, Integer> loadVersions() {
        try {
            final TypeReference<HashMap<String, Integer>> typeRef
                    = new TypeReference<HashMap<String, Integer>>() {};
            return objectMapper.readValue(Files.newBufferedReader(versionsDBPath), typeRef);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void saveVersions(Map<String, Integer> versions) {
        try {
            // newBufferedWriter truncates an existing file by default, so the map passed in
            // replaces everything stored before.
            objectMapper.writeValue(Files.newBufferedWriter(versionsDBPath), versions);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

}
