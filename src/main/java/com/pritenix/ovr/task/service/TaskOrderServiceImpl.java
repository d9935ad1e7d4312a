package com.pritenix.ovr.task.service;

import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.task.repository.TaskOrderRepository;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Orders tasks by the position of their template in the stored order of a view. The order is read
 * once at start-up.
 */
@Service
public class TaskOrderServiceImpl implements TaskOrderService {

    private final Map<ViewType, List<Task>> taskOrders;

    @Autowired
    public TaskOrderServiceImpl(@Qualifier("taskOrder") TaskOrderRepository taskOrderRepository) {
        // Later changes to the stored order are not seen until the service is created again.
        this.taskOrders = taskOrderRepository.loadTasks();
    }

    /**
     * Tasks that match no template of the view come after those that do, and keep their order
     * among themselves.
     */
    @Override
    public int compare(ViewType viewType, Task first, Task second) {
        // A view without a stored order puts every task at MAX_VALUE, so all tasks compare equal.
        List<Task> templates = taskOrders.getOrDefault(viewType, Collections.emptyList());
        // Integer.compare avoids the overflow that subtracting MAX_VALUE positions would cause.
        return Integer.compare(positionOf(first, templates), positionOf(second, templates));
    }

    /**
     * Templates carry no task id, so a task matches a template by quantity, kind of measurement and
     * single type.
     */
    private int positionOf(Task task, List<Task> templates) {
        for (int i = 0; i < templates.size(); i++) {
            Task template = templates.get(i);
            // Quantity can be null, hence Objects.equals. The other two are Optionals, so empty
            // matches empty. With duplicate templates, the first index wins.
            if (Objects.equals(template.getQuantity(), task.getQuantity())
                    && template.getKindOfMeasurement().equals(task.getKindOfMeasurement())
                    && template.getSingleType().equals(task.getSingleType())) {
                return i;
            }
        }
        // Unmatched tasks tie with each other, so they keep their order only under a stable sort
        // such as List.sort.
        return Integer.MAX_VALUE;
    }
}
