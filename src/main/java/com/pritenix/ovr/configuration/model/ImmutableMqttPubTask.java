package com.pritenix.ovr.configuration.model;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * Immutable implementation of {@link MqttPubTask}.
 *
 * @see MqttPubTask
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableMqttPubTask extends MqttPubTask {
  private final Long taskId;
  private final Long resultId;

  /**
   * The public path rejects null for both ids, so every instance built through of() or copyOf()
   * holds non-null values.
   */
  private ImmutableMqttPubTask(Long taskId, Long resultId) {
    this.taskId = Objects.requireNonNull(taskId, "taskId");
    this.resultId = Objects.requireNonNull(resultId, "resultId");
  }

  /**
   * This constructor skips the null checks because the with-methods have already validated the new
   * value and reuse the other field from an existing instance.
   */
  private ImmutableMqttPubTask(ImmutableMqttPubTask original, Long taskId, Long resultId) {
    this.taskId = taskId;
    this.resultId = resultId;
  }

  @Override
  public Long getTaskId() {
    return taskId;
  }

  @Override
  public Long getResultId() {
    return resultId;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MqttPubTask#getTaskId() taskId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for taskId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMqttPubTask withTaskId(Long value) {
    // taskId is never null here, so equals(null) is false and a null argument reaches
    // requireNonNull and throws.
    if (this.taskId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "taskId");
    return new ImmutableMqttPubTask(this, newValue, this.resultId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link MqttPubTask#getResultId() resultId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resultId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableMqttPubTask withResultId(Long value) {
    // A null argument fails the equality check and then throws in requireNonNull.
    if (this.resultId.equals(value)) return this;
    Long newValue = Objects.requireNonNull(value, "resultId");
    return new ImmutableMqttPubTask(this, this.taskId, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableMqttPubTask} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableMqttPubTask
        && equalTo((ImmutableMqttPubTask) another);
  }

  private boolean equalTo(ImmutableMqttPubTask another) {
    // Both fields are non-null, so equals can be called on them directly.
    return taskId.equals(another.taskId)
        && resultId.equals(another.resultId);
  }

  /**
   * Computes a hash code from attributes: {@code taskId}, {@code resultId}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    // Same h*33 + value scheme: after the first step, h = 5381*33 + taskId.hashCode().
    int h = 5381;
    h += (h << 5) + taskId.hashCode();
    h += (h << 5) + resultId.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code MqttPubTask} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return "MqttPubTask{"
        + "taskId=" + taskId
        + ", resultId=" + resultId
        + "}";
  }

  /**
   * Construct a new immutable {@code MqttPubTask} instance.
   * @param taskId The value for the {@code taskId} attribute
   * @param resultId The value for the {@code resultId} attribute
   * @return An immutable MqttPubTask instance
   */
  public static ImmutableMqttPubTask of(Long taskId, Long resultId) {
    return new ImmutableMqttPubTask(taskId, resultId);
  }

  /**
   * Construct a new immutable {@code MqttPubTask} instance.
   * @param instance The instance to copy
   * @return A copied immutable MqttPubTask instance
   */
  public static ImmutableMqttPubTask copyOf(MqttPubTask instance) {
    // An existing immutable instance is returned as-is. Any other instance goes through of(), so
    // null ids are rejected.
    if (instance instanceof ImmutableMqttPubTask) {
      return (ImmutableMqttPubTask) instance;
    }
    return ImmutableMqttPubTask.of(instance.getTaskId(), instance.getResultId());
  }
}
