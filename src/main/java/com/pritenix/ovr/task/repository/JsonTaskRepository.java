/*
 * Persists the full task list, wrapped in TasksWrapper, as tasks.json inside the db.path
 * directory. After construction, initIfNotExists checks the path and writes an empty wrapper when
 * the file is missing, so loadTasks can read the file without checking for it first. It is the
 * primary TaskRepository unless the mock_repository profile is active.
 */
package com.pritenix.ovr.task.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.pritenix.ovr.OVRJsonViews;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

/**
 * The bean named MigrationService is initialised before this one, so the startup check and seeding
 * below see the file state that bean leaves behind.
 */
@DependsOn("MigrationService")
@Repository
@Primary
@Profile("!mock_repository")
public class JsonTaskRepository implements TaskRepository {
    private static final String FILE_NAME = "tasks.json";
    static final int DATA_MODEL_CURRENT_VERSION = 2;
    private final Path tasksDBPath;
    private final ObjectMapper objectMapper;

    @Autowired
    public JsonTaskRepository(@Value("${db.path}") Path dbPath, ObjectMapper objectMapper) {
        tasksDBPath = dbPath.resolve(FILE_NAME);
        this.objectMapper = objectMapper;
        this.objectMapper.registerModule(new JavaTimeModule());
        this.objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    @PostConstruct
    public void initIfNotExists() {
        // These are the same checks as in JsonTaskOrderRepository.checkDBFileAndInitFolder, but
        // here seeding happens at startup instead of on first load.
        if (Files.exists(tasksDBPath) && !Files.isWritable(tasksDBPath)) {
            throw new IllegalStateException(String.format("Can not write to %s", tasksDBPath));
        }

        if (Files.exists(tasksDBPath) && !Files.isRegularFile(tasksDBPath)) {
            throw new IllegalStateException(String.format("%s is not a file", tasksDBPath));
        }

        if (!Files.exists(tasksDBPath)) {
            if (!Files.exists(tasksDBPath.getParent())) {
                try {
                    Files.createDirectories(tasksDBPath.getParent());
                } catch (IOException ex) {
                    throw new UncheckedIOException(ex);
                }
            }
            // A builder with nothing added yields an empty task list, so the new file holds a
            // valid, empty document.
            saveTasks(TasksWrapper.builder().build());
        }
    }

    @Override
    public TasksWrapper loadTasks() {
        try {
            // There is no existence check here; if the file is removed after startup, opening it
            // throws NoSuchFileException, which is rethrown unchecked.
            return objectMapper.readerWithView(OVRJsonViews.Internal.class)
                    .forType(TasksWrapper.class)
                    .readValue(Files.newBufferedReader(tasksDBPath));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void saveTasks(TasksWrapper wrapper) {
        try {
            // Each save truncates and rewrites the whole file with the wrapper's Internal-view
            // properties.
            objectMapper.writerWithView(OVRJsonViews.Internal.class)
                    .forType(TasksWrapper.class)
                    .writeValue(Files.newBufferedWriter(tasksDBPath), wrapper);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

}
