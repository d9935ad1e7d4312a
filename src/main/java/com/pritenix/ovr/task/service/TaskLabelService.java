/*
 * Gives the text label shown for a task.
 */
package com.pritenix.ovr.task.service;

import com.pritenix.ovr.task.model.Task;

public interface TaskLabelService {

    String getTaskLabel(Task task);
}
