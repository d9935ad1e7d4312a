/*
 * Pulls tree node keys out of an MQTT topic: each slash-separated level matching the tree key
 * pattern is parsed directly, a level shaped like 4_2:1 adds the job id of that task result, and
 * other levels are skipped, so trees/3/7 yields keys 3 and 7.
 */
package com.pritenix.ovr.mqtt.internal.broker.security;

import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class KeyExtractor
{
	private static final Pattern TREE_NODE_KEY_PATTERN = Pattern.compile("^-?[0-9]+(_-?[0-9]+)?$");
	private static final Pattern TASK_RESULT_KEY_PATTERN = Pattern.compile("^-?[0-9]+_-?[0-9]+:[0-9]+$");

	public List<TreeNodeKey> keys(String topic)
	{
		String[] tokens = topic.split("/");
		List<TreeNodeKey> result = new ArrayList<>();
		for (String token : tokens)
		{
			if (TREE_NODE_KEY_PATTERN.matcher(token).matches())
				result.add(TreeNodeKey.parse(token));
			else if (TASK_RESULT_KEY_PATTERN.matcher(token).matches())
				result.add(TaskResultKey.parse(token).getJobId());
		}
		return result;
	}

}
