/*
 * Checks the tree service against a repository that keeps the tree in memory. One test has a
 * background reader query the assets and jobs over and over while the main thread keeps adding the
 * same online configuration. Every read must see the whole tree and never a partly built one. The
 * other test checks that the descendants of one node type can be looked up under a database key.
 */
package com.pritenix.ovr.tree.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.configuration.service.online.OnlineConfigurationParserImpl;
import com.pritenix.ovr.tree.model.Tree;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.repository.TreeRepository;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class TreeServiceImplTest {

    /**
     * Keeps the saved tree in memory.
     */
    private final TreeRepository store = new TreeRepository() {
        // The field is volatile so that a tree saved on one thread is visible to a reader on
        // another.
        private volatile Tree saved = Tree.builder().build();

        @Override
        public Tree readTree() {
            return saved;
        }

        @Override
        public void saveTree(Tree tree) {
            saved = tree;
        }
    };

    private final TreeServiceImpl tree = new TreeServiceImpl(store);

    @Test
    void readsDuringAnUpdateSeeTheWholeTree() throws Exception {
        ParserResult configuration = onlineConfiguration();
        tree.addConfiguration(configuration);

        AtomicBoolean updating = new AtomicBoolean(true);
        // A failed assertion ends the reader future exceptionally. The update loop then stops
        // early on isDone, and get rethrows the failure.
        CompletableFuture<Void> reads = CompletableFuture.runAsync(() -> {
            while (updating.get()) {
                // The count of 2 is what the online configuration yields, so a smaller count would
                // mean a read saw an incomplete tree.
                assertThat(tree.getAssetsAndJobs()).hasSize(2);
            }
        });
        for (int i = 0; i < 200 && !reads.isDone(); i++) {
            tree.addConfiguration(configuration);
        }
        // Clearing the flag lets the reader loop end once the updates are done.
        updating.set(false);
        reads.get();
    }

    @Test
    void descendantKeysOfOneType() throws Exception {
        tree.addConfiguration(onlineConfiguration());

        // Only the JOB descendants of database 1 are expected here, which are jobs 1001 and 1002.
        // Asset nodes are excluded.
        assertThat(tree.descendantsTreeNodeKeysOf(TreeNodeKey.databaseKey(1), NodeType.JOB))
                .containsExactlyInAnyOrder(TreeNodeKey.nodeKey(1, 1001), TreeNodeKey.nodeKey(1, 1002));
    }

    private ParserResult onlineConfiguration() throws Exception {
        // The online configuration is read from the test resources and parsed without a running
        // server.
        String xml = new String(getClass().getResourceAsStream("/online_config.xml").readAllBytes(), StandardCharsets.UTF_8);
        return new OnlineConfigurationParserImpl().parseTree(xml);
    }
}
