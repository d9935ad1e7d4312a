/*
 * Contract for reading and replacing the entire wrapped task list.
 */
package com.pritenix.ovr.task.repository;

public interface TaskRepository {

    TasksWrapper loadTasks();

    void saveTasks(TasksWrapper wrapper);

}
