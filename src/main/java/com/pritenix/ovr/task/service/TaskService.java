package com.pritenix.ovr.task.service;

import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.task.model.Job;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.tree.model.TreeNode;

import java.util.List;
import java.util.Optional;

public interface TaskService {

    /**
     * An unmodifiable snapshot; it does not change when the tasks are replaced later.
     */
    List<Task> getAllTasks();

    /**
     * Replaces the tasks of the parsed configuration's source with one task per measure setup of
     * its jobs.
     */
    void addConfiguration(ParserResult result);

    /**
     * Empty when the job node has no tasks.
     */
    Optional<Job> getTasksOf(TreeNode jobNode);
}
