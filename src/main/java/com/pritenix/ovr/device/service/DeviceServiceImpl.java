package com.pritenix.ovr.device.service;

import com.pritenix.ovr.command.model.DeviceCommandType;
import com.pritenix.ovr.command.service.CommandFactory;
import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Keeps the last reported connection status of each device, and asks a device that comes online
 * with a configuration the server does not hold to send its configuration again.
 */
@Service
public class DeviceServiceImpl implements DeviceService {

    /**
     * Logs each resend request with the device and the checksum it reported.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DeviceServiceImpl.class);

    /**
     * A concurrent map lets status reports and lookups run without a lock. The last report for a
     * device wins.
     */
    private final Map<DeviceKey, Boolean> connectionStatus = new ConcurrentHashMap<>();

    private final TreeService treeService;
    private final CommandFactory commandFactory;

    @Autowired
    public DeviceServiceImpl(TreeService treeService, CommandFactory commandFactory) {
        this.treeService = treeService;
        this.commandFactory = commandFactory;
    }

    /**
     * An online device is asked for its configuration when the tree holds none of it, or when it
     * reports a checksum that none of its configurations in the tree has. Without a reported
     * checksum a known configuration is taken as current.
     */
    @Override
    public void setConnectionStatus(DeviceKey deviceKey, boolean online, Long configChecksum) {
        // An offline report only stores the status and never triggers a resend.
        connectionStatus.put(deviceKey, online);
        if (online) {
            List<ConfigurationInfo> configurations = getConfigurationsOf(deviceKey);
            // Example: the tree holds checksums 5 and 7. A reported 7 or null is current, and a
            // reported 9 is stale. A device with no configuration in the tree is always stale,
            // whatever checksum it reports.
            boolean stale = configurations.isEmpty() || (configChecksum != null && configurations.stream()
                    .noneMatch(configuration -> configChecksum.equals(configuration.getChecksum())));
            if (stale) {
                LOGGER.info("Device {} reports configuration checksum {}, which the server does not hold: resend configuration requested",
                        deviceKey, configChecksum);
                // The command runs on the calling thread, inside the status update.
                commandFactory.createCommand(DeviceCommandType.RESEND_CONFIGURATION, deviceKey).execute();
            }
        }
    }

    @Override
    public boolean getConnectionStatus(DeviceKey deviceKey) {
        return connectionStatus.getOrDefault(deviceKey, false);
    }

    /**
     * The device's configurations in the tree: each database root holds those of all its nodes.
     */
    private List<ConfigurationInfo> getConfigurationsOf(DeviceKey deviceKey) {
        // Only the roots are scanned. The result is a new list, empty when no root holds a
        // configuration of the device.
        return treeService.getRoots().stream()
                .flatMap(root -> root.getConfigurationInfo().stream())
                .filter(configurationInfo -> configurationInfo.getDeviceInfo().getDeviceKey().equals(deviceKey))
                .collect(Collectors.toList());
    }
}
