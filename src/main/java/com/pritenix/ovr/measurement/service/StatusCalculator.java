/*
 * Reduces a list of measurements to one MeasurementStatus by counting statuses and handing the
 * counts to a StatusModel, which decides the result. Missing statuses count as OK, and the
 * statuses P, NR, SK and UM are folded into the OK count. Sensor errors, alarms and warnings are
 * counted separately. OFF measurements are counted only when offline states are not ignored.
 */
package com.pritenix.ovr.measurement.service;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.status.model.StatusModel;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class StatusCalculator {

	/**
	 * Defaults to counting OFF measurements, the setting used for measurement locations.
	 */
	public MeasurementStatus calculateStatus(TreeNodeKey assetId, List<Measurement> measurements) {
		return calculateStatus(assetId, measurements, false);
	}
	
	public MeasurementStatus calculateStatus(TreeNodeKey assetId, List<Measurement> measurements, boolean ignoreOffline) {
		Map<MeasurementStatus, Long> statusCounts = measurements.stream()
			.map(Measurement::getStatus).map(o -> o.orElse(MeasurementStatus.OK))
			.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
		
		return StatusModel.builder()
			.id(assetId)
			.countAlarm(statusCounts.getOrDefault(MeasurementStatus.A, 0L))
			.countSensorError(statusCounts.getOrDefault(MeasurementStatus.SE, 0L))
			.countWarning(statusCounts.getOrDefault(MeasurementStatus.W, 0L))
			.countOK(statusCounts.getOrDefault(MeasurementStatus.OK, 0L) 
				+ statusCounts.getOrDefault(MeasurementStatus.P, 0L) 
				+ statusCounts.getOrDefault(MeasurementStatus.NR, 0L)
				+ statusCounts.getOrDefault(MeasurementStatus.SK, 0L)
				+ statusCounts.getOrDefault(MeasurementStatus.UM, 0L))
			.countOff(ignoreOffline ? 0 : statusCounts.getOrDefault(MeasurementStatus.OFF, 0L))
			.build()
			.getStatus();
	}
}
