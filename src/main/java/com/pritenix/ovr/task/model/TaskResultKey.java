/*
 * Identifies a task result as a job tree-node key plus a numeric result id. It is written to and
 * read from JSON as the job key text, a colon and the result id, through asString and parse, and
 * sorts by job and then by result.
 */
package com.pritenix.ovr.task.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import org.immutables.value.Value;

@Value.Immutable(builder = false)
@Value.Style(jdkOnly = true)
public abstract class TaskResultKey implements Comparable<TaskResultKey>, Serializable {

    public static TaskResultKey jobIdKey(TreeNodeKey jobId) {
        return of(jobId, Optional.empty());
    }

    /**
     * Without a result id, falls back to the job key's node id and then to 0; for example, an
     * empty result with a node id of 4 gives result id 4.
     */
    public static TaskResultKey of(TreeNodeKey jobId, Optional<Long> resultId) {
        long resId = resultId.orElse(jobId.getNodeId().orElse(0L));
        return ImmutableTaskResultKey.of(jobId, resId);
    }

    /**
     * Accepts "job" or "job:result"; String.split drops trailing empties, so "J:" parses like "J",
     * while three or more parts throw and a non-numeric result lets Long.parseLong throw
     * NumberFormatException.
     */
    @JsonCreator
    public static TaskResultKey parse(String value)  {

        Objects.requireNonNull(value, "Can not parse TaskResultKey from null");

        if (value.isEmpty()) {
            throw new IllegalArgumentException("Can not parse TaskResultKey from empty string");
        }

        String[] splitted = value.split(":");
        if (! (splitted.length == 1 || splitted.length == 2)) {
            throw new IllegalArgumentException("Can not parse string " + value + " to TaskResultKey");
        }

        TreeNodeKey jobId = TreeNodeKey.parse(splitted[0]);
        Optional<Long> resultId = Optional.empty();
        if (splitted.length == 2) {
            resultId = Optional.of(Long.parseLong(splitted[1]));
        }

        return of(jobId, resultId);
    }

    public static TaskResultKey resultIdKey(TreeNodeKey jobId, long resultId) {
        return ImmutableTaskResultKey.of(jobId, Optional.of(resultId));
    }

    @Value.Parameter
    public abstract TreeNodeKey getJobId();

    @Value.Parameter
    public abstract long getResultId();

    /**
     * The inverse of parse, and it always prints both parts, even when the result id came from a
     * fallback.
     */
    @JsonValue
    public String asString() {
        return getJobId().asString() + ":" + getResultId();
    }

    public String toString() {
        return asString();
    }

    /**
     * Orders by job key first and compares result ids only within the same job.
     */
    @Override
    public int compareTo(TaskResultKey o) {
        return Comparator.comparing(TaskResultKey::getJobId).thenComparing(TaskResultKey::getResultId).compare(this, o);
    }
}
