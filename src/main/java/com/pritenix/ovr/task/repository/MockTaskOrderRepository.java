/*
 * Replaces the file-backed order repository under the mock_repository profile and carries the same
 * taskOrder qualifier, so qualified injection points receive it. Every load parses the bundled
 * default order from the classpath again and returns a new map, and saves are discarded. Any
 * reordering therefore lasts only until the next loadTasks call.
 */
package com.pritenix.ovr.task.repository;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.service.TaskOrderService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Profile("mock_repository")
@Repository
@Qualifier("taskOrder")
class MockTaskOrderRepository implements TaskOrderRepository {
    /**
     * The leading slash makes Class.getResourceAsStream resolve from the classpath root instead of
     * this class's package.
     */
    private final static String RESOURCE = "/ordered_tasks_default.json";
    private final ObjectMapper objectMapper;

    @Autowired
    public MockTaskOrderRepository(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
    }

    @Override
    public Map<TaskOrderService.ViewType, List<Task>> loadTasks() {
        try {
            var mapRef = new TypeReference<Map<TaskOrderService.ViewType, List<Task>>>() {};
            // Parsing again on every call means callers never share or change a cached map.
            return objectMapper.readerWithView(OVRJsonViews.Internal.class)
                    .forType(mapRef)
                    .readValue(MockTaskOrderRepository.class.getResourceAsStream(RESOURCE));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void saveTasks(Map<TaskOrderService.ViewType, List<Task>> taskOrders) {
        // no-op
    }
}
