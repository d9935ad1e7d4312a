/*
 * Supplies two fixed ConfigurationInfo fixtures, one per enum constant, which PointBuilder
 * attaches to mock tree points. getConfigurationInfo switches on the constant and calls a private
 * factory. Each factory assembles an OmtInfo and a DeviceInfo through their builders and wraps
 * both in a ConfigurationInfo. The two fixtures share the workspace, project and route names and
 * serial number 100. They differ in route id (1234 versus 123), in device type and in the prefix
 * of the three message topics. Nothing is cached, so every call builds new objects.
 */
package com.pritenix.ovr.tree.repository.mock;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceInfo;
import com.pritenix.ovr.configuration.model.DeviceType;
import com.pritenix.ovr.configuration.model.OmtInfo;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public enum MockConfigurationInfos {
    CONFIG_VIBSCANNER,
    CONFIG_VIBGUARD;

    public ConfigurationInfo getConfigurationInfo() {
        switch (this) {
            case CONFIG_VIBSCANNER:
                return getConfigurationInfoVibscanner();
            case CONFIG_VIBGUARD:
                return getConfigurationInfoVibguard();
            // Reached only if a constant is added to the enum without a matching case above.
            default:
                throw new IllegalStateException();
        }
    }

    private ConfigurationInfo getConfigurationInfoVibscanner() {
        // ISO_DATE_TIME accepts the trailing Z as an offset, but LocalDateTime carries no zone or
        // offset, so that part is dropped after parsing.
        final OmtInfo omtInfo = OmtInfo.builder().workspaceId(1L)
                .workspaceName("TEST_WORKSPACE_NAME").projectId(2L).projectName("TEST_PROJECT_NAME")
                .routeId(1234L).routeName("TEST_ROUTE_NAME").compilationTime(LocalDateTime.parse("2018-08-30T11:07:13Z",
                        DateTimeFormatter.ISO_DATE_TIME))
                .build();
        // The order, data and config topics follow the pattern prefix/serial/kind with the serial
        // 100 set below, so changing serialNumber leaves the topics as they are unless they are
        // edited too.
        final DeviceInfo deviceInfo = DeviceInfo.builder()
                .deviceType(DeviceType.VIBSCANNER_2)
                .orderTopic("vsc2/100/order")
                .dataTopic("vsc2/100/data")
                .configTopic("vsc2/100/config")
                .serialNumber(100L)
                .build();
        return ConfigurationInfo.builder()
                .deviceInfo(deviceInfo)
                .omtInfo(omtInfo)
                .build();
    }

    private ConfigurationInfo getConfigurationInfoVibguard() {
        final OmtInfo omtInfo = OmtInfo.builder().workspaceId(1L)
                .workspaceName("TEST_WORKSPACE_NAME").projectId(2L).projectName("TEST_PROJECT_NAME")
                .routeId(123L).routeName("TEST_ROUTE_NAME").compilationTime(LocalDateTime.parse("2018-08-30T11:07:13Z",
                        DateTimeFormatter.ISO_DATE_TIME))
                .build();
        final DeviceInfo deviceInfo = DeviceInfo.builder()
                .deviceType(DeviceType.VIBGUARD)
                .orderTopic("vgd/100/order")
                .dataTopic("vgd/100/data")
                .configTopic("vgd/100/config")
                .serialNumber(100L)
                .build();
        return ConfigurationInfo.builder()
                .deviceInfo(deviceInfo)
                .omtInfo(omtInfo)
                .build();
    }
}
