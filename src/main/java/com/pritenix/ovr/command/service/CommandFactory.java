/*
 * Turns a command type plus either a tree node or a single device into a command that is ready to
 * execute.
 */
package com.pritenix.ovr.command.service;

import com.pritenix.ovr.command.model.Command;
import com.pritenix.ovr.command.model.DeviceCommandType;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.tree.model.TreeNodeKey;

public interface CommandFactory {
	Command createCommand(DeviceCommandType type, TreeNodeKey nodeKey);


	Command createCommand(DeviceCommandType type, DeviceKey deviceKey);
}
