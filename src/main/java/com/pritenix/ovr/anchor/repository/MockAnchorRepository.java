/*
 * In-memory anchor store for the mock_repository profile. The constructor reads mock_anchors.json
 * from the classpath once. loadAnchors returns the held wrapper and saveAnchors replaces it, so
 * saved changes last only while the process runs and never reach the resource.
 */
package com.pritenix.ovr.anchor.repository;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pritenix.ovr.OVRJsonViews;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Repository;

@Profile("mock_repository")
@Repository
class MockAnchorRepository implements AnchorRepository {
    private static final String RESOURCE = "/mock_anchors.json";

    private final ObjectMapper objectMapper;
    /**
     * Replaced in full on each save; not final for that reason.
     */
    private AnchorWrapper mockAnchorDB;

    @Autowired
    public MockAnchorRepository(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        // Read during construction, so an unreadable or malformed resource stops the bean from
        // being created.
        this.mockAnchorDB = loadMockAnchors();
    }

    private AnchorWrapper loadMockAnchors() {
        try {
            return objectMapper
                    .readerWithView(OVRJsonViews.Internal.class)
                    .forType(AnchorWrapper.class)
                    .readValue(MockAnchorRepository.class.getResourceAsStream(RESOURCE));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public AnchorWrapper loadAnchors() {
        return mockAnchorDB;
    }

    @Override
    public void saveAnchors(AnchorWrapper anchors) {
        mockAnchorDB = anchors;
    }
}
