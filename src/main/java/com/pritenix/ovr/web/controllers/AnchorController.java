/*
 * Exposes the anchor of one tree node key. Reading wraps the service result so that null becomes
 * 404. Writing stores the body with its location id replaced by the path key. Deleting removes the
 * anchor by key. Both the read response and the written body use the Public view.
 */
package com.pritenix.ovr.web.controllers;

import com.fasterxml.jackson.annotation.JsonView;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.anchor.model.Anchor;
import com.pritenix.ovr.anchor.service.AnchorService;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The card anchor of a measurement point; a point without anchor answers 404.
 */
@RestController
@RequestMapping("/api/anchors/{key}")
public class AnchorController {

  private final AnchorService anchorService;

  @Autowired
  public AnchorController(AnchorService anchorService) {
    this.anchorService = anchorService;
  }

  @GetMapping
  @JsonView(OVRJsonViews.Public.class)
  public ResponseEntity<Anchor> getAnchor(@PathVariable TreeNodeKey key) {
    // ResponseEntity.of answers 200 with the anchor as body when the Optional holds one, and 404
    // with no body when it is empty.
    return ResponseEntity.of(Optional.ofNullable(anchorService.get(key)));
  }

  /**
   * The anchor is stored under the key of the path, which the database check has seen.
   */
  @PutMapping
  public void setAnchor(@PathVariable TreeNodeKey key, @RequestBody @JsonView(OVRJsonViews.Public.class) Anchor anchor) {
    // The builder copies the body and then sets measurementLocationId, so any location id sent in
    // the body is overwritten by the path key.
    anchorService.add(Anchor.builder().from(anchor).measurementLocationId(key).build());
  }

  @DeleteMapping
  public void removeAnchor(@PathVariable TreeNodeKey key) {
    anchorService.remove(key);
  }
}
