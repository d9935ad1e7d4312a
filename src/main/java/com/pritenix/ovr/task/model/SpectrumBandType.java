/*
 * Lists eleven lower-case band kinds, from base through alarm.
 */
package com.pritenix.ovr.task.model;

public enum SpectrumBandType {
    base,
    spec,
    autobroad,
    trending,
    iso,
    harm,
    subharm,
    side,
    value,
    freqmarker,
    alarm
}
