/*
 * Serves tree navigation under /api/trees and sets or clears the hidden state of nodes. The
 * unkeyed lists, roots and hidden assets, go through allowedNodes, which keeps only nodes whose id
 * the current user may access. Keyed reads and the hide calls pass the key straight to
 * TreeService.
 */
package com.pritenix.ovr.web.controllers;

import com.fasterxml.jackson.annotation.JsonView;
import com.pritenix.ovr.OVRJsonViews;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;
import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.web.security.CurrentUser;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Navigation in the tree and hiding of assets. Lists without a key are limited to the databases
 * the user may access; keyed calls are checked by DatabaseRestrictionAspect.
 */
@RestController
@RequestMapping("/api/trees")
public class TreeController {

  private final TreeService treeService;
  private final CurrentUser currentUser;

  @Autowired
  public TreeController(TreeService treeService, CurrentUser currentUser) {
    this.treeService = treeService;
    this.currentUser = currentUser;
  }

  @GetMapping
  @JsonView(OVRJsonViews.Public.class)
  public List<TreeNode> getRoots() {
    return allowedNodes(treeService.getRoots());
  }

  @GetMapping("/{key}/children")
  @JsonView(OVRJsonViews.Public.class)
  public List<TreeNode> getChildren(@PathVariable TreeNodeKey key) {
    return treeService.getNavigableChildrenOf(key);
  }

  @GetMapping("/{key}/path")
  @JsonView(OVRJsonViews.Public.class)
  public List<TreeNode> getPath(@PathVariable TreeNodeKey key) {
    return treeService.getPathTo(key);
  }

  @GetMapping("/hidden")
  @JsonView(OVRJsonViews.Public.class)
  public List<TreeNode> getHiddenAssets() {
    // The filter only drops entries, so the service's order by name is kept.
    return allowedNodes(treeService.getHiddenAssetOrderedByName());
  }

  @PutMapping("/{key}/hidden")
  public void hide(@PathVariable TreeNodeKey key) {
    // PUT and DELETE on the same /hidden sub-path hide and unhide; both answer 200 with no body
    // unless the service throws.
    treeService.hideTreeNode(key);
  }

  @DeleteMapping("/{key}/hidden")
  public void unhide(@PathVariable TreeNodeKey key) {
    treeService.unhideTreeNode(key);
  }

  private List<TreeNode> allowedNodes(List<TreeNode> nodes) {
    // The user is read once per call and checked against every node; an empty input list gives an
    // empty list.
    OVRUser user = currentUser.getUser();
    return nodes.stream()
        .filter(node -> user.isAllowedToAccess(node.getId()))
        .collect(Collectors.toList());
  }
}
