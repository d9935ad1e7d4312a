/*
 * Derives a sticky expired flag from measurement timestamps: a measurement dated after a fixed
 * cutoff sets it, and nothing clears it. After construction, restoreFromHistory replays
 * StatisticService's last measurements through addMeasurement. This means the flag reflects
 * earlier data before any new measurement arrives.
 */
package com.pritenix.ovr.version;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.statistics.service.StatisticService;

import java.time.LocalDate;
import java.time.Month;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

@Service
public class Version1ServiceImpl implements Version1Service {

    private static final LocalDate EXPIRE_DATE = LocalDate.of(2021, Month.JANUARY, 31);
    private boolean expired = false;
    private final StatisticService statisticService;

    public Version1ServiceImpl(StatisticService statisticService) {
        this.statisticService = statisticService;
    }

    @PostConstruct
    public void restoreFromHistory() {
        statisticService.getLastMeasurements()
                .forEach(this::addMeasurement);
    }

    @Override
    public boolean isExpired() {
        return expired;
    }

    @Override
    public void addMeasurement(Measurement m) {
        // once expired, stays expired
        expired = expired || checkDate(m);
    }

    private boolean checkDate(Measurement m) {
        // Only the calendar date is compared, so a measurement on the cutoff day itself, at any
        // hour, does not expire. Any measurement from the following day does.
        LocalDate date = m.getTimestamp().toLocalDate();
        return date.isAfter(EXPIRE_DATE);
    }
}
