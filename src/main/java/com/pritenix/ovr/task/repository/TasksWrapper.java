/*
 * Immutable holder for the task list that is stored as one JSON document. Jackson is directed to
 * the generated ImmutableTasksWrapper for both serialization and deserialization, and the tasks
 * property is included only in the Internal view.
 */
package com.pritenix.ovr.task.repository;

import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.task.model.Task;

import java.util.List;

import org.immutables.value.Value;

@JsonSerialize(as = ImmutableTasksWrapper.class)
@JsonDeserialize(as = ImmutableTasksWrapper.class)
@Value.Style(jdkOnly = true)
@Value.Immutable
public abstract class TasksWrapper {

    /**
     * This subclass makes the generated builder reachable through TasksWrapper.builder().
     */
    public static class Builder extends ImmutableTasksWrapper.Builder {}

    public static Builder builder() {
        return new Builder();
    }

    @JsonView(OVRJsonViews.Internal.class)
    public abstract List<Task> getTasks();

}
