/*
 * Declares per-asset storage of measurements, keyed by asset tree-node key and, within an asset,
 * by task result key, with whole-asset reads, removal by asset and pruning of one asset's entries
 * to a list of kept job keys.
 */
package com.pritenix.ovr.measurement.repository;

import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.List;
import java.util.Map;

public interface MeasurementRepository {
	
	void addMeasurement(TreeNodeKey assetId, Measurement measurement);
	
	Map<TreeNodeKey, List<Measurement>> getMeasurementsGroupedByAsset();
	
	Map<TaskResultKey, Measurement> getAssetMeasurements(TreeNodeKey assetId);
	
	void clear();

	void removeMeasurements(TreeNodeKey assetKeyToRemove);

	void removeMovedMeasurments(TreeNodeKey currentAsset, List<TreeNodeKey> jobsToKeepOnAsset);
}
