/*
 * Collects installation statistics into one InstallationInformations value. That value holds a
 * persistent id, node counts per type, device counts per device type, task and user counts, the
 * configured version and the host OS name and version. The constructor makes sure the storage
 * directory exists before any file in it is read or written. Every call to getInformations
 * recomputes everything from the tree, task and user services and the id file; nothing is cached.
 */
package com.pritenix.ovr.installation.service;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceInfo;
import com.pritenix.ovr.configuration.model.DeviceType;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.installation.model.InstallationInformations;
import com.pritenix.ovr.task.service.TaskService;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.service.TreeService;
import com.pritenix.ovr.user.service.OVRUserService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class InstallationServiceImpl implements InstallationService {

    private final Path ovrPath;
    private final TreeService treeService;
    private final TaskService taskService;

    private final OVRUserService userService;
    private final String version;

    public InstallationServiceImpl(@Value("${ovr.storage}") Path ovrPath, TreeService treeService, TaskService taskService, OVRUserService userService, @Value("${version:'dev'}") String version) {
        this.ovrPath = ovrPath;
        this.treeService = treeService;
        this.taskService = taskService;
        this.userService = userService;
        this.version = version;

        // Creates missing parent directories too, so the later writes of "ovr.id" do not fail on a
        // fresh storage path.
        if (!Files.exists(ovrPath)) {
            // Create path first
            try {
                Files.createDirectories(ovrPath);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }

    }

    @Override
    public InstallationInformations getInformations() {
        UUID id = this.getId();
        // Assets are counted as nodes of type TRAIN.
        long assetCount = this.countNodes(NodeType.TRAIN);
        long databaseCount = this.countNodes(NodeType.DATABASE);
        Map<DeviceType, Long> deviceCounts = this.countDevices();
        long projectCount = this.countNodes(NodeType.PROJECT);
        // Counts by loading the full task list and taking its size.
        long taskCount = taskService.getAllTasks().size();
        long userCount = this.userService.listUser().size();

        return InstallationInformations.builder()
                .id(id)
                .databaseCount(databaseCount)
                .projectCount(projectCount)
                .assetCount(assetCount)
                .deviceCounts(deviceCounts)
                .taskCount(taskCount)
                .oVRVersion(this.version)
                .oSType(this.getOSType())
                .oSVersion(this.getOSVersion())
                .userCount(userCount)
                .build();
    }

    private String getOSType() {
        return System.getProperty("os.name");
    }

    private String getOSVersion() {
        return System.getProperty("os.version");
    }

    /**
     * Returns a stable identity for this installation. The first call generates a random UUID and
     * stores it in "ovr.id". Later calls, including after restarts, parse the first line of that
     * file. An empty file raises IllegalStateException. A first line that is not a UUID makes
     * UUID.fromString throw IllegalArgumentException. Deleting the file yields a new id on the
     * next call.
     */
    private UUID getId() {
        Path idFile = this.ovrPath.resolve("ovr.id");
        if (Files.exists(idFile)) {
            try {
                List<String> lines = Files.readAllLines(idFile);
                if (lines.isEmpty()) {
                    throw new IllegalStateException("Corrupted id file");
                }

                String id = lines.get(0);
                return UUID.fromString(id);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        } else {
            UUID id = UUID.randomUUID();
            try {
                // CREATE alone suffices here because this branch runs only when the file was found
                // missing.
                Files.write(idFile, id.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE);
                return id;
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    /**
     * Fetches every node by its key and compares its type, so each call is a full pass over the
     * tree; getInformations makes three such passes.
     */
    private long countNodes(NodeType type) {
        return this.treeService.getAllTreeNodeKeys()
                .stream()
                .map(this.treeService::getNode)
                .filter(n -> n.getType() == type)
                .count();
    }

    /**
     * Flattens the configuration infos of all assets and counts their device types. For example,
     * three infos whose devices have types X, X and Y give {X=2, Y=1}. A type with no devices is
     * absent from the map rather than mapped to 0, and groupingBy throws if a device type is null.
     */
    private Map<DeviceType, Long> countDevices() {
        return this.treeService.getAllAssets().stream()
                .map(TreeNode::getConfigurationInfo)
                .flatMap(Collection::stream)
                .map(ConfigurationInfo::getDeviceInfo)
                .map(DeviceInfo::getDeviceType)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
    }

}
