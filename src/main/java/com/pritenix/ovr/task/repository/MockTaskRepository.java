/*
 * Under the mock_repository profile, serves the primary TaskRepository from the bundled
 * /mock_tasks.json. Each load parses that resource again into a new TasksWrapper, and saves are
 * dropped, so changes last only until the next load.
 */
package com.pritenix.ovr.task.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.OVRJsonViews;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Primary
@Repository
@Profile("mock_repository")
class MockTaskRepository implements TaskRepository {
    private static final String RESOURCE = "/mock_tasks.json";
    private final ObjectMapper objectMapper;

    @Autowired
    public MockTaskRepository(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public TasksWrapper loadTasks() {
        try {
            // The Internal view matches the file-backed repository, so the mock data must use the
            // same JSON layout as tasks.json.
            return objectMapper.readerWithView(OVRJsonViews.Internal.class)
                    .forType(TasksWrapper.class)
                    .readValue(MockTaskRepository.class.getResourceAsStream(RESOURCE));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void saveTasks(TasksWrapper wrapper) {
        // no-op
    }
}
