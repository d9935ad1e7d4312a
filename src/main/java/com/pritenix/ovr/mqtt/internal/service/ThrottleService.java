/*
 * Runs one push round: it publishes each current asset measurement set to measurement/<asset id>,
 * then each status that StatusService computes from that same list to a topic under trees.
 * Messages are not retained, so only clients subscribed at that moment see them.
 */
package com.pritenix.ovr.mqtt.internal.service;

import com.pritenix.ovr.measurement.model.AssetMeasurements;
import com.pritenix.ovr.measurement.service.MeasurementService;
import com.pritenix.ovr.status.model.StatusModel;
import com.pritenix.ovr.status.service.StatusService;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.NodeNotFoundException;
import com.pritenix.ovr.tree.service.TreeService;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ThrottleService
{
	private static final Logger LOGGER = LoggerFactory.getLogger(ThrottleService.class);

	private final TreeService treeService;
	private final StatusService statusService;
	private final MeasurementService measurementService;
	private final InternalMqttMessageService mqttMessageService;

	@Autowired
	public ThrottleService(TreeService treeService, StatusService statusService, MeasurementService measurementService, InternalMqttMessageService mqttMessageService)
	{
		this.treeService = treeService;
		this.statusService = statusService;
		this.measurementService = measurementService;
		this.mqttMessageService = mqttMessageService;
	}

	public void throttle()
	{
		List<AssetMeasurements> assetMeasurements = measurementService.getAssetMeasurements();
		LOGGER.debug("{}", assetMeasurements);
		for (AssetMeasurements assetMeasurement : assetMeasurements)
			mqttMessageService.sendMessage(false, assetMeasurement, "measurement/%s", assetMeasurement.getAssetId());
		// Statuses are computed from the list just published, so the measurement and status
		// messages of one round describe the same data.
		List<StatusModel> statusOfAllNodes = statusService.getStatusOfAllNodes(assetMeasurements);
		LOGGER.debug("{}", statusOfAllNodes);
		for (StatusModel status : statusOfAllNodes)
		{
			try
			{
				mqttMessageService.sendMessage(false, status, statusTopic(status.getId()));
			}
			catch (NodeNotFoundException ex)
			{
				// A NodeNotFoundException skips only that status; the other statuses are still
				// published.
				LOGGER.error("statusTopic: NodeNotFoundException {}", ex.getMessage());
			}
		}
	}

	private String statusTopic(TreeNodeKey id)
	{
		TreeNode node = treeService.getNode(id);
		Optional<TreeNodeKey> parentId = node.getParentId();
		if (parentId.isPresent())
		{
			return "trees/" + parentId.get() + "/" + node.getId();
		}
			// Example: node 7 under parent 3 gives trees/3/7, and a node without a parent gives
			// trees/roots/7.
			return "trees/roots/" + id ;

	}
}
