/*
 * Stored summary of a measured value's sum, sample count, extremes and last update, as an
 * immutable value; EMPTY is a hand-written all-zero instance.
 */
package com.pritenix.ovr.statistics.model;

import java.io.Serializable;
import java.time.OffsetDateTime;

import org.immutables.value.Value;

@Value.Immutable
public abstract class ValueStatistic implements Serializable {

    public static final ValueStatistic EMPTY = new ValueStatistic(){

        @Override
        public double getSum() {
            return 0;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public double getMax() {
            return 0;
        }

        @Override
        public double getMin() {
            return 0;
        }

        @Override
        public double getAverage() {
            return 0;
        }

        @Override
        public OffsetDateTime getLastUpdate() {
            return OffsetDateTime.MIN;
        }
    };

    public abstract double getSum();

    public abstract int getCount();

    public abstract double getMax();

    public abstract double getMin();

    public abstract OffsetDateTime getLastUpdate();

    public double getAverage(){
        // Double division: a count of 0 gives NaN, or infinity if the sum is nonzero, while EMPTY
        // overrides this to return 0.
        return getSum()/getCount();
    }
}
