/*
 * Immutable pair of a task id and a result id; with no generated builder, instances come only from
 * the static factory.
 */
package com.pritenix.ovr.configuration.model;

import org.immutables.value.Value;

@Value.Style(jdkOnly = true)
@Value.Immutable(builder = false)
public abstract class MqttPubTask {

  public static MqttPubTask of(Long taskId, Long resultId) {
    return ImmutableMqttPubTask.of(taskId, resultId);
  }

  @Value.Parameter
  public abstract Long getTaskId();

  @Value.Parameter
  public abstract Long getResultId();

}
