/*
 * Stores MQTT subscriptions as a trie of SubscriptionNode levels below a root with no level, and
 * answers which client ids should receive a published topic. Subscribing walks the levels and
 * creates missing nodes; lookup advances a set of matching nodes level by level and unions their
 * clients.
 */
package com.pritenix.ovr.mqtt.internal.broker.subscriptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SubscriptionTree
{
	private final SubscriptionNode root = SubscriptionNode.of(null, null);

	public void subscribe(String clientId, String topic)
	{
		List<String> levels = parse(topic);
		if (levels.isEmpty())
			return;
		SubscriptionNode node = root;
		for (String level : levels)
		{
			node = node.getOrCreateChild(level);
		}
		node.subscribeClient(clientId);
	}

	public void unsubscribe(String clientId, String topic)
	{
		List<String> levels = parse(topic);
		SubscriptionNode node = root;
		for (String level : levels)
		{
			node = node.getOrCreateChild(level);
		}
		node.unsubscribeClient(clientId);
	}

	public void removeClient(String clientId)
	{
		root.removeClient(clientId);
	}

	public Set<String> findClients(String topic)
	{
		List<String> levels = parse(topic);
		Stream<SubscriptionNode> nodes = Stream.of(root);
		for (String level : levels)
			nodes = findMatchingChildren(nodes, level);
		return nodes.map(SubscriptionNode::getClients).flatMap(Collection::stream).collect(Collectors.toSet());
	}

	private Stream<SubscriptionNode> findMatchingChildren(Stream<SubscriptionNode> nodes, String level)
	{
		return nodes.map((n) -> n.filterMatchingChildren(level)).flatMap(Collection::stream);
	}

	private List<String> parse(String topic)
	{
		List<String> result = new ArrayList<>();
		StringBuilder currentLevel = new StringBuilder();
		// Unlike String.split, this keeps empty levels and always yields at least one: a/ gives a
		// and an empty level, and an empty topic gives one empty level.
		for (char c : topic.toCharArray())
		{
			if (c == '/')
			{
				result.add(currentLevel.toString());
				currentLevel = new StringBuilder();
			}
			else
			{
				currentLevel.append(c);
			}
		}
		result.add(currentLevel.toString());
		return result;
	}
}
