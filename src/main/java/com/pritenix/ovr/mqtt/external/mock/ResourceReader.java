/*
 * Reads a whole Spring resource, addressed by a location such as a classpath: path, into one
 * string.
 */
package com.pritenix.ovr.mqtt.external.mock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.stream.Collectors;

import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

@Component
public class ResourceReader {
    private final ResourceLoader resourceLoader;

    public ResourceReader(ResourceLoader resourceLoader) {
        this.resourceLoader = resourceLoader;
    }

    public String readFromResource(String resource) {
        final Resource r = resourceLoader.getResource(resource);

        // Bytes are decoded with the platform default charset, and try-with-resources closes the
        // stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(r.getInputStream()))) {
            // Lines are joined with no separator, so line breaks are dropped; an IOException is
            // rethrown as an UncheckedIOException.
            return reader.lines().collect(Collectors.joining());
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
