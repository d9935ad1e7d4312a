/*
 * Writes a JSON snapshot of the installation information to the file "ovr.info" in the storage
 * directory, once while the bean is built and again on each tick of the configured cron
 * expression. Each run asks the injected InstallationService for fresh data, serializes it with
 * the shared ObjectMapper and replaces the file's content. The bean is not created when the "test"
 * profile is active, so tests leave no file behind.
 */
package com.pritenix.ovr.installation.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.installation.model.InstallationInformations;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Profile("!test")
@Component
public class InstallationScheduler {

    private final Path ovrPath;

    private final InstallationService installationService;

    private final ObjectMapper objectMapper;

    public InstallationScheduler(@Value("${ovr.storage}") Path ovrPath, InstallationService installationService,
                                 ObjectMapper objectMapper) {
        this.ovrPath = ovrPath;
        this.installationService = installationService;
        this.objectMapper = objectMapper;
        // Runs the first write at startup rather than waiting for the first cron tick; if it
        // fails, the exception propagates and aborts creation of this bean.
        this.schedule();
    }

    @Scheduled(cron = "${installation.scheduler.cron}")
    public void schedule() {
        try {
            InstallationInformations informations = this.installationService.getInformations();
            String infos = this.objectMapper.writeValueAsString(informations);
            Path info = this.ovrPath.resolve("ovr.info");
            // TRUNCATE_EXISTING is needed: without it, a shorter JSON text would leave the tail of
            // the previous one in the file.
            Files.write(info, infos.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException ex) {
            // Wrapped because a scheduled method cannot declare checked exceptions.
            throw new UncheckedIOException(ex);
        }
    }
}
