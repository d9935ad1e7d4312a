/*
 * Maps each topic usage to its XML usage attribute and back, using a lookup table filled once when
 * the enum class initializes.
 */
package com.pritenix.ovr.configuration.model;

import java.util.HashMap;
import java.util.Map;

public enum TopicUsageType {
	DATA("p_data"), CONFIG("p_config"), ORDER("s_order");

	private final String xmlTopicUsageArg;

	static final private Map<String, TopicUsageType> xmlUsageArgToTopicDefinitionMap;

	static {
		xmlUsageArgToTopicDefinitionMap = new HashMap<>();
		// The static block runs after the constants are created, so values() returns all three.
		for (TopicUsageType topicDefinition : TopicUsageType.values()) {
			xmlUsageArgToTopicDefinitionMap.put(topicDefinition.xmlTopicUsageArg, topicDefinition);
		}
	}

	private TopicUsageType(String usageArg) {
		this.xmlTopicUsageArg = usageArg;
	}

	public String getXmlUsageAttr() {
		return xmlTopicUsageArg;
	}
	public static TopicUsageType getTopicByUsageArg(String usageArg) {
		// Returns null for an unknown attribute value; matching is exact and case-sensitive.
		return xmlUsageArgToTopicDefinitionMap.get(usageArg);
	}
}
