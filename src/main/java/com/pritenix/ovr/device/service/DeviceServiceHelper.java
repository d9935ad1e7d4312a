/*
 * Finds the keys of the online devices whose configurations include a given tree node. The helper
 * is static and keeps no state, so every result comes from the tree service that is passed in.
 */
package com.pritenix.ovr.device.service;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceInfo;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.util.List;
import java.util.stream.Collectors;

public final class DeviceServiceHelper {

    private DeviceServiceHelper() {
    }

    /**
     * The online devices whose configurations contain the node.
     */
    public static List<DeviceKey> getOnlineDeviceKeys(TreeService treeService, TreeNodeKey nodeKey) {
        // Each configuration on the node gives one device. Distinct drops a device that has
        // several configurations on the node and keeps the first-seen order.
        return treeService.getNode(nodeKey).getConfigurationInfo().stream()
                .map(ConfigurationInfo::getDeviceInfo)
                .filter(DeviceInfo::isOnlineDevice)
                .map(DeviceInfo::getDeviceKey)
                .distinct()
                .collect(Collectors.toList());
    }
}
