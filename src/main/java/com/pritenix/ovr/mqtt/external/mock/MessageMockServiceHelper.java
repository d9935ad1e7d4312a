/*
 * Provides the random measurement statuses and values used by the mock services, all drawn from
 * one shared Random. Each status method draws from 1 to 100 and compares the draw against
 * cumulative thresholds.
 */
package com.pritenix.ovr.mqtt.external.mock;

import com.pritenix.ovr.measurement.model.MeasurementStatus;

import java.math.BigDecimal;
import java.util.Random;

public class MessageMockServiceHelper {

    /**
     * The throwing constructor blocks instantiation, even through reflection.
     */
    private MessageMockServiceHelper() {
        throw new IllegalStateException("Utility class");
    }

    private static final Random RANDOM = new Random();

    static MeasurementStatus generateRandomOnlineMeasurementStatus() {
        // nextInt(100)+1 lies in 1..100, so the bands give SE 2%, NR 3%, UM 5%, P 5%, W 10%, A 20%
        // and OK 55%.
        int nextInt = RANDOM.nextInt(100) + 1;

        if (nextInt <= 2) {
            return MeasurementStatus.SE;
        } else if (nextInt <= 5) {
            return MeasurementStatus.NR;
        } else if (nextInt <= 10) {
            return MeasurementStatus.UM;
        } else if (nextInt <= 15) {
            return MeasurementStatus.P;
        } else if (nextInt <= 25) {
            return MeasurementStatus.W;
        } else if (nextInt <= 45) {
            return MeasurementStatus.A;
        }
        return MeasurementStatus.OK;
    }

    static MeasurementStatus generateRandomHandheldMeasurementStatus() {
        // Bands on 1..100 give SK 5%, P 5%, W 15%, A 20% and OK 55%.
        int nextInt = RANDOM.nextInt(100) + 1;

        if (nextInt <= 5) {
            return MeasurementStatus.SK;
        } else if (nextInt <= 10) {
            return MeasurementStatus.P;
        } else if (nextInt <= 25) {
            return MeasurementStatus.W;
        } else if (nextInt <= 45) {
            return MeasurementStatus.A;
        }
        return MeasurementStatus.OK;

    }

    static BigDecimal generateRandomMeasurementValue() {
        // nextDouble is in [0,1), so values fall in [0,10); valueOf uses the double's canonical
        // string form.
        return BigDecimal.valueOf(RANDOM.nextDouble() * 10);
    }
}
