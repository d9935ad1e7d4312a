/*
 * One level of a subscription trie: each node holds a topic level, the client ids subscribed
 * exactly there and its child levels, with a link to its parent so that empty nodes can detach
 * themselves. Matching treats + as any single level and # as this level and everything below it.
 * Clients and children live in concurrent collections, and two nodes are equal when their full
 * level paths from the root are equal.
 */
package com.pritenix.ovr.mqtt.internal.broker.subscriptions;

import io.vertx.core.impl.ConcurrentHashSet;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

class SubscriptionNode
{
	private static final String SINGEL_LEVEL_WILDCARD = "+";
	private static final String MULTI_LEVEL_WILDCARD = "#";
	private final SubscriptionNode parent;
	private final String level;

	public static final SubscriptionNode of(SubscriptionNode parent, String level)
	{
		return new SubscriptionNode(parent, level);
	}

	private final Set<String> clients = new ConcurrentHashSet<>();
	private final List<SubscriptionNode> children = new CopyOnWriteArrayList<>();



	private SubscriptionNode(SubscriptionNode parent, String level)
	{
		this.parent = parent;
		this.level = level;
	}

	public SubscriptionNode getOrCreateChild(String level)
	{
		Optional<SubscriptionNode> result = this.children
				.stream()
				.filter((n) -> n.level.equals(level))
				.findAny();
		if (result.isPresent())
			return result.get();
		else
		{
			SubscriptionNode newNode = SubscriptionNode.of(this, level);
			this.children.add(newNode);
			return newNode;
		}
	}

	public void subscribeClient(String clientId)
	{
		clients.add(clientId);
	}

	public Set<String> getClients()
	{
		return clients;
	}

	public List<SubscriptionNode> filterMatchingChildren(String level)
	{
		// A # node returns itself for every further level, so it keeps matching however deep the
		// published topic goes.
		if (MULTI_LEVEL_WILDCARD.equals(this.level))
			return Collections.singletonList(this);
		return children.stream().filter((c) -> c.matches(level)).collect(Collectors.toList());
	}

	private boolean matches(String level)
	{
		if (this.level.equals(SINGEL_LEVEL_WILDCARD) || this.level.equals(MULTI_LEVEL_WILDCARD))
			return true;
		return this.level.equals(level);
	}

	public void unsubscribeClient(String clientId)
	{
		clients.remove(clientId);
		// Only this node detaches, and only when it has no clients and no children; the root has
		// no parent and is never removed.
		if (clients.isEmpty() && children.isEmpty() && parent != null)
			parent.children.remove(this);
	}

	public void removeClient(String clientId)
	{
		clients.remove(clientId);
		// Children are visited first, and the copy-on-write list iterates over a snapshot, so a
		// child may remove itself mid-loop and this node then sees the emptied list.
		children.forEach((c) -> c.removeClient(clientId));
		if (clients.isEmpty() && children.isEmpty() && parent != null)
			parent.children.remove(this);
	}

	@Override
	public String toString()
	{
		return Optional.ofNullable(parent).map((p) -> p.toString() + "/").orElse("") + level;
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(parent, level);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (obj != null && obj.getClass() == SubscriptionNode.class)
		{
			SubscriptionNode other = (SubscriptionNode) obj;
			return Objects.equals(parent, other.parent) && Objects.equals(level, other.level);
		}
		return false;
	}

}
