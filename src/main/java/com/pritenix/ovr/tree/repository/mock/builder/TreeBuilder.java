/*
 * Static entry points for every builder in the mock tree. Outside this package they are the only
 * way to create DatabaseBuilder, ProjectBuilder, AssetBuilder and PointBuilder, whose constructors
 * are package-private. Builders are nested through their fluent setters, and DatabaseBuilder.build
 * produces the tree.
 */
package com.pritenix.ovr.tree.repository.mock.builder;

public final class TreeBuilder {
    public static DatabaseBuilder database(long databaseId, String name) {
        return new DatabaseBuilder(databaseId, name);
    }

    public static ProjectBuilder project(long projectId, String name) {
        return new ProjectBuilder(projectId, name);
    }

    public static LocationBuilder location(long locationId, String name) {
        return new LocationBuilder(locationId, name);
    }

    public static AssetBuilder asset(long assetId, String name) {
        return new AssetBuilder(assetId, name);
    }

    public static MachineBuilder machine(long machineId, String name) {
        return new MachineBuilder(machineId, name);
    }

    public static PointBuilder point(long pointId, String name) {
        return new PointBuilder(pointId, name);
    }

    /**
     * jobId becomes the JobBuilder's nodeId, which is combined with the parent's database id to
     * form the job's key.
     */
    public static JobBuilder job(long jobId, String name) {
        return new JobBuilder(jobId, name);
    }

}
