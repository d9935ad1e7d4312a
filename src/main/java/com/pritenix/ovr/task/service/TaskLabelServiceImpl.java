package com.pritenix.ovr.task.service;

import com.pritenix.ovr.task.model.Task;

import org.springframework.stereotype.Service;

/**
 * The label is the name of the task's single type, else the name of its kind of measurement, else
 * empty.
 */
@Service
public class TaskLabelServiceImpl implements TaskLabelService {

    @Override
    public String getTaskLabel(Task task) {
        // Labels are enum constant names, not display text. The single type wins when both are
        // present.
        return task.getSingleType().map(Enum::name)
                .or(() -> task.getKindOfMeasurement().map(Enum::name))
                .orElse("");
    }
}
