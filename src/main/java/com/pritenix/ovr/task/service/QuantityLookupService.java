/*
 * Looks up the unit and the number of decimals used to show a task's values in the user's unit
 * system.
 */
package com.pritenix.ovr.task.service;

import com.pritenix.ovr.task.model.QuantityUnitAndPrecision;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.user.model.Units;

public interface QuantityLookupService {

    QuantityUnitAndPrecision getUnitAndPrecision(Task task, Units units);
}
