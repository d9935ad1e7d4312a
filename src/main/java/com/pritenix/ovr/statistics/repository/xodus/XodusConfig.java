/*
 * Provides the Xodus environment for statistics, kept in a statistics folder under the database
 * path and active only outside the test profile.
 */
package com.pritenix.ovr.statistics.repository.xodus;

import jetbrains.exodus.env.Environment;
import jetbrains.exodus.env.Environments;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Profile;

/**
 * The Xodus environment of the statistics, under db.path/statistics; closed on shutdown.
 */
@Configuration
@Profile("!test")
public class XodusConfig {

    /**
     * Created only after the bean named MigrationService, and Spring calls close on it at context
     * shutdown.
     */
    @Bean(destroyMethod = "close")
    @DependsOn("MigrationService")
    public Environment statisticsEnvironment(@Value("${db.path}") String dbPath) {
        // Example: db.path /data gives the environment folder /data/statistics.
        return Environments.newInstance(dbPath + "/statistics");
    }
}
