/*
 * Checks that concurrent adds lose no anchor. 100 anchors with distinct measurement location ids
 * go through a two-thread pool into a JSON repository in a temporary folder. The repository must
 * hold all of them afterwards.
 */
package com.pritenix.ovr.anchor.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.pritenix.ovr.anchor.model.Anchor;
import com.pritenix.ovr.anchor.model.Point;
import com.pritenix.ovr.anchor.repository.JsonAnchorRepository;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

class AnchorServiceImplTest {

    @Test
    void anchorsSetByTwoUsersAtOnceAreAllKept(@TempDir Path dbPath) throws Exception {
        JsonAnchorRepository repository = new JsonAnchorRepository(dbPath, Jackson2ObjectMapperBuilder.json().build());
        // Sets up the repository's storage before the service first uses it.
        repository.initIfNotExists();
        AnchorServiceImpl anchors = new AnchorServiceImpl(repository);
        Point point = Point.builder().x(1).y(2).build();

        ExecutorService users = Executors.newFixedThreadPool(2);
        List<Future<?>> puts = new ArrayList<>();
        for (long pointId = 1; pointId <= 100; pointId++) {
            Anchor anchor = Anchor.builder().measurementLocationId(TreeNodeKey.nodeKey(1, pointId))
                    .positionTarget(point).positionCard(point).build();
            // Each anchor has its own location key (1, pointId), so a lost concurrent write shows
            // as fewer than 100 stored anchors.
            puts.add(users.submit(() -> anchors.add(anchor)));
        }
        for (Future<?> put : puts) {
            // Waits for every add before the checks. A failed add is rethrown here as
            // ExecutionException and fails the test.
            put.get();
        }
        users.shutdown();

        // Counted through the repository rather than the service, so the check sees what the
        // repository loads back.
        assertThat(repository.loadAnchors().getAnchors()).hasSize(100);
        assertThat(anchors.get(TreeNodeKey.nodeKey(1, 50))).isNotNull();
    }
}
