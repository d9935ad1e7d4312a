/*
 * Loads and saves the whole anchor list as one wrapper.
 */
package com.pritenix.ovr.anchor.repository;

public interface AnchorRepository {
    AnchorWrapper loadAnchors();

    void saveAnchors(AnchorWrapper anchors);
}
