/*
 * Contract for reading and replacing the whole per-ViewType task order map at once.
 */
package com.pritenix.ovr.task.repository;

import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.service.TaskOrderService;

import java.util.List;
import java.util.Map;

public interface TaskOrderRepository {
    Map<TaskOrderService.ViewType, List<Task>> loadTasks();

    void saveTasks(Map<TaskOrderService.ViewType, List<Task>> taskOrders);
}
