/*
 * Declares the lookup that returns the measurement points below an asset node, with tasks ordered
 * for a view type and units chosen for the user.
 */
package com.pritenix.ovr.measurementpoint.service;

import com.pritenix.ovr.measurementpoint.model.MeasurementPoint;
import com.pritenix.ovr.task.service.TaskOrderService;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.user.model.Units;

import java.util.List;

public interface MeasurementPointService {

    List<MeasurementPoint> getPointsForAsset(TreeNodeKey assetRef,
                                             TaskOrderService.ViewType viewType,
                                             Units userUnit);
}
