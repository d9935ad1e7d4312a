/*
 * Builds status models for tree nodes from per-asset measurement statuses. Each asset first gets a
 * model with one count set. A depth-first walk from every tree root then keeps asset models,
 * applies a device offline check to TRAIN nodes and fills each other visible node with the fold of
 * its visible children. All results gather in one shared map that is returned as a list.
 */
package com.pritenix.ovr.status.service;

import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.device.service.DeviceService;
import com.pritenix.ovr.device.service.DeviceServiceHelper;
import com.pritenix.ovr.measurement.model.AssetMeasurements;
import com.pritenix.ovr.measurement.model.MeasurementStatus;
import com.pritenix.ovr.measurement.service.MeasurementService;
import com.pritenix.ovr.status.model.StatusModel;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class StatusServiceImpl implements StatusService {
    private final DeviceService deviceService;
    private final TreeService treeService;
    private final MeasurementService measurementService;

    public StatusServiceImpl(DeviceService deviceService,
                             TreeService treeService,
                             MeasurementService measurementService
    ) {
        this.deviceService = deviceService;
        this.treeService = treeService;
        this.measurementService = measurementService;
    }

    @Override
    public List<StatusModel> getStatusOfAllNodes(List<AssetMeasurements> measurements) {
        // Two measurements with the same asset id make toMap throw IllegalStateException.
        Map<TreeNodeKey, StatusModel> statusMap = measurements.stream()
                .map(am -> createStatusModelForAsset(am.getAssetId(), am.getStatus()))
                .collect(Collectors.toMap(StatusModel::getId, Function.identity()));
        // Roots are walked only for their effect on statusMap; the returned models are discarded.
        treeService
                .getRoots()
                .forEach(r -> calculateStatus(r, statusMap));
        return new ArrayList<>(statusMap.values());
    }

    /**
     * Returns null for an invisible node, which skips its whole subtree; a node that already has
     * an asset model ends the descent there.
     */
    private StatusModel calculateStatus(TreeNode treeNode, Map<TreeNodeKey, StatusModel> statusMap) {
        if (treeNode.visible()) {
            StatusModel statusModel = statusMap.get(treeNode.getId());
            if (statusModel != null) {
                if (treeNode.getType() == NodeType.TRAIN) {
                    List<DeviceKey> onlineDevices = DeviceServiceHelper.getOnlineDeviceKeys(treeService, treeNode.getId());
                    Predicate<DeviceKey> isOnlinePredicate = deviceService::getConnectionStatus;
                    // True when any listed device reports a false connection status; an empty list
                    // yields false.
                    boolean isOffline = onlineDevices.stream().anyMatch(isOnlinePredicate.negate()); // at least one device offline
                    // Written back because the merge builds a new model rather than changing the
                    // stored one.
                    statusModel = mergeOfflineStatus(statusModel, isOffline);
                    statusMap.put(treeNode.getId(), statusModel);
                }
                return statusModel;
            } else {
                return getChildStatus(treeNode, statusMap);
            }
        } else {
            return null;
        }
    }

    private StatusModel getChildStatus(TreeNode treeNode, Map<TreeNodeKey, StatusModel> statusMap) {
        // Children are finished first, so the fold below sees their final models; invisible
        // children return null and are dropped, and duplicate child ids make toMap throw.
        Map<TreeNodeKey, StatusModel> childrenMap = treeService.getChildrenOf(treeNode.getId())
                .stream()
                .map(child -> calculateStatus(child, statusMap))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(StatusModel::getId, Function.identity()));
        statusMap.putAll(childrenMap);
        // Starts from an all-zero model with this node's id, so a node without visible children
        // ends with every count at zero.
        StatusModel thisStatus = childrenMap.values().stream().reduce(empty(treeNode.getId()), (a, b) -> a.add(treeNode.getId(), b));
        statusMap.put(treeNode.getId(), thisStatus);
        return thisStatus;
    }

    private StatusModel mergeOfflineStatus(StatusModel status, boolean isOffline) {
        if (isOffline) {
            // An offline train keeps only countOff = 1; its warning, OK, alarm and sensor-error
            // counts become zero.
            return StatusModel.builder().from(empty(status.getId())).countOff(1L).build();
        } else {
            // Online: every count is copied and countOff is set to 0.
            return StatusModel.builder().from(status).countOff(0L).build();
        }
    }

    private StatusModel empty(TreeNodeKey id) {
        return StatusModel.builder()
                .id(id)
                .countOff(0L)
                .countSensorError(0L)
                .countAlarm(0L)
                .countOK(0L)
                .countWarning(0L)
                .build();
    }

    /**
     * A known status sets one count to 1, with OFF and SE both counted as sensor errors; for
     * example A gives countAlarm 1 and zero elsewhere, any other status gives all zeros, and
     * countOff is 0 here.
     */
    private StatusModel createStatusModelForAsset(TreeNodeKey assetId, MeasurementStatus status) {
        return StatusModel.builder()
                .id(assetId)
                .countWarning(status == MeasurementStatus.W ? 1L : 0L)
                .countOK(status == MeasurementStatus.OK ? 1L : 0L)
                .countAlarm(status == MeasurementStatus.A ? 1L : 0L)
                .countSensorError((status == MeasurementStatus.OFF || status == MeasurementStatus.SE) ? 1L : 0L)
                .countOff(0L)
                .build();
    }
}
