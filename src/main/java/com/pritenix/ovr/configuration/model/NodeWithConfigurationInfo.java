/*
 * Derives node-level facts from a sorted set of configuration entries: whether any entry comes
 * from an online device, and the latest compilation time, which is then compared with another
 * node's.
 */
package com.pritenix.ovr.configuration.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.SortedSet;

public interface NodeWithConfigurationInfo {
  SortedSet<ConfigurationInfo> getConfigurationInfo();
	
  @JsonIgnore
  default boolean isNodeFromOnlineDevice() {
    return getConfigurationInfo().stream().anyMatch(conf -> conf.getDeviceInfo().isOnlineDevice());
  }

  @JsonIgnore
  default Optional<LocalDateTime> getMostRecentCompilationDateFromNode() {
    // An empty set gives an empty Optional.
    return getConfigurationInfo().stream()
        .map(config -> config.getOmtInfo().getCompilationTime()).max((one, two) -> (one.isBefore(two)) ? (-1) : (+1));
  }

  @JsonIgnore
  public default boolean compilationTimeIsNewerThat(NodeWithConfigurationInfo existingNode) {
    Optional<LocalDateTime> receivedNodeTime = getMostRecentCompilationDateFromNode();
    Optional<LocalDateTime> existingNodeTime = existingNode.getMostRecentCompilationDateFromNode();
    // Equal times return true; a node with no configuration entries makes get() throw
    // NoSuchElementException.
    return !receivedNodeTime.get().isBefore(existingNodeTime.get());
  }
}
