/*
 * Empties the statistics subdirectory under the configured database path as version 2 of the group
 * named by getGroup, so data written by the earlier Xodus model is never opened by the current
 * one. migrate first creates the directory, then walks it and deletes every regular file while
 * directories themselves stay. A failed walk is only logged, while a failed delete aborts the
 * migration with an UncheckedIOException.
 */
package com.pritenix.ovr.statistics.repository.xodus.migration;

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
public class XodusMigration_0_2 implements MigrationStep {

	private static final Logger LOGGER = LoggerFactory.getLogger(XodusMigration_0_2.class);
	private final String path;

	public XodusMigration_0_2(@Value("${db.path}") String path) {
		this.path = Paths.get(path)
			.resolve("statistics")
			.toAbsolutePath()
			.toString();
	}

	@Override
	public String getGroup() {
		return "com.pritenix.ovr.statistics.repository.xodus.XodusConfig";
	}

	@Override
	public int getVersion() {
		return 2;
	}

	@Override
	public void migrate() {
		try {
			// Creating the directory first gives the walk below a path to start from on a fresh
			// installation, where Files.walk would otherwise fail.
			Files.createDirectories(Paths.get(path));
		}
		catch (final IOException ex) {
			throw new UncheckedIOException(ex);
		}

		deleteDataModel(path);
	}

	private void deleteDataModel(final String path) {
		LOGGER.debug("Xodus data model migration: deleting all files from old version");

		try (Stream<Path> stream = Files.walk(Paths.get(path))) {
			stream.map(Path::toFile)
				.filter(File::isFile)
				.forEach(this::deleteFile);
		}
		catch (final IOException ignored) {
			LOGGER.error("Xodus data model migration: walk path failed: {}", path);
		}
	}

	private void deleteFile(final File file) {
		LOGGER.debug("Xodus data model migration: deleting file: {}", file.getAbsolutePath());

		try {
			// A file whose writable flag cannot be set is skipped without an error and stays on
			// disk.
			if (file.setWritable(true)) {
				Files.delete(file.toPath());
			}
		}
		catch (final IOException ex) {
			// The migration fails, so old data is not read by the new model.
			throw new UncheckedIOException(ex);
		}
	}
}
