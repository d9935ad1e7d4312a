/*
 * Runs one device command per POST. The path gives the command type and the node key, the factory
 * builds the matching command, and the command is executed within the request.
 */
package com.pritenix.ovr.web.controllers;

import com.pritenix.ovr.command.model.DeviceCommandType;
import com.pritenix.ovr.command.service.CommandFactory;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Sends a device command for the devices of a tree node.
 */
@RestController
public class CommandController {

  private final CommandFactory commandFactory;

  @Autowired
  public CommandController(CommandFactory commandFactory) {
    this.commandFactory = commandFactory;
  }

  @PostMapping("/api/commands/{type}/{key}")
  public void executeCommand(@PathVariable DeviceCommandType type, @PathVariable TreeNodeKey key) {
    // The request answers only after execute() returns; an exception from creation or execution
    // propagates out of the handler.
    commandFactory.createCommand(type, key).execute();
  }
}
