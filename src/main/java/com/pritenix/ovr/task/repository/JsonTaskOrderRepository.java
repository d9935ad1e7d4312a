/*
 * Persists ordered task lists, one list per ViewType, as the JSON file ordered_tasks.json inside
 * the directory given by db.path. At startup the path is checked and its parent folder is created
 * if needed. Each loadTasks call checks again and, if the file is still missing, first writes the
 * classpath default order and then reads that file back from disk. Reads and writes both use the
 * Internal JSON view and a map type reference, so Jackson rebuilds the ViewType enum keys and the
 * Task lists. The bean is active unless the mock_repository profile is set, in which case
 * MockTaskOrderRepository takes the taskOrder qualifier.
 */
package com.pritenix.ovr.task.repository;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.mqtt.external.mock.ResourceReader;
import com.pritenix.ovr.statistics.repository.xodus.XodusConfig;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.service.TaskOrderService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Repository
@Qualifier("taskOrder")
@Profile("!mock_repository")
public class JsonTaskOrderRepository implements TaskOrderRepository {
    private static final Logger LOGGER = LoggerFactory.getLogger(XodusConfig.class);
    static final int DATA_MODEL_CURRENT_VERSION = 2;
    private static final String FILE_NAME = "ordered_tasks.json";
    /**
     * Seed document, read through ResourceReader only when no order file exists yet.
     */
    static final String DEFAULT_RESOURCE = "classpath:ordered_tasks_default.json";
    private final Path tasksDBPath;
    private final ObjectMapper objectMapper;
    private final ResourceReader resourceReader;

    @Autowired
    public JsonTaskOrderRepository(@Value("${db.path}") Path dbPath, ResourceReader resourceReader, ObjectMapper objectMapper) {
        // Points at the file itself, not the directory, so its parent is the db.path directory
        // that checkDBFileAndInitFolder may create.
        this.tasksDBPath = dbPath.resolve(FILE_NAME);
        this.resourceReader = resourceReader;
        this.objectMapper = objectMapper;
        // This changes the injected mapper instance itself, so anything else holding that same
        // instance also gets java.time support and text dates instead of numeric timestamps.
        this.objectMapper.registerModule(new JavaTimeModule());
        this.objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    @PostConstruct
    public void initIfNotExists() {
        // The boolean result is ignored, so an unwritable path or a non-file fails startup, but a
        // missing file is only seeded on the first loadTasks.
        checkDBFileAndInitFolder(tasksDBPath);
    }

    /**
     * Checks if the database file exists and is writable, creating its parent folder if needed.
     * @param tasksDBPath The path of the database file
     * @return true if the file exists and is writable, false if the file does not exist yet
     * @throws IllegalStateException if the file exists but is not writable or the path is not a file
     */
    public static boolean checkDBFileAndInitFolder(Path tasksDBPath) {
        // Writability is checked first, so an existing directory that cannot be written reports
        // "Can not write" rather than "not a file".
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
            // False tells the caller that the file is absent and must be written before it can be
            // read.
            return false;
        }
        return true;
    }

    /**
     * Loads the default order from the default resource.
     * @return The default order
     * @throws IllegalStateException if the default order could not be loaded
     */
    public static Map<TaskOrderService.ViewType, List<Task>> loadDefaultOrder(ResourceReader resourceReader, ObjectMapper objectMapper) {
        try {
            // The anonymous subclass keeps the full generic type at runtime; without it, Jackson
            // would produce plain String keys and untyped lists.
            var mapRef = new TypeReference<Map<TaskOrderService.ViewType, List<Task>>>() {};
            return objectMapper
                    .readerWithView(OVRJsonViews.Internal.class)
                    .forType(mapRef)
                    .readValue(resourceReader.readFromResource(DEFAULT_RESOURCE));
        } catch (IOException e) {
            // Any read or parse failure of the seed resource becomes this exception, with only the
            // resource location in the message.
            throw new IllegalStateException(String.format("Could not load default task orders: %s", DEFAULT_RESOURCE));
        }

    }

    @Override
    public Map<TaskOrderService.ViewType, List<Task>> loadTasks() {
        try {
            // Example: on a fresh install, the check returns false, the defaults are written, and
            // the read below then returns what was just persisted rather than the in-memory
            // defaults.
            if (!checkDBFileAndInitFolder(tasksDBPath)) {
                saveTasks(loadDefaultOrder(resourceReader, objectMapper));
            }
            var mapRef = new TypeReference<Map<TaskOrderService.ViewType, List<Task>>>() {};
            // With the Internal view, only properties visible in that view are bound from the
            // file.
            return objectMapper.readerWithView(OVRJsonViews.Internal.class)
                        .forType(mapRef)
                        .readValue(Files.newBufferedReader(tasksDBPath));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void saveTasks(Map<TaskOrderService.ViewType, List<Task>> taskOrders) {
        try {
            var mapRef = new TypeReference<Map<TaskOrderService.ViewType, List<Task>>>() {};
            // Files.newBufferedWriter with no options creates the file or truncates it, so every
            // save replaces the whole document.
            objectMapper.writerWithView(OVRJsonViews.Internal.class)
                    .forType(mapRef)
                    .writeValue(Files.newBufferedWriter(tasksDBPath), taskOrders);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
