/*
 * Resets alarms for the jobs below a tree node. It collects the ids of the node's JOB descendants,
 * builds one alarm_reset order listing them, and publishes it to the order topic of each online
 * device configured on that node. The node, the jobs and the devices are all looked up when
 * execute runs, not at construction.
 */
package com.pritenix.ovr.command.model;

import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.mqtt.vertx.service.MqttGateway;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class ResetAlarmCommand extends Command {
	TreeNodeKey treeNodeKey;
	MqttGateway mqttGateway;
	TreeService treeService;

	public ResetAlarmCommand(TreeNodeKey treeNodeKey, MqttGateway mqttGateway, TreeService treeService) {
		this.treeNodeKey = treeNodeKey;
		this.treeService = treeService;
		this.mqttGateway = mqttGateway;
	}

	@Override
	public void execute() {
		List<Long> jobsIdForAlarmReset = getJobsIdForAlarmReset(treeNodeKey);
		// With no jobs below the node nothing is published, even if online devices exist.
		if (!jobsIdForAlarmReset.isEmpty()) {
			String payload = getPayload(jobsIdForAlarmReset);
			// The same payload goes to every online device, and offline devices are skipped.
			treeService.getNode(treeNodeKey).getConfigurationInfo().stream()
					.filter(configurationInfo -> configurationInfo.getDeviceInfo().isOnlineDevice())
					.forEach(configuration ->
							mqttGateway.publish(configuration.getDeviceInfo().getOrderTopic(),payload)
					);
		}
	}

	private List<Long> getJobsIdForAlarmReset(TreeNodeKey treeNodeKey) {
		List<TreeNode> jobList = treeService.descendantsOf(treeNodeKey, NodeType.JOB);
		// Assumes every job node key holds a node id; Optional.get() throws if it is empty.
		return jobList.stream().map(node -> node.getId().getNodeId().get()).collect(Collectors.toList());
	}

	private String getPayload(final List<Long> jobIds) {
		return Arrays.asList(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
						"<order xmlns=\"http://www.pritenix.com/cm\" version=\"1.1\" " +
						"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
						"xsi:schemaLocation=\"http://www.pritenix.com/cm ../../../Online/order.xsd\">",
				tagTimeStamp(),
				tagCommand(jobIds),
				"</order>"
		).stream().collect(Collectors.joining("\n"));
	}

	private String tagCommand(final List<Long> jobIds) {
		// Each job tag sits on its own line between the alarm_reset tags.
		return "<alarm_reset>\n" +
				tagsForJobs(jobIds) + "\n" +
				"</alarm_reset>";
	}

	private String tagsForJobs(final List<Long> jobIds) {
		if (jobIds != null && !jobIds.isEmpty()) {
			// Ids 7 and 9 become <job id="7"/> and <job id="9"/> on separate lines.
			return jobIds.stream().map(j -> "<job id=\"" + j + "\"/>").collect(Collectors.joining("\n"));
		} else {
			return "\n";
		}
	}
}
