/*
 * Immutable parser output: the parsed node list plus user-defined units keyed by task result,
 * created only through the of factories because no builder is generated.
 */
package com.pritenix.ovr.configuration.model;

import com.pritenix.ovr.task.model.QuantityUnitAndPrecision;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.immutables.value.Value;

@Value.Style(jdkOnly = true)
@Value.Immutable(builder = false)
public interface ParserResult {

  /**
   * For input without user-defined units; passes an empty map.
   */
  public static ParserResult of(List<Node> nodes) {
    return ImmutableParserResult.of(nodes, Collections.emptyMap());
  }

  public static ParserResult of(List<Node> nodes, Map<TaskResultKey, QuantityUnitAndPrecision> userDefinedUnits) {
    return ImmutableParserResult.of(nodes, userDefinedUnits);
  }
  @Value.Parameter
  public abstract List<Node> getNodes();

  @Value.Parameter
  public abstract Map<TaskResultKey, QuantityUnitAndPrecision> getUserDefinedUnits();
}
