/*
 * Holds all tasks in memory as an immutable list loaded from the repository at construction, and
 * rebuilds that list when a parsed configuration arrives. Writers take a lock one at a time, while
 * readers read the volatile list without locking, so a reader sees either the old list or the new
 * one, whole. Each update drops the tasks of the same sources and those whose ids come again,
 * appends the new tasks, saves the full list and only then publishes it.
 */
package com.pritenix.ovr.task.service;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.MeasureSetup;
import com.pritenix.ovr.configuration.model.Node;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.task.model.Job;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.task.repository.TaskRepository;
import com.pritenix.ovr.task.repository.TasksWrapper;
import com.pritenix.ovr.tree.model.TreeNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the tasks of the repository in memory. Each configuration replaces the tasks of its source
 * and the whole list is saved after every change.
 */
@Service
public class TaskServiceImpl implements TaskService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskServiceImpl.class);
    private final Object lock = new Object();

    private final TaskRepository taskRepository;
    /**
     * Never modified in place. Each write publishes a new immutable copy.
     */
    private volatile List<Task> tasks;

    @Autowired
    public TaskServiceImpl(TaskRepository taskRepository) {
        this.taskRepository = taskRepository;
        // List.copyOf makes the list immutable and rejects null elements.
        this.tasks = List.copyOf(taskRepository.loadTasks().getTasks());
    }

    @Override
    public List<Task> getAllTasks() {
        return tasks;
    }

    @Override
    public void addConfiguration(ParserResult result) {
        // Only one configuration is merged at a time, so two concurrent updates cannot lose each
        // other's tasks.
        synchronized (lock) {
            // All nodes of one parser result carry the configuration they came from.
            List<ConfigurationInfo> sources = result.getNodes().stream()
                    .map(Node::getConfigurationInfo)
                    .distinct()
                    .collect(Collectors.toList());
            // Each job node gives one task per measure setup, and other nodes add none.
            List<Task> newTasks = result.getNodes().stream()
                    .filter(node -> node.getType() == NodeType.JOB)
                    .flatMap(node -> node.getSetup().stream().map(setup -> toTask(node, setup, result)))
                    .collect(Collectors.toList());
            Set<TaskResultKey> newTaskIds = newTasks.stream().map(Task::getId).collect(Collectors.toSet());

            // A task id is kept once: a new task also replaces a stored one with the same id from
            // another source.
            List<Task> allTasks = new ArrayList<>();
            // Example: stored task A comes from source S and task B from source T, and a new
            // result from S holds B again. A is dropped by source, the old B is dropped by id, and
            // the new B takes its place.
            tasks.stream()
                    .filter(task -> !isFromOneOf(task, sources) && !newTaskIds.contains(task.getId()))
                    .forEach(allTasks::add);
            // Kept tasks stay first in their stored order, followed by this configuration's tasks
            // in node order.
            allTasks.addAll(newTasks);

            // Saving happens before publishing, so if saving throws, the list in memory stays as
            // it was.
            taskRepository.saveTasks(TasksWrapper.builder().tasks(allTasks).build());
            tasks = List.copyOf(allTasks);
            LOGGER.info("{} tasks stored, {} of them from {}", allTasks.size(), newTasks.size(), sources);
        }
    }

    @Override
    public Optional<Job> getTasksOf(TreeNode jobNode) {
        // Reads the current list without the lock and matches each task's job id against the
        // node's key.
        List<Task> subtasks = tasks.stream()
                .filter(task -> task.getTaskJobId().equals(jobNode.getId()))
                .collect(Collectors.toList());
        if (subtasks.isEmpty()) {
            return Optional.empty();
        }
        // The job's kind of measurement is taken from its first task.
        return Optional.of(Job.builder()
                .name(jobNode.getName())
                .kindOfMeasurement(subtasks.get(0).getKindOfMeasurement())
                .subtasks(subtasks)
                .build());
    }

    private Task toTask(Node jobNode, MeasureSetup setup, ParserResult result) {
        ConfigurationInfo configurationInfo = jobNode.getConfigurationInfo();
        // The workspace id of the job's configuration becomes the database part of the task key.
        TaskResultKey id = TaskServiceHelper.taskResultKeyOf(setup, configurationInfo.getOmtInfo().getWorkspaceId());
        // The user-defined unit is looked up in the result under the same key as the task id, and
        // an absent entry means no unit.
        return Task.builder()
                .id(id)
                .name(setup.getName())
                .kindOfMeasurement(setup.getKind())
                .quantity(setup.getQuantity())
                .singleType(setup.getSingleType())
                .addConfigurationInfo(configurationInfo)
                .userDefinedUnit(Optional.ofNullable(result.getUserDefinedUnits().get(id)))
                .build();
    }

    /**
     * A task without configuration info has no known source and is never replaced by source.
     */
    private boolean isFromOneOf(Task task, List<ConfigurationInfo> sources) {
        // A task counts as from a source when any of its configuration infos has the same source
        // as any new source, as judged by doesConfigurationInfoHaveSameSource.
        return task.getConfigurationInfo() != null && task.getConfigurationInfo().stream()
                .anyMatch(taskSource -> sources.stream().anyMatch(taskSource::doesConfigurationInfoHaveSameSource));
    }
}
