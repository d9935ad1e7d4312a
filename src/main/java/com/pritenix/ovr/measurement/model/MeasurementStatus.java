/*
 * Lists the status codes a measurement can carry. Jackson writes each constant as its code string
 * through toString and reads it back through getFromCode, so the JSON form is exactly the
 * constructor argument. The predicates group the constants: hasNoData for the five codes without
 * usable data, isDeviceStatus for OFF and isChannelStatus for SE.
 */
package com.pritenix.ovr.measurement.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.List;

public enum MeasurementStatus {

    P("P"),                    // gültiger, positiver Messwert
    W("W"),                    // Warnung
    A("A"),                    // A = Alarm
    SE("SE"),                  // Sensorfehler
    OFF("OFF"),                // Sensor offline
    NR("NR"),                  // noch kein passender Wert
    SK("SK"),                  // Sensorkommunikationsfehler
    UM("UM"),                  // Ungutemessung
    OK("OK");                  // Ungueltiger, negativer Messwert

    private final String statusCode;
    /**
     * The five statuses that hasNoData reports as carrying no usable measurement data.
     */
    private static List<MeasurementStatus> noDataStatus = List.of(NR, OFF, SE, SK, UM);


    MeasurementStatus(String codeStatus) {
        this.statusCode = codeStatus;
    }

    @JsonValue
    @Override
    public String toString() {
        return this.statusCode;
    }

    @JsonCreator
    public static MeasurementStatus getFromCode(String code) {
        if (code == null) {
            throw new IllegalArgumentException("StatusCode must not be null");
        }
        return Arrays.stream(MeasurementStatus.values()).filter(
                e -> e.toString().equals(code)).findFirst().orElseThrow(
                () -> new IllegalArgumentException("Unknown codeStatus " + code));
    }

    @JsonIgnore
    public boolean hasNoData() {
        return noDataStatus.contains(this);
    }

    @JsonIgnore
    public boolean isDeviceStatus() {
      // Only OFF counts as a status of the whole device.
      return this == OFF;
    }

    @JsonIgnore
    public boolean isChannelStatus() {
        // Only SE counts as a status of a single channel.
        return this == SE;
    }
}
