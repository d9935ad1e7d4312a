/*
 * Names the measured quantities of tasks, with a lenient parser and a test for the vibration
 * group.
 */
package com.pritenix.ovr.task.model;

import java.util.Locale;

public enum Quantity {
    ACC,
    VEL,
    DIS,
    CREST,
    DBSV,
    DBN,
    FREQ,
    LINESPEED,
    SPEED,
    TEMP,
    TORQUE,
    ANGLE,
    LEN,
    MASS,
    LARGEMASS,
    ENERGY,
    FORCE,
    POWER,
    PRESS,
    SPRESS,
    NUMBER,
    PULSE,
    MTIME,
    CUR,
    VOLT,
    UDEF,
    UNKNOWN;

    /**
     * Upper-cases with Locale.ROOT, so "vel" gives VEL; any failure, such as a null or unknown
     * name, yields UNKNOWN instead of throwing.
     */
    public static Quantity of(String name) {
        try {
            return Quantity.valueOf(name.toUpperCase(Locale.ROOT));
        } catch (Exception e) {
            return Quantity.UNKNOWN;
        }
    }

    public boolean isVibration() {
        switch (this) {
            case ACC:
            case VEL:
            case DIS:
            case CREST:
            case DBSV:
            case DBN:
                return true;
            default:
                return false;
        }
    }

}
