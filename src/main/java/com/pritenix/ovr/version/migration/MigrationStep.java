/*
 * Describes one migration: a group key, its version number and its action.
 */
package com.pritenix.ovr.version.migration;

public interface MigrationStep {
    String getGroup();
    int getVersion();
    void migrate();
}
