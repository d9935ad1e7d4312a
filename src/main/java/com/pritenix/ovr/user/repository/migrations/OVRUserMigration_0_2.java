/*
 * Adds the id of every root tree node to the allowed databases of each user whose role is Viewer,
 * then saves each updated user through the repository. The root keys are collected once before the
 * user loop, so every viewer receives the same list. getGroup and getVersion label the step with
 * the user repository's class name and version 2.
 */
package com.pritenix.ovr.user.repository.migrations;

import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.service.TreeService;
import com.pritenix.ovr.user.model.OVRRole;
import com.pritenix.ovr.user.model.OVRUser;
import com.pritenix.ovr.user.repository.OVRUserRepository;
import com.pritenix.ovr.version.migration.MigrationStep;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
class OVRUserMigration_0_2 implements MigrationStep {
    private final OVRUserRepository userRepository;
    private final TreeService treeService;

    public OVRUserMigration_0_2(OVRUserRepository userRepository, TreeService treeService) {
        this.userRepository = userRepository;
        this.treeService = treeService;
    }

    @Override
    public String getGroup() {
        return "com.pritenix.ovr.user.repository.OVRUserRepository";
    }

    @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void migrate() {
        // grant every viewer access to all root databases
        final List<TreeNodeKey> dbKeys = treeService.getRoots()
                .stream()
                .map(TreeNode::getId)
                .collect(Collectors.toList());
        // Only viewers are rebuilt from their stored record and saved; users with any other role
        // are never touched or re-saved.
        userRepository.listUsers()
                .stream().filter(u -> u.getRole() == OVRRole.Viewer)
                .map(u -> OVRUser.builder().from(u).addAllAllowedDatabases(dbKeys).build())
                .forEach(userRepository::saveUser);
    }
}
