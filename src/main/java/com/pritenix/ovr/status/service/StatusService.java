/*
 * Declares the contract for turning per-asset measurements into status models for tree nodes.
 */
package com.pritenix.ovr.status.service;

import com.pritenix.ovr.measurement.model.AssetMeasurements;
import com.pritenix.ovr.status.model.StatusModel;

import java.util.List;

public interface StatusService {
    List<StatusModel> getStatusOfAllNodes(List<AssetMeasurements> measurements);
}
