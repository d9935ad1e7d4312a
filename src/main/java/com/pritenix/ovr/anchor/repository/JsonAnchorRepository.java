/*
 * Stores the anchors in anchors.json inside the directory given by db.path; active unless the
 * mock_repository profile is on. After construction the file is checked and, if absent, created
 * with an empty wrapper. Each load parses the whole file and each save rewrites it from scratch,
 * both through the Internal view so the anchor list is included.
 */
package com.pritenix.ovr.anchor.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.OVRJsonViews;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Profile("!mock_repository")
@Repository
public class JsonAnchorRepository implements AnchorRepository {
    private static final String FILE_NAME = "anchors.json";

    private final Path anchorsDBPath;
    private final ObjectMapper objectMapper;

    @Autowired
    public JsonAnchorRepository(@Value("${db.path}") Path dbPath, ObjectMapper objectMapper) {
        this.anchorsDBPath = dbPath.resolve(FILE_NAME);
        this.objectMapper = objectMapper;
    }

    @PostConstruct
    public void initIfNotExists() {
        // An existing path must be writable and a regular file; otherwise startup fails here
        // instead of at the first save.
        if (Files.exists(anchorsDBPath) && !Files.isWritable(anchorsDBPath)) {
            throw new IllegalStateException(String.format("Can not write to %s", anchorsDBPath));
        }
        if (Files.exists(anchorsDBPath) && !Files.isRegularFile(anchorsDBPath)) {
            throw new IllegalStateException(String.format("%s is not a file", anchorsDBPath));
        }

        // On first run the parent directories are created and an empty wrapper is written, so a
        // later loadAnchors has a file to parse.
        if (!Files.exists(anchorsDBPath)) {
            if (!Files.exists(anchorsDBPath.getParent())) {
                try {
                    Files.createDirectories(anchorsDBPath.getParent());
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            // An unset list attribute builds as an empty list, so the new file holds an empty
            // anchors array.
            saveAnchors(AnchorWrapper.builder()
                    .build());
        }
    }

    @Override
    public AnchorWrapper loadAnchors() {
        try {
            // A new reader is opened on each call and passed to Jackson, which closes it after
            // reading by default.
            return objectMapper
                    .readerWithView(OVRJsonViews.Internal.class)
                    .forType(AnchorWrapper.class)
                    .readValue(Files.newBufferedReader(anchorsDBPath));
        } catch (IOException ex) {
            // IO errors are wrapped unchecked because the repository interface declares no checked
            // exceptions.
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void saveAnchors(AnchorWrapper anchors) {
        try {
            // The writer is opened with truncation, so the old content is replaced; Jackson closes
            // the writer after writing by default.
            this.objectMapper
                    .writerWithView(OVRJsonViews.Internal.class)
                    .forType(AnchorWrapper.class)
                    .writeValue(Files.newBufferedWriter(anchorsDBPath), anchors);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
