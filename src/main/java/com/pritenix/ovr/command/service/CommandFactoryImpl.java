/*
 * Builds commands for a tree node or for one device, wiring in the tree service and the gateway
 * qualified externalMqttGateway. Device-based commands get their target keys when they are
 * created, so the device list stays fixed until execute runs.
 */
package com.pritenix.ovr.command.service;

import com.pritenix.ovr.command.model.Command;
import com.pritenix.ovr.command.model.DeviceCommandType;
import com.pritenix.ovr.command.model.ForceDataPublishingCommand;
import com.pritenix.ovr.command.model.ResendConfigurationCommand;
import com.pritenix.ovr.command.model.ResetAlarmCommand;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.device.service.DeviceServiceHelper;
import com.pritenix.ovr.mqtt.vertx.service.MqttGateway;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class CommandFactoryImpl implements CommandFactory {

	@Autowired
	TreeService treeService;

	@Qualifier("externalMqttGateway")
	@Autowired
	MqttGateway mqttGateway;

	@Override
	public Command createCommand(DeviceCommandType type, TreeNodeKey nodeKey) {
		// A null type makes the switch throw NullPointerException before any case is tried.
		switch (type) {
			case RESEND_CONFIGURATION:
				// The helper's online device keys for the node are resolved now, at creation, not
				// when the command executes.
				return new ResendConfigurationCommand(DeviceServiceHelper.getOnlineDeviceKeys(treeService, nodeKey),
						mqttGateway);
			case RESET_ALARMS:
				// Only this overload supports alarm reset; the command itself finds the jobs and
				// devices at execute time.
				return new ResetAlarmCommand(nodeKey, mqttGateway, treeService);
			case FORCE_DATA_PUBLISH_BURST:
				return new ForceDataPublishingCommand(DeviceServiceHelper.getOnlineDeviceKeys(treeService, nodeKey),
						mqttGateway, ForceDataPublishingCommand.DURATION_BURST);
			case FORCE_DATA_PUBLISH_HAMSTER:
				return new ForceDataPublishingCommand(DeviceServiceHelper.getOnlineDeviceKeys(treeService, nodeKey),
						mqttGateway, ForceDataPublishingCommand.DURATION_HAMSTER);
			default:
				throw new NotSupportedCommandException();
		}
	}

	@Override
	public Command createCommand(final DeviceCommandType type, final DeviceKey deviceKey) {
		switch (type) {
			case RESEND_CONFIGURATION:
				// Wraps the single device in a one-element list, so the command publishes exactly
				// one order.
				return new ResendConfigurationCommand(Collections.singletonList(deviceKey), mqttGateway);

			case FORCE_DATA_PUBLISH_BURST:
				return new ForceDataPublishingCommand(Collections.singletonList(deviceKey),
						mqttGateway, ForceDataPublishingCommand.DURATION_BURST);
			case FORCE_DATA_PUBLISH_HAMSTER:
				return new ForceDataPublishingCommand(Collections.singletonList(deviceKey),
						mqttGateway, ForceDataPublishingCommand.DURATION_HAMSTER);
			default:
				// RESET_ALARMS lands here, since alarm reset needs a tree node rather than a
				// device.
				throw new NotSupportedCommandException();
		}
	}
}
