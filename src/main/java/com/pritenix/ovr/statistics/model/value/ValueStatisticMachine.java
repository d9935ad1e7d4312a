/*
 * Accumulates time-weighted statistics over a stream of measurements as immutable states, where
 * each update returns a new state. A fresh state, an OK state that remembers the last value and a
 * no-data state that does not decide how the gap since the previous measurement is counted.
 * toValueStatistic stores a state, and fromValueStatistic rebuilds one from that plus the last
 * measurement.
 */
package com.pritenix.ovr.statistics.model.value;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.statistics.model.ImmutableValueStatistic;
import com.pritenix.ovr.statistics.model.ValueStatistic;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Optional;

public abstract class ValueStatisticMachine {
    private final OffsetDateTime lastUpdate;

    /**
     * Number of one-second samples in sum: each measured value counts once, and each second filled
     * between OK measurements counts once.
     */
    protected final int count;

    /**
     * This value is repeated over the gap up to the next measurement; no-data states keep it at
     * zero.
     */
    protected final BigDecimal lastValue;

    protected final BigDecimal sum;
    protected final BigDecimal max;
    protected final BigDecimal min;

    protected ValueStatisticMachine(
            OffsetDateTime lastUpdate,
            BigDecimal lastValue,
            BigDecimal sum,
            int count,
            BigDecimal max,
            BigDecimal min) {
        this.lastUpdate = lastUpdate;
        this.lastValue = lastValue;
        this.sum = sum;
        this.count = count;
        this.max = max;
        this.min = min;
    }

    public int getCount() {
        return count;
    }

    public OffsetDateTime getLastUpdate() {
        return lastUpdate;
    }

    public double getMax() {
        return max.doubleValue();
    }

    public double getMin() {
        return min.doubleValue();
    }

    public double getSum() {
        return sum.doubleValue();
    }

    public abstract ValueStatisticMachine update(Measurement m);

    /**
     * lastValue is not part of ValueStatistic, so fromValueStatistic takes it from the last
     * measurement again; the totals are narrowed to double here.
     */
    public ValueStatistic toValueStatistic(){
        return ImmutableValueStatistic.builder()
                .count(count)
                .lastUpdate(lastUpdate)
                .max(max.doubleValue())
                .min(min.doubleValue())
                .sum(sum.doubleValue())
                .build();
    }

    /**
     * With no last measurement, it starts fresh. Stored totals are reused only when they are from
     * the same calendar date as the last measurement; otherwise totals restart at zero while
     * keeping the last timestamp and value, and maximum and minimum start from that value, which
     * the next update holds over.
     */
    public static ValueStatisticMachine fromValueStatistic(Optional<Measurement> lastMeasurement, Optional<ValueStatistic> valueStatistic){
        if(!lastMeasurement.isPresent()) {
            return NEW_STATE;
        }
        if(valueStatistic.isPresent()) {
            Measurement m = lastMeasurement.get();
            ValueStatistic vs = valueStatistic.get();
            //last measurement is from same day, the state is already calculated for it
            if (m.getTimestamp().toLocalDate().equals(vs.getLastUpdate().toLocalDate())) {
                // Stored totals are reused, but the state kind follows the last measurement's
                // status.
                if (hasNoDataStatus(m)) {
                    return new ValueStatisticNoDataStatus(m.getTimestamp(), BigDecimal.valueOf(vs.getSum()), vs.getCount(), BigDecimal.valueOf(vs.getMax()), BigDecimal.valueOf(vs.getMin()));
                }else {
                    return new ValueStatisticOK(m.getTimestamp(), m.getValue(), BigDecimal.valueOf(vs.getSum()), vs.getCount(), BigDecimal.valueOf(vs.getMax()), BigDecimal.valueOf(vs.getMin()));
                }
            }
        }

        Measurement m = lastMeasurement.get();
        if (hasNoDataStatus(m)) {
            return new ValueStatisticNoDataStatus(m.getTimestamp(), BigDecimal.ZERO, 0, BigDecimal.ZERO, BigDecimal.ZERO);
        }else {
            return new ValueStatisticOK(m.getTimestamp(), m.getValue(), BigDecimal.ZERO, 0, m.getValue(), m.getValue());
        }
    }

    public static boolean hasNoDataStatus(Measurement m){
        // A measurement without a status counts as OK.
        MeasurementStatus status = m.getStatus().orElse(MeasurementStatus.OK);
        return status.hasNoData();
    }

    protected int secondsBetween(Measurement m){
        Duration duration = Duration.between(lastUpdate,m.getTimestamp());
        // Counts the seconds strictly between the two timestamps: 5 seconds apart gives 4, and
        // equal timestamps give -1; any sub-second part is dropped.
        return (int)duration.getSeconds() - 1; //remove 1 second to account for one measurement second
    }

    /**
     * Shared starting state with a null lastUpdate; its update never measures a gap. The first OK
     * value becomes sum, max and min with count 1.
     */
    static final ValueStatisticMachine NEW_STATE = new ValueStatisticMachine(null, BigDecimal.ZERO, BigDecimal.ZERO, 0, BigDecimal.ZERO, BigDecimal.ZERO) {
        @Override
        public ValueStatisticMachine update(Measurement m) {
            if (hasNoDataStatus(m)) {
                return new ValueStatisticNoDataStatus(m.getTimestamp(), BigDecimal.ZERO, 0, BigDecimal.ZERO, BigDecimal.ZERO);
            }
            BigDecimal value = m.getValue();
            return new ValueStatisticOK(m.getTimestamp(), value, value, 1, value, value);
        }
    };

    static final class ValueStatisticOK extends ValueStatisticMachine  {
        public ValueStatisticOK(OffsetDateTime lastUpdate, BigDecimal lastValue, BigDecimal sum, int count, BigDecimal max, BigDecimal min) {
            super(lastUpdate, lastValue, sum, count, max, min);
        }

        @Override
        public ValueStatisticMachine update(Measurement m) {
            // On entering no-data, the last value fills the gap, but nothing is added for m, and
            // max and min stay as they are.
            if (hasNoDataStatus(m)) {
                int secondsBetween = secondsBetween(m);
                BigDecimal newSum = lastValue.multiply(BigDecimal.valueOf(secondsBetween)).add(sum);
                int newCount = secondsBetween + count;
                return new ValueStatisticMachine.ValueStatisticNoDataStatus(m.getTimestamp(), newSum, newCount, max, min);
            } else {
                int secondsBetween = secondsBetween(m);
                BigDecimal value = m.getValue();
                // Example: value 10 at second 0 with sum 10 and count 1, then 20 at second 3. The
                // gap of 2 gives sum 10*2+10+20 = 50 and count 4, an average of 12.5.
                BigDecimal newSum = lastValue.multiply(BigDecimal.valueOf(secondsBetween)).add(sum).add(value);
                int newCount = secondsBetween + count + 1;
                BigDecimal newMax = max.max(value);
                BigDecimal newMin = min.min(value);
                return new ValueStatisticOK(m.getTimestamp(), value, newSum, newCount, newMax, newMin);
            }
        }
    }

    static final class ValueStatisticNoDataStatus extends ValueStatisticMachine  {

        public ValueStatisticNoDataStatus(OffsetDateTime lastUpdate, BigDecimal sum, int count, BigDecimal max, BigDecimal min) {
            super(lastUpdate, BigDecimal.ZERO, sum, count, max, min);
        }

        @Override
        public ValueStatisticMachine update(Measurement m) {
            // The gap is not filled while there is no data; only the timestamp moves on.
            if (hasNoDataStatus(m)) {
                return new ValueStatisticNoDataStatus(m.getTimestamp(), sum, count, max, min);
            } else {
                BigDecimal value = m.getValue();
                BigDecimal newSum = sum.add(value);
                int newCount = count+1;

                BigDecimal newMax;
                BigDecimal newMin;

                // With count zero, max and min hold zero placeholders, so the first value replaces
                // them; otherwise a value of 5 would leave min at 0.
                if(count == 0){
                    newMax = value;
                    newMin = value;
                }else{
                    newMax = max.max(value);
                    newMin = min.min(value);
                }
                return new ValueStatisticOK(m.getTimestamp(), value, newSum, newCount, newMax, newMin);
            }
        }
    }
}
