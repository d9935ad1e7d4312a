/*
 * Checks which tree node keys the extractor takes from internal topics: one key per key token, and
 * none for a topic without key tokens.
 */
package com.pritenix.ovr.mqtt.internal.broker.security;

import static org.assertj.core.api.Assertions.assertThat;

import com.pritenix.ovr.tree.model.TreeNodeKey;

import org.junit.jupiter.api.Test;

class KeyExtractorTest {

    private final KeyExtractor extractor = new KeyExtractor();

    @Test
    void returnsTreeNodeKeysOfTopicTokensAndJobKeyOfTaskResultToken() {
        // The token "1" becomes database key 1 and the token "1_10" becomes node 10 of database 1.
        // The keys keep the order of the topic.
        assertThat(extractor.keys("trees/1/1_10"))
                .containsExactly(TreeNodeKey.databaseKey(1), TreeNodeKey.nodeKey(1, 10));
        assertThat(extractor.keys("measurement/1_10")).containsExactly(TreeNodeKey.nodeKey(1, 10));
        // For a task result token, only the job part is kept. For example, 1_1001:2 becomes node
        // 1_1001.
        assertThat(extractor.keys("history/1_1001:2")).containsExactly(TreeNodeKey.nodeKey(1, 1001));
    }

    @Test
    void returnsNoKeyForTopicWithoutKeys() {
        assertThat(extractor.keys("assetview/status")).isEmpty();
    }
}
