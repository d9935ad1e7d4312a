/*
 * Loads and saves a map from string keys to integer versions.
 */
package com.pritenix.ovr.version.repository;

import java.util.Map;

public interface VersionRepository {
    Map<String, Integer> loadVersions();
    void saveVersions(Map<String, Integer> versions);
}
