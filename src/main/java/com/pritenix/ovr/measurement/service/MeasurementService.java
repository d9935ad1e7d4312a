/*
 * Declares the measurement operations offered to the rest of the application: storing incoming
 * measurements, reading them per asset with a computed status, per-asset latest time and status
 * counts, cleanup after configuration changes, and recording device connection state and device
 * clock offset.
 */
package com.pritenix.ovr.measurement.service;

import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.measurement.model.AssetMeasurements;
import com.pritenix.ovr.measurement.model.Measurement;
import com.pritenix.ovr.statistics.model.StatusCounts;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.time.OffsetDateTime;
import java.util.List;
import java.util.Optional;

public interface MeasurementService {

	void addMeasurement(Measurement measurement);
	List<AssetMeasurements> getAssetMeasurements();
	Optional<OffsetDateTime> getLastMeasurementDateTimeOfAsset(TreeNodeKey assetId);
	StatusCounts getLastMeasurementStatusCountsOfAsset(TreeNodeKey assetId);
	void cleanupConfigurationChange();
	void setConnectionStatus(DeviceKey deviceKey, boolean deviceIsOnline);
	void storeDeviceTimeOffset(DeviceKey deviceKey, OffsetDateTime timestamp);
}
