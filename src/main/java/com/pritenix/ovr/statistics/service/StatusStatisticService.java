/*
 * Maintains per-asset counts of status changes: addMeasurement records a change against the
 * previous status, getStatusCounts reads recent totals, and cleanupAssets drops the counters of
 * deleted assets.
 */
package com.pritenix.ovr.statistics.service;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.statistics.model.StatusCounts;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.Optional;

public interface StatusStatisticService {
	boolean addMeasurement(Optional<MeasurementStatus> lastStatus, Measurement measurement);
	StatusCounts getStatusCounts(TreeNodeKey assetId);
	void cleanupAssets();
}
