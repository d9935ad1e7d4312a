/*
 * Serves a fixed two-database tree held in one field. The constructor builds it once with the
 * static TreeBuilder factories, readTree hands out that field, and saveTree replaces it, so a
 * saved tree is what later reads return until the application stops. Ids are set by hand and
 * repeat across the two databases: 10 is an asset and a database, 11 a machine and a project, 12 a
 * point and a location. So an id alone does not identify a node in this tree.
 */
package com.pritenix.ovr.tree.repository;

import com.pritenix.ovr.tree.model.Tree;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

import static com.pritenix.ovr.tree.repository.mock.MockConfigurationInfos.CONFIG_VIBGUARD;
import static com.pritenix.ovr.tree.repository.mock.MockConfigurationInfos.CONFIG_VIBSCANNER;
import static com.pritenix.ovr.tree.repository.mock.builder.TreeBuilder.asset;
import static com.pritenix.ovr.tree.repository.mock.builder.TreeBuilder.database;
import static com.pritenix.ovr.tree.repository.mock.builder.TreeBuilder.job;
import static com.pritenix.ovr.tree.repository.mock.builder.TreeBuilder.location;
import static com.pritenix.ovr.tree.repository.mock.builder.TreeBuilder.machine;
import static com.pritenix.ovr.tree.repository.mock.builder.TreeBuilder.point;
import static com.pritenix.ovr.tree.repository.mock.builder.TreeBuilder.project;

/**
 * Used with the mock_repository profile; the tree is built in code with the ids of the mock tasks
 * and anchors (an online database 1 and a handheld database 10) and lives only in memory.
 */
@Profile("mock_repository")
@Repository
class MockTreeRepository implements TreeRepository {

    /**
     * Not final because saveTree swaps it; readTree returns this reference itself.
     */
    private Tree mockTree;

    public MockTreeRepository() {
        // Each database is built down to its jobs: database, project, location, then two assets
        // with one machine each, one point per machine carrying a configuration info, and jobs on
        // the point. The first database uses CONFIG_VIBGUARD on both points and holds jobs 1001
        // and 1002. The second uses CONFIG_VIBSCANNER and holds jobs 2001 and 2003 on point 15 and
        // job 2002 on point 25.
        this.mockTree = Tree.builder()
                .addAllNodes(database(1, "Database A")
                        .projects(project(2, "Project A")
                                .locations(location(3, "Plant A")
                                        .assets(asset(10, "Pump 1")
                                                        .machines(machine(11, "Motor 1")
                                                                .points(point(12, "Motor 1 DE")
                                                                        .configInfo(CONFIG_VIBGUARD)
                                                                        .jobs(job(1001, "Velocity overall")))),
                                                asset(20, "Pump 2")
                                                        .machines(machine(21, "Motor 2")
                                                                .points(point(22, "Motor 2 DE")
                                                                        .configInfo(CONFIG_VIBGUARD)
                                                                        .jobs(job(1002, "Bearing condition")))))))
                        .build())
                .addAllNodes(database(10, "Database B")
                        .projects(project(11, "Project B")
                                .locations(location(12, "Plant B")
                                        .assets(asset(13, "Fan 1")
                                                        .machines(machine(14, "Fan 1 motor")
                                                                .points(point(15, "Fan 1 motor DE")
                                                                        .configInfo(CONFIG_VIBSCANNER)
                                                                        .jobs(job(2001, "Velocity overall"),
                                                                                job(2003, "Pressure")))),
                                                asset(23, "Fan 2")
                                                        .machines(machine(24, "Fan 2 motor")
                                                                .points(point(25, "Fan 2 motor DE")
                                                                        .configInfo(CONFIG_VIBSCANNER)
                                                                        .jobs(job(2002, "Bearing condition")))))))
                        .build())
                .build();
    }

    @Override
    public Tree readTree() {
        // Returns the current field value: the tree built in the constructor, or the last one
        // passed to saveTree.
        return mockTree;
    }

    @Override
    public void saveTree(Tree tree) {
        // Only the reference is kept and nothing is written outside memory, so after a restart the
        // constructor's tree is served again.
        mockTree = tree;
    }
}
