/*
 * Publishes per-asset status counts as retained MQTT messages, so a new subscriber gets the last
 * value at once. Counts come from StatisticService for assets configured as online devices and
 * from the last measurements otherwise; the topic is built from the asset's place in the tree.
 */
package com.pritenix.ovr.mqtt.internal.service;

import com.pritenix.ovr.measurement.service.MeasurementService;
import com.pritenix.ovr.statistics.model.StatusCounts;
import com.pritenix.ovr.statistics.service.StatisticService;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;

import java.util.Collection;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class StatisticMqttService
{
	private final TreeService treeService;
	private final StatisticService statisticService;
	private final InternalMqttMessageService internalMqttMessageService;

	public StatisticMqttService(TreeService treeService, StatisticService statisticService, InternalMqttMessageService internalMqttMessageService)
	{
		this.treeService = treeService;
		this.statisticService = statisticService;
		this.internalMqttMessageService = internalMqttMessageService;
	}

	public void sendStatusCountsForAsset(TreeNodeKey assetId, MeasurementService measurementService)
	{
		String topic = statusTopic(assetId);
		// An asset counts as online when any configuration info's device info says so; a missing
		// node or a null info list yields false.
		boolean isOnlineDevice = Optional.ofNullable(treeService.getNode(assetId))
				.stream()
				.map(TreeNode::getConfigurationInfo)
				.map(Optional::ofNullable)
				.flatMap(Optional::stream)
				.flatMap(Collection::stream)
				.anyMatch(configurationInfo -> configurationInfo.getDeviceInfo().isOnlineDevice());

		StatusCounts statusCounts = isOnlineDevice?statisticService.getStatusCounts(assetId):measurementService.getLastMeasurementStatusCountsOfAsset(assetId);
		internalMqttMessageService.sendMessage(true, statusCounts, topic);
	}
	public void sendStatusCountsForAllAssets(MeasurementService measurementService){
		treeService.getAllAssets()
		.stream()
		.map(TreeNode::getId)
		.forEach(assetId -> sendStatusCountsForAsset( assetId,measurementService ));
	}

	private String statusTopic(TreeNodeKey id)
	{
		TreeNode node = treeService.getNode(id);
		Optional<TreeNodeKey> parentId = node.getParentId();
		if (parentId.isPresent())
		{
			// Example: asset 7 under parent 3 gives trees/3/7/statuscounts, and an asset without a
			// parent gives trees/root/7/statuscounts.
			return "trees/" + parentId.get() + "/" + node.getId() + "/statuscounts";
		}
			return "trees/root/" + id + "/statuscounts";
	}
}
