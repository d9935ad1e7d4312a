package com.pritenix.ovr.task.model;

import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.Objects;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

/**
 * {@code TaskResultKey} タスク結果キー情報
 */
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
@SuppressWarnings({"QualifierName"})
public final class ImmutableTaskResultKey extends TaskResultKey {
  // Key made of a tree node id and a numeric result id; both take part in equals and hashCode.
  private final TreeNodeKey jobId;
  private final long resultId;

  private ImmutableTaskResultKey(TreeNodeKey jobId, long resultId) {
    this.jobId = Objects.requireNonNull(jobId, "jobId");
    this.resultId = resultId;
  }

  // Used by the with-methods, whose values are already checked, so no null check is done here.
  private ImmutableTaskResultKey(ImmutableTaskResultKey original, TreeNodeKey jobId, long resultId) {
    this.jobId = jobId;
    this.resultId = resultId;
  }

  /**
   * ID (Tree)
   * @return ID (Tree)
   */
  @Override
  public TreeNodeKey getJobId() {
    return jobId;
  }

  /**
   * ID (Results)
   * @return ID (Results)
   */
  @Override
  public long getResultId() {
    return resultId;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TaskResultKey#getJobId() jobId} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for jobId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTaskResultKey withJobId(TreeNodeKey value) {
    // Compares by reference only, so an equal but distinct key still produces a new copy.
    if (this.jobId == value) return this;
    TreeNodeKey newValue = Objects.requireNonNull(value, "jobId");
    return new ImmutableTaskResultKey(this, newValue, this.resultId);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link TaskResultKey#getResultId() resultId} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for resultId
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableTaskResultKey withResultId(long value) {
    // A primitive comparison, so the same resultId returns this.
    if (this.resultId == value) return this;
    return new ImmutableTaskResultKey(this, this.jobId, value);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableTaskResultKey} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableTaskResultKey
        && equalTo((ImmutableTaskResultKey) another);
  }

  private boolean equalTo(ImmutableTaskResultKey another) {
    return jobId.equals(another.jobId)
        && resultId == another.resultId;
  }

  /**
   * Computes a hash code from attributes: {@code jobId}, {@code resultId}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + jobId.hashCode();
    // Long.hashCode folds the upper and lower 32 bits together so that both halves affect the
    // hash.
    h += (h << 5) + Long.hashCode(resultId);
    return h;
  }

  /**
   * Creates a new immutable {@link TaskResultKey TaskResultKey} instance using only the required attributes.
   * @param jobId ID (Tree)
   * @param resultId ID (Results)
   * @return An immutable TaskResultKey instance
   */
  public static ImmutableTaskResultKey of(TreeNodeKey jobId, long resultId) {
    return new ImmutableTaskResultKey(jobId, resultId);
  }

  /**
   * Creates an immutable copy of a {@link TaskResultKey} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable TaskResultKey instance
   */
  public static ImmutableTaskResultKey copyOf(TaskResultKey instance) {
    if (instance instanceof ImmutableTaskResultKey) {
      return (ImmutableTaskResultKey) instance;
    }
    // A null jobId from the source instance makes of throw a NullPointerException with the message
    // "jobId".
    return of(instance.getJobId(), instance.getResultId());
  }
}
