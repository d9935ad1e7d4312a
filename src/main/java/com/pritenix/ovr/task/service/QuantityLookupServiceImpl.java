/*
 * Resolves the unit label and decimal precision for a task. A user-defined unit comes first.
 * Otherwise the task's quantity is looked up in one of two static tables chosen by the unit
 * system. Anything left unresolved gets the fallback.
 */
package com.pritenix.ovr.task.service;

import com.pritenix.ovr.task.model.Quantity;
import com.pritenix.ovr.task.model.QuantityUnitAndPrecision;
import com.pritenix.ovr.task.model.Task;
import com.pritenix.ovr.user.model.Units;

import java.util.EnumMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Display unit and precision of a task: its user-defined unit when it has one, otherwise the unit
 * of its quantity in the user's unit system.
 */
@Service
public class QuantityLookupServiceImpl implements QuantityLookupService {

    /**
     * Used for quantities without a unit in the table, such as UDEF without a user-defined unit.
     */
    private static final QuantityUnitAndPrecision FALLBACK = QuantityUnitAndPrecision.of("", 2);

    /**
     * Both tables are filled together through put, so every quantity listed has an entry in each.
     * They are only written during class initialization.
     */
    private static final Map<Quantity, QuantityUnitAndPrecision> METRIC = new EnumMap<>(Quantity.class);
    private static final Map<Quantity, QuantityUnitAndPrecision> IMPERIAL = new EnumMap<>(Quantity.class);

    static {
        put(Quantity.ACC, "g", 2, "g", 2);
        put(Quantity.VEL, "mm/s", 2, "in/s", 3);
        put(Quantity.DIS, "µm", 1, "mil", 2);
        put(Quantity.DBSV, "dBsv", 1, "dBsv", 1);
        put(Quantity.DBN, "dBn", 1, "dBn", 1);
        put(Quantity.FREQ, "Hz", 1, "Hz", 1);
        put(Quantity.LINESPEED, "m/min", 1, "ft/min", 1);
        put(Quantity.SPEED, "rpm", 0, "rpm", 0);
        put(Quantity.TEMP, "°C", 1, "°F", 1);
        put(Quantity.TORQUE, "Nm", 1, "lbf ft", 1);
        put(Quantity.ANGLE, "°", 1, "°", 1);
        put(Quantity.LEN, "mm", 1, "in", 2);
        put(Quantity.MASS, "kg", 2, "lb", 2);
        put(Quantity.LARGEMASS, "t", 2, "ton", 2);
        put(Quantity.ENERGY, "kWh", 2, "kWh", 2);
        put(Quantity.FORCE, "N", 1, "lbf", 1);
        put(Quantity.POWER, "kW", 2, "hp", 2);
        put(Quantity.PRESS, "bar", 2, "psi", 1);
        put(Quantity.CUR, "A", 2, "A", 2);
        put(Quantity.VOLT, "V", 2, "V", 2);
    }

    /**
     * Adds one quantity to both tables at once. Putting the same quantity twice overwrites its
     * earlier pair in both tables.
     */
    private static void put(Quantity quantity, String metricUnit, int metricPrecision,
                            String imperialUnit, int imperialPrecision) {
        METRIC.put(quantity, QuantityUnitAndPrecision.of(metricUnit, metricPrecision));
        IMPERIAL.put(quantity, QuantityUnitAndPrecision.of(imperialUnit, imperialPrecision));
    }

    @Override
    public QuantityUnitAndPrecision getUnitAndPrecision(Task task, Units units) {
        // A user-defined unit wins over the quantity and the unit system, even when the task has a
        // quantity.
        if (task.getUserDefinedUnit().isPresent()) {
            return task.getUserDefinedUnit().get();
        }
        // A task without a quantity gets the fallback whatever the units are.
        if (task.getQuantity() == null) {
            return FALLBACK;
        }
        // Any value other than IMPERIAL, including null, selects the metric table. Example: VEL
        // gives in/s with 3 decimals in imperial and mm/s with 2 in metric.
        Map<Quantity, QuantityUnitAndPrecision> table = units == Units.IMPERIAL ? IMPERIAL : METRIC;
        // A quantity with no entry in the table, such as UDEF, gets the fallback.
        return table.getOrDefault(task.getQuantity(), FALLBACK);
    }
}
