/*
 * Reports an expiry flag driven by measurements passed to addMeasurement.
 */
package com.pritenix.ovr.version;

import com.pritenix.ovr.measurement.model.Measurement;

public interface Version1Service {
    boolean isExpired();
    void addMeasurement(Measurement m);
}
