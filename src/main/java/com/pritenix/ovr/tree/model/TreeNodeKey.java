/*
 * Identifies a tree node by a database id and an optional node id, where a missing node id means
 * the database root. Parse reads back the text that asString writes. Keys sort by database and
 * then by node.
 */
package com.pritenix.ovr.tree.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;
import java.util.Optional;

import org.immutables.value.Value;

/**
 * Key of a tree node in the text form "db" (database root) or "db_node"; it is also the JSON form
 * through asString and parse.
 */
@Value.Immutable(builder = false)
@Value.Style(jdkOnly = true)
public abstract class TreeNodeKey implements Comparable<TreeNodeKey>, Serializable {

    private static final String SEPARATOR = "_";

    public static TreeNodeKey databaseKey(long dbId) {
        return ImmutableTreeNodeKey.of(dbId, Optional.empty());
    }

    public static TreeNodeKey nodeKey(long dbId, long nodeId) {
        return ImmutableTreeNodeKey.of(dbId, Optional.of(nodeId));
    }

    @Value.Parameter
    public abstract long getDatabaseId();

    @Value.Parameter
    public abstract Optional<Long> getNodeId();

    @JsonCreator
    public static TreeNodeKey parse(String value) {
        // Null is rejected with a clear message instead of failing later inside split.
        Objects.requireNonNull(value, "Can not parse TreeNodeKey from null");
        if (value.isEmpty()) {
            throw new IllegalArgumentException("Can not parse TreeNodeKey from empty string");
        }
        // The limit of -1 keeps empty parts, so 5_ splits into two parts and fails on the empty
        // node id instead of being read as root 5.
        String[] splitted = value.split(SEPARATOR, -1);
        // Example: 12 gives the root of database 12, and 12_40 gives node 40 in database 12. Three
        // or more parts, such as 1_2_3, are rejected below.
        if (splitted.length == 1) {
            return databaseKey(Long.parseLong(splitted[0]));
        }
        if (splitted.length == 2) {
            return nodeKey(Long.parseLong(splitted[0]), Long.parseLong(splitted[1]));
        }
        throw new IllegalArgumentException("Can not parse string " + value + " to TreeNodeKey");
    }

    @JsonValue
    public String asString() {
        return getNodeId().map(nodeId -> getDatabaseId() + SEPARATOR + nodeId).orElse(String.valueOf(getDatabaseId()));
    }

    @Override
    public String toString() {
        return asString();
    }

    @Override
    public int compareTo(TreeNodeKey o) {
        // A root has no node id, which maps to null, and nulls sort first, so a root comes before
        // every node of its database. Example: 3 sorts before 3_1, which sorts before 3_7, which
        // sorts before 4.
        return Comparator.comparingLong(TreeNodeKey::getDatabaseId)
                .thenComparing(key -> key.getNodeId().orElse(null), Comparator.nullsFirst(Comparator.<Long>naturalOrder()))
                .compare(this, o);
    }
}
