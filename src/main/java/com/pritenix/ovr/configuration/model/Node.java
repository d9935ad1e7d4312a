/*
 * Immutable tree node holding its id, optional parent, name, type, configuration info and measure
 * setups, created through the nested Builder.
 */
package com.pritenix.ovr.configuration.model;

import java.util.List;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable
@Value.Style(jdkOnly = true)
public interface Node {

  public abstract long getId();

  /**
   * Empty when the node has no parent.
   */
  public abstract Optional<Long> getParentId();

  public abstract String getName();

  public abstract NodeType getType();

  public abstract ConfigurationInfo getConfigurationInfo();

  public abstract List<MeasureSetup> getSetup();

  public static Builder builder() {
    return new Builder();
  }

  public static class Builder extends ImmutableNode.Builder {
  }

}
