/*
 * Lists the single-value result kinds, with lower-case constant names.
 */
package com.pritenix.ovr.task.model;

import java.util.HashMap;
import java.util.Map;

public enum SingleType {
    power,
    maxpeak,
    rms,
    bandrms,
    true0p,
    truepp,
    crest,
    calc0p,
    calcpp,
    mean,
    absmin,
    absmax,
    strms,
    stmean;

    private static final Map<String,SingleType> typeNameSingleTypeMap = new HashMap<>();
    static {
        for (SingleType singleType: values()){
            typeNameSingleTypeMap.put(singleType.name(), singleType);
        }
    }

    /**
     * Looks up by exact, case-sensitive name; an unknown or null name returns null where valueOf
     * would throw.
     */
    public static SingleType valueOfName(String name) {
        return typeNameSingleTypeMap.get(name);
    }
}
