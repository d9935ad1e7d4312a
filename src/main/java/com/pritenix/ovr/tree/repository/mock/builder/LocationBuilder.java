/*
 * Builds a location subtree that can nest further locations as well as assets. build emits the
 * location node, then every asset subtree, then every sublocation subtree, each flattened in
 * pre-order. This order is fixed here and does not depend on whether assets or subLocations was
 * called first. The location node carries the configurations of everything below it, which
 * getConfigs collects in the same assets-then-sublocations order.
 */
package com.pritenix.ovr.tree.repository.mock.builder;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class LocationBuilder {
    private final long locationId;
    private final String name;
    /**
     * Sublocations must form a tree without cycles: build and getConfigs recurse into them with no
     * check, so a location reachable from itself would recurse until the stack overflows.
     */
    private LocationBuilder[] subLocations = {};
    private AssetBuilder[] assets = {};

    public LocationBuilder(long locationId, String name) {
        this.locationId = locationId;
        this.name = name;
    }

    /**
     * Replaces earlier sublocations rather than appending to them.
     */
    public LocationBuilder subLocations(LocationBuilder... sublocations) {
            this.subLocations = sublocations;
        return this;
    }

    public LocationBuilder assets(AssetBuilder... assets) {
        this.assets = assets;
        return this;
    }

    List<TreeNode> build(TreeNodeKey parentId) {
        final List<ConfigurationInfo> configs = getConfigs();
        final TreeNodeKey id = TreeNodeKey.nodeKey(parentId.getDatabaseId(), this.locationId);
        final TreeNode thisNode = TreeNode.builder()
                .id(id)
                .name(this.name)
                .addAllConfigurationInfo(configs)
                .parentId(parentId)
                .type(NodeType.LOCATION)
                .build();

        final List<TreeNode> assetNodes = Arrays.stream(assets)
                .map(a -> a.build(id))
                .flatMap(List::stream)
                .collect(Collectors.toList());
        // A location with asset A and sublocation S yields [location, A's nodes, S, S's
        // descendants], even if subLocations was called before assets.
        final List<TreeNode> subLocationNodes = Arrays.stream(subLocations)
                .map(l -> l.build(id))
                .flatMap(List::stream)
                .collect(Collectors.toList());

        final List<TreeNode> result = new ArrayList<>();
        result.add(thisNode);
        result.addAll(assetNodes);
        result.addAll(subLocationNodes);
        return result;
    }

    /**
     * For a location holding one asset with two configured points and one sublocation with one
     * configured point, the result has three entries, with the asset's two first.
     */
    List<ConfigurationInfo> getConfigs() {
        final List<ConfigurationInfo> configsFromAssets = Arrays.stream(assets).map(AssetBuilder::getConfigs)
                .flatMap(List::stream).collect(Collectors.toList());
        final List<ConfigurationInfo> configsFromSublocations = Arrays.stream(subLocations).map(LocationBuilder::getConfigs)
                .flatMap(List::stream).collect(Collectors.toList());
        final List<ConfigurationInfo> result = new ArrayList<>();
        result.addAll(configsFromAssets);
        result.addAll(configsFromSublocations);
        return result;
    }
}
