/*
 * Persists the tree as one JSON document. The constructor fixes the file path, and the
 * post-construct hook checks that file and creates its folder before any read or write. readTree
 * deserializes the whole file with the Internal view, and saveTree overwrites it with the same
 * view, so fields visible only in that view survive a save-and-read round trip. IO failures are
 * rethrown as UncheckedIOException, so callers handle no checked exceptions.
 */
package com.pritenix.ovr.tree.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.task.repository.JsonTaskOrderRepository;
import com.pritenix.ovr.tree.model.Tree;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

/**
 * Stores the whole tree in tree.json under db.path. The file is written by the first saveTree;
 * until then readTree returns an empty tree.
 */
@Repository
@Profile("!mock_repository")
public class JsonTreeRepository implements TreeRepository {
    private static final String FILE_NAME = "tree.json";
    private final Path treeDBPath;
    private final ObjectMapper objectMapper;

    @Autowired
    public JsonTreeRepository(@Value("${db.path}") Path dbPath, ObjectMapper objectMapper) {
        // Resolved once at construction; every read and write uses this single path.
        this.treeDBPath = dbPath.resolve(FILE_NAME);
        this.objectMapper = objectMapper;
    }

    /**
     * Fails start-up if the file is not writable or not a file, and creates the database folder.
     */
    @PostConstruct
    public void initIfNotExists() {
        JsonTaskOrderRepository.checkDBFileAndInitFolder(treeDBPath);
    }

    @Override
    public Tree readTree() {
        // Checked before opening so that a missing file yields an empty tree instead of an
        // IOException from newBufferedReader.
        if (!Files.exists(treeDBPath)) {
            return Tree.builder().build();
        }
        try {
            return objectMapper.readerWithView(OVRJsonViews.Internal.class)
                    .forType(Tree.class)
                    .readValue(Files.newBufferedReader(treeDBPath));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void saveTree(Tree tree) {
        try {
            // newBufferedWriter truncates an existing file, so each save replaces the whole stored
            // tree; the view must stay the one readTree uses.
            objectMapper.writerWithView(OVRJsonViews.Internal.class)
                    .forType(Tree.class)
                    .writeValue(Files.newBufferedWriter(treeDBPath), tree);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
