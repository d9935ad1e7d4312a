/*
 * Migration step at version 2 of its group that wipes the broker's stored data: it makes sure the
 * broker folder under ovr.storage exists, then walks it recursively and deletes every regular
 * file, leaving directories in place. Only a failure to create the folder aborts the step; walk
 * and delete failures are logged and skipped.
 */
package com.pritenix.ovr.mqtt.internal.config.migration;

import com.pritenix.ovr.version.migration.MigrationStep;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class BrokerLifecycleMigration_0_2 implements MigrationStep {

    private static final Logger LOGGER = LoggerFactory.getLogger(BrokerLifecycleMigration_0_2.class);
    private final String path;

    public BrokerLifecycleMigration_0_2(@Value("${ovr.storage}") String path) {
        // Stored as an absolute path, so logged paths show the full location.
        this.path = Paths.get(path).resolve("broker").toAbsolutePath().toString();
    }

    @Override
    public String getGroup() {
        return "com.pritenix.ovr.mqtt.internal.config.BrokerLifecycle";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void migrate() {
        try {
            // Creating the folder first gives the walk below a directory to start from, even on a
            // fresh install.
            Files.createDirectories(Paths.get(path));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        deleteDataModel(path);
    }

    private void deleteDataModel(String path) {
        LOGGER.debug("Moquette broker data migration: deleting all files from old version");
        try (Stream<Path> stream = Files.walk(Paths.get(path))) {
            stream.map(Path::toFile).filter(File::isFile).forEach(this::deleteFile);
        } catch (IOException ignored) {
            LOGGER.error("Moquette broker data migration: walk path failed: {}", path);
        }
    }

    private void deleteFile(File it) {
        LOGGER.debug("Moquette broker data migration: deleting file: {}", it.getAbsolutePath());
        try {
            // A file is deleted only after it has been made writable; when setWritable reports
            // false, the file is kept and nothing is logged.
            if (it.setWritable(true)) {
                Files.delete(it.toPath());
            }
        } catch (IOException ignored) {
            LOGGER.error("Moquette broker data migration: delete file failed: {}", it.getAbsolutePath());
        }
    }
}
