/*
 * Brings stored data up to date at start-up. It loads a map from group to recorded version, runs
 * the injected steps in ascending version order, skips each step whose version is not above its
 * group's recorded one, and stores the map again after every step that runs.
 */
package com.pritenix.ovr.version.migration;

import com.pritenix.ovr.version.repository.VersionRepository;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs every migration step whose version is above the one recorded for its group, and records the
 * new version. The stores that depend on it open afterwards.
 */
@Service("MigrationService")
public class MigrationService {

    private static final Logger LOGGER = LoggerFactory.getLogger(MigrationService.class);

    private final VersionRepository versionRepository;
    private final List<MigrationStep> steps;

    @Autowired
    public MigrationService(VersionRepository versionRepository, List<MigrationStep> steps) {
        this.versionRepository = versionRepository;
        this.steps = steps;
    }

    @PostConstruct
    public void migrate() {
        // The map is updated in place below, so loadVersions must return a mutable map.
        Map<String, Integer> versions = versionRepository.loadVersions();
        steps.stream()
                .sorted(Comparator.comparingInt(MigrationStep::getVersion))
                .filter(step -> step.getVersion() > versions.getOrDefault(step.getGroup(), 0))
                .forEach(step -> {
                    LOGGER.info("Migrating {} to version {}", step.getGroup(), step.getVersion());
                    step.migrate();
                    versions.put(step.getGroup(), step.getVersion());
                    // Saved after each step, so a failure in a later step keeps the versions of
                    // the steps that already completed.
                    versionRepository.saveVersions(versions);
                });
    }
}
