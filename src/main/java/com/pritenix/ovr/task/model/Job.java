/*
 * Describes a job as a name, an optional measurement kind and a list of subtasks, with the
 * immutable implementation and builder generated from this abstract class.
 */
package com.pritenix.ovr.task.model;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.immutables.value.Value;

@Value.Immutable
public abstract class Job {

    public abstract String getName();
    public abstract Optional<TaskMeasurementKindType> getKindOfMeasurement();
    public abstract List<Task> getSubtasks();

    /**
     * Collects each subtask's quantity into a set, so repeated quantities appear only once.
     */
    public Set<Quantity> getQuantitiesOfSubtasks(){
        return getSubtasks()
                .stream()
                .map(Task::getQuantity)
                .collect(Collectors.toSet());
    }

    public static Builder builder() {
        return new Job.Builder();
    }

    public static class Builder extends ImmutableJob.Builder {

    }

}
