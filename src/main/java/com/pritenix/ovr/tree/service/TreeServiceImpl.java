/*
 * Builds an in-memory tree of nodes from parsed configurations, answers navigation queries on it,
 * and writes each finished change back through the repository. addConfiguration groups the parsed
 * nodes by parent id and strips the configuration's earlier contribution from every tree node. It
 * then inserts the new nodes recursively and repairs the affected database subtree: it pushes
 * configurations up to parents, prunes childless navigable nodes, re-hides previously hidden
 * trains and recomputes visibility. Hiding and unhiding flip the flag on a subtree and rerun the
 * same visibility repair. Path and asset lookups walk parent ids upward.
 */
package com.pritenix.ovr.tree.service;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceInfo;
import com.pritenix.ovr.configuration.model.Node;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.tree.model.ImmutableTreeNode;
import com.pritenix.ovr.tree.model.Tree;
import com.pritenix.ovr.tree.model.TreeNode;
import com.pritenix.ovr.tree.model.TreeNodeKey;
import com.pritenix.ovr.tree.repository.TreeRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.pritenix.ovr.configuration.model.NodeType.DATABASE;
import static com.pritenix.ovr.configuration.model.NodeType.JOB;
import static com.pritenix.ovr.configuration.model.NodeType.LOCATION;
import static com.pritenix.ovr.configuration.model.NodeType.PROJECT;
import static com.pritenix.ovr.configuration.model.NodeType.TRAIN;
import static java.util.stream.Collectors.groupingBy;
import static java.util.stream.Collectors.toList;

/**
 * Keeps the tree in memory and persists the full node list through TreeRepository after every
 * change. All mutations hold the same lock and replace the whole InMemoryTreeDB; the reads hold it
 * too, so they never see a tree that is half rebuilt.
 */
@Service
public class TreeServiceImpl implements TreeService{

    private final Logger logger = LoggerFactory.getLogger(getClass());
    // The service itself, so the synchronized reads wait for a mutation to end.
    private final Object lock = this;

    /**
     * Types a user can drill into. getNavigableChildrenOf keeps only these, getAssetOfJobTreeNode
     * picks a job's asset among them, and removeTreeNodesWithoutChildrenInDatabase starts its
     * pruning from the childless ones.
     */
    private static final List<NodeType> DRILLDOWN_NAVIGABLE_NODE_TYPE = Arrays.asList(DATABASE, PROJECT, LOCATION, TRAIN);

    private final TreeRepository treeRepository;
    /**
     * Swapped wholesale by rebuildTreeWithTreeNodeMapFunction and by the failure path of
     * addConfiguration, and edited in place by addNode and the verify steps; every write happens
     * while the lock is held.
     */
    private InMemoryTreeDB db;

    @Autowired
    public TreeServiceImpl(TreeRepository treeRepository){
        this.treeRepository = treeRepository;
        // Loads the last persisted node list, so the first query after startup sees the saved
        // tree.
        db = InMemoryTreeDB.create(treeRepository.readTree().getNodes());
    }

    @Override
    public void addConfiguration(ParserResult parserResult) {
        synchronized (lock) {
            try{
                // Groups nodes by parent id, so the root sits under Optional.empty(). Example: A
                // (no parent), B and C (parent A) give {empty: [A], Optional[A]: [B, C]}.
                Map<Optional<Long>, List<Node>> childrenMap = parserResult.getNodes()
                        .stream().collect(groupingBy(Node::getParentId));

                Node root = getRootNode(childrenMap);

                // Captured before stripping, because nodes dropped and re-created by addNode carry
                // whatever flag toTreeNode builds; these keys let
                // assureThatAllHiddenAssetsRemainHidden hide them again.
                List<TreeNodeKey> hiddenAssetsTreeNodeKeyList = getHiddenAssetOrderedByName().stream()
                        .map(TreeNode::getId)
                        .collect(Collectors.toList());

                // The root's ConfigurationInfo stands for the whole parse result. A node held only
                // by it is removed (the function returns null); other nodes just lose the matching
                // entry.
                rebuildTreeWithTreeNodeMapFunction(treeNode -> removeConfigurationInfoFromTreeNode(treeNode, root.getConfigurationInfo()));

                // Starts with a null parent key; the root is expected to be DATABASE, since
                // toTreeNode reads the database id from the parent key for every other type.
                addNode(root, null, childrenMap);
                verifyTreeStructureOfDatabase(root, hiddenAssetsTreeNodeKeyList);
                // Identity mapping that builds a fresh InMemoryTreeDB from the node list as edited
                // in place by addNode and the verify steps.
                rebuildTreeWithTreeNodeMapFunction(treeNode -> treeNode);
                // Reached only when every step above has succeeded, so a failed parse is never
                // persisted.
                saveInMemoryTree();
            }catch (Exception e){
                // An empty result names no configuration.
                Optional<ConfigurationInfo> configurationInfo = parserResult.getNodes().stream().findFirst().map(Node::getConfigurationInfo);
                logger.error("Error occured while processing configuration from " + configurationInfo.orElse(null) + ". Restoring previous tree structure.");
                // Reloading the saved tree discards every in-memory edit made since the call
                // began; rethrowing lets the caller see the failure.
                db = InMemoryTreeDB.create(treeRepository.readTree().getNodes());
                throw e;
            }
        }
    }

    @Override
    public void hideTreeNode(TreeNodeKey treeNodeKey) {
        synchronized (lock) {
            // Hiding acts on the whole subtree: the node and all its descendants.
            List<TreeNodeKey> treeNodesToHide = getTreeNodeKeyWithDescendatsKeys(treeNodeKey);
            rebuildTreeWithTreeNodeMapFunction(treeNode -> {
                if (treeNodesToHide.contains(treeNode.getId())) {
                    return TreeNode.builder().from(treeNode).visible(false).build();
                }
                return treeNode;
            });
            // Repairs only the database that holds the node. Example: hiding the only train under
            // a location leaves the location with no visible child, so the location becomes hidden
            // as well.
            verifyVisibleFlagInDatabase(TreeNodeKey.databaseKey(treeNodeKey.getDatabaseId()));
            saveInMemoryTree();
        }
    }

    @Override
    public synchronized List<TreeNode> getHiddenAssetOrderedByName() {
        // Collects invisible TRAIN nodes under every root, sorted by name ignoring case. Example:
        // "pump", "Boiler", "axle" come out as axle, Boiler, pump.
        return db.getRoots().stream()
                .map(root -> descendantsOf(root.getId(), NodeType.TRAIN).stream().filter(machine -> !machine.visible()).collect(Collectors.toList()))
                .flatMap(List::stream)
                .sorted((node, node2) -> String.CASE_INSENSITIVE_ORDER.compare(node.getName(), node2.getName()))
                .collect(Collectors.toList());
    }



    @Override
    public void unhideTreeNode(TreeNodeKey treeNodeKey) {
        synchronized (lock) {
            // After the subtree is shown, the visibility repair makes its ancestors visible again,
            // because each of them now has a visible child.
            List<TreeNodeKey> treeNodesToShow = getTreeNodeKeyWithDescendatsKeys(treeNodeKey);
            rebuildTreeWithTreeNodeMapFunction(treeNode -> {
                if (treeNodesToShow.contains(treeNode.getId())) {
                    return TreeNode.builder().from(treeNode).visible(true).build();
                }
                return treeNode;
            });
            verifyVisibleFlagInDatabase(TreeNodeKey.databaseKey(treeNodeKey.getDatabaseId()));
            saveInMemoryTree();
        }
    }

    @Override
    public synchronized List<TreeNode> descendantsOf(TreeNodeKey ref, NodeType... type) {
        return db.getDescendants(ref, type);
    }

    @Override
    public synchronized List<TreeNode> getChildrenOf(TreeNodeKey ref) {
        return db.getChildren(ref);
    }

    @Override
    public List<TreeNode> getNavigableChildrenOf(TreeNodeKey ref) {
        // getChildrenOf takes the lock only while reading; the filtering and case-insensitive
        // sorting run on the returned list after the lock is released.
        return getChildrenOf(ref).stream()
                .filter(treeNode -> treeNode.visible()
                        && DRILLDOWN_NAVIGABLE_NODE_TYPE.contains(treeNode.getType()))
                .sorted((node, node2) -> String.CASE_INSENSITIVE_ORDER.compare(node.getName(), node2.getName()))
                .collect(Collectors.toList());
    }

    @Override
    public synchronized TreeNode getNode(TreeNodeKey ref) {
        return db.getNode(ref);
    }

    @Override
    public synchronized List<TreeNode> getPathTo(TreeNodeKey ref) {
        TreeNode node = db.getNode(ref);
        Optional<TreeNodeKey> parentId = node.getParentId();
        Deque<TreeNode> path = new LinkedList<>();

        // Each node is pushed to the front while climbing, so the list runs from the root down to
        // ref. Example: job J under train T under database D gives [D, T, J].
        while (parentId.isPresent()) {
            path.addFirst(node);
            node = db.getNode(parentId.get());
            parentId = node.getParentId();
        }
        path.addFirst(node);

        return path.stream().collect(toList());
    }

    @Override
    public synchronized List<TreeNode> getRoots() {
        return db.getRoots();
    }

    @Override
    public synchronized List<TreeNodeKey> getAllTreeNodeKeys() {
        return db.getAllNodes()
                .stream()
                .map(TreeNode::getId)
                .collect(toList());
    }

    @Override
    public Optional<TreeNode> getAssetOfJobTreeNode(TreeNodeKey ref) {
        try {
            List<TreeNode> pathTo = getPathTo(ref);

            // ref is the last element of its own path; finding it here gives its type without a
            // second lookup.
            Optional<TreeNode> taskTresNode = pathTo.stream()
                    .filter(node -> node.getId().equals(ref))
                    .findFirst();

            if (taskTresNode.isPresent()) {
                TreeNode treeNode = taskTresNode.get();
                // Only JOB nodes get an asset; any other type falls through to an empty result.
                if (JOB.equals(treeNode.getType())) {
                    List<TreeNode> navigableAssertsFromPath = pathTo.stream()
                            .filter(node -> DRILLDOWN_NAVIGABLE_NODE_TYPE.contains(node.getType()))
                            .collect(toList());

                    // The navigable element with no parent, which is the top of the path.
                    Optional<TreeNode> root = navigableAssertsFromPath.stream().filter(node -> !node.getParentId().isPresent()).findFirst();

                    if (root.isPresent()) {
                        TreeNode jobAsset = root.get();
                        Optional<TreeNode> childNode = root;
                        // Descends from the top, each step taking the navigable path node whose
                        // parent is the current one, and stops when none is found. Example: [D, P,
                        // T, J] with D, P and T navigable goes D, P, T and returns T. With a
                        // MACHINE between D and T, D has no navigable child in the list, so D is
                        // returned.
                        while(childNode.isPresent()) {
                            childNode = findNodeChildInPath(jobAsset, navigableAssertsFromPath);
                            if(childNode.isPresent()) {
                                jobAsset = childNode.get();
                            }
                        }
                        return Optional.of(jobAsset);
                    }
                }
            }
        } catch (NodeNotFoundException e) {
            // A missing node anywhere on the path yields an empty result instead of an exception.
            logger.warn("Asset without node");
        }

        return Optional.empty();
    }

    @Override
    public Optional<TreeNode> getMeasurementLocationForJobTreeNode(TreeNodeKey ref) {
        try {
            TreeNode treeNode = getNode(ref);
            // Climbs until it reaches a POINT or the root. ref itself is returned if it is a
            // POINT; a chain with no POINT returns empty.
            while(treeNode.getType() != NodeType.POINT && treeNode.getParentId().isPresent()) {
                treeNode = getNode(treeNode.getParentId().get());
            }
            if(treeNode.getType() != NodeType.POINT) {
                return Optional.empty();
            }
            return Optional.of(treeNode);
        } catch (NodeNotFoundException e) {
            logger.warn("Asset without node");
            return Optional.empty();
        }
    }

    private void saveInMemoryTree(){
        List<TreeNode> allNodes = db.getAllNodes();
        // Saves the complete node list each time, not only the nodes that changed.
        treeRepository.saveTree(Tree.builder().addAllNodes(allNodes).build());
    }

    @Override
    public synchronized List<TreeNodeKey> descendantsTreeNodeKeysOf(TreeNodeKey treeNodeKey, NodeType type){
        return db.getDescendants(treeNodeKey, type).stream().map(TreeNode::getId).collect(Collectors.toList());
    }

    /**
     * db.getNode runs first, so an unknown key fails before any flag changes. The node's own key
     * is appended after its descendants.
     */
    private List<TreeNodeKey> getTreeNodeKeyWithDescendatsKeys(TreeNodeKey treeNodeKey) {
        TreeNode treeNodeToHide = db.getNode(treeNodeKey);
        List<TreeNode> descendantsToHide = db.getDescendants(treeNodeKey);
        List<TreeNodeKey> treeNodesToHide = descendantsToHide.stream().map(TreeNode::getId).collect(Collectors.toList());
        treeNodesToHide.add(treeNodeToHide.getId());
        return treeNodesToHide;
    }

    /**
     * map function is responsible to modify a TreeNode:
     * - null response - deletion of TreeNode from database
     * - the same treeNode - remains TreeNode
     * - TreeNode.builder().from(...)... - change TreeNode
     *
     * @param modificationFunction
     */
    private void rebuildTreeWithTreeNodeMapFunction(Function<? super TreeNode, ? extends TreeNode> modificationFunction){

        // A null from the function drops that node; InMemoryTreeDB.create receives only the
        // remaining nodes.
        List<TreeNode> treeNodeFromOtherDevices = db.getAllNodes()
                .stream()
                .map(modificationFunction)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        db = InMemoryTreeDB.create(treeNodeFromOtherDevices);

    }

    private TreeNode removeConfigurationInfoFromTreeNode(TreeNode treeNode, ConfigurationInfo configurationInfo) {
        // A node whose only configuration is this one is deleted outright.
        if(treeNodeHasOnlyThisConfiguration(treeNode, configurationInfo)){
            return null;
        }
        // Online configurations are matched by device, so any older configuration from the same
        // device is removed. Handheld ones are matched with equalsTo on the whole
        // ConfigurationInfo.
        if(configurationInfo.getDeviceInfo().isOnlineDevice()){
            return removeOnlineConfigurationInfoFromTreeNode(treeNode, configurationInfo);
        }else {
            return removeHandheldConfigurationInfoFromTreeNode(treeNode, configurationInfo);
        }

    }

    private Node getRootNode(Map<Optional<Long>, List<Node>> childrenMap) {
        // Exactly one parentless node is required. Zero or several raise IllegalArgumentException,
        // which addConfiguration's catch turns into a reload of the saved tree.
        List<Node> roots = childrenMap.getOrDefault(Optional.empty(), Collections.emptyList());
        if (roots.size() != 1) {
            throw new IllegalArgumentException("Expect exact one root element");
        }

        return roots.get(0);
    }

    private boolean treeNodeHasOnlyThisConfiguration(TreeNode treeNode, ConfigurationInfo configurationInfo) {
        SortedSet<ConfigurationInfo> treeNodeConfigurationInfos = treeNode.getConfigurationInfo();

        // A node carrying two or more configurations is never deleted here; it only loses the
        // matching entries.
        if(treeNodeConfigurationInfos.size() == 1) {
            ConfigurationInfo treeNodeConfigurationInfo = treeNodeConfigurationInfos.first();

            if (configurationInfo.getDeviceInfo().isOnlineDevice()) {
                return treeNodeConfigurationInfo.getDeviceInfo().isSameDevice(configurationInfo.getDeviceInfo());
            } else {
                return treeNodeConfigurationInfo.equalsTo(configurationInfo);
            }
        }

        return false;
    }

    private TreeNode removeOnlineConfigurationInfoFromTreeNode(TreeNode treeNode, ConfigurationInfo configurationInfo) {
        // Device infos are used only to test whether any entry matches. With no match, the same
        // instance is returned and the rebuild keeps it unchanged.
        List<DeviceInfo> deviceInfos = treeNode.getConfigurationInfo().stream().map(ConfigurationInfo::getDeviceInfo).collect(toList());
        DeviceInfo deviceInfo = configurationInfo.getDeviceInfo();

        for(DeviceInfo existingDeviceInfo : deviceInfos){
            if(existingDeviceInfo.isSameDevice(deviceInfo)){
                return TreeNode.builder()
                        .from(treeNode)
                        .configurationInfo(treeNode.getConfigurationInfo().stream()
                                .filter(configuration -> !configuration.getDeviceInfo().isSameDevice(deviceInfo))
                                .collect(toList()))
                        .build();
            }
        }
        return treeNode;
    }

    private TreeNode removeHandheldConfigurationInfoFromTreeNode(TreeNode treeNode, ConfigurationInfo configurationInfo) {
        // Leaves the node as it is unless one of its entries equalsTo the given configuration; if
        // so, it drops every such entry.
        for(ConfigurationInfo existingConfigurationInfo : treeNode.getConfigurationInfo()){
            if(existingConfigurationInfo.equalsTo(configurationInfo)){
                return TreeNode.builder()
                        .from(treeNode)
                        .configurationInfo(treeNode.getConfigurationInfo().stream()
                                .filter(configuration -> !configuration.equalsTo(configurationInfo))
                                .collect(toList()))
                        .build();
            }
        }
        return treeNode;
    }

    /**
     * Order matters. Pruning follows the configuration push so that it sees the final children.
     * Hidden trains are re-hidden before the visibility repair, so their ancestors' flags are
     * computed from the final train flags.
     */
    void verifyTreeStructureOfDatabase(Node database, List<TreeNodeKey> hiddenAssetsTreeNodeKeys) {
        TreeNodeKey databaseKey = TreeNodeKey.databaseKey(database.getId());
        verifyParentConfigurationInfoConsistencyOfDatabase(databaseKey);
        removeTreeNodesWithoutChildrenInDatabase(databaseKey);
        assureThatAllHiddenAssetsRemainHidden(hiddenAssetsTreeNodeKeys);
        verifyVisibleFlagInDatabase(databaseKey);
    }

    void verifyParentConfigurationInfoConsistencyOfDatabase(TreeNodeKey databaseKey) {
        // Starts from each MACHINE in the database and walks upward from there.
        List<TreeNode> databaseMachines = db.getDescendants(databaseKey, NodeType.MACHINE);
        databaseMachines.forEach(this::verifyParentConfigurationInfoConsistencyOfGivenNode);
    }

    void verifyParentConfigurationInfoConsistencyOfGivenNode(TreeNode treeNode){
        if(treeNode.getParentId().isPresent()){
            TreeNode parent = getNode(treeNode.getParentId().get());
            // Example: a parent with {A} and a child with {A, B} gives a parent with {A, B}; the
            // recursion then checks the grandparent against {A, B}.
            if(!parent.getConfigurationInfo().containsAll(treeNode.getConfigurationInfo())){
                SortedSet<ConfigurationInfo> conf = new TreeSet<>(parent.getConfigurationInfo());
                conf.addAll(treeNode.getConfigurationInfo());
                ImmutableTreeNode parentWithPropagatedConfigInfo = TreeNode.builder()
                        .from(parent)
                        .configurationInfo(conf)
                        .build();
                // addTreeNode replaces the node with the same id; the recursion goes on with the
                // merged parent, so the child's configurations reach every ancestor.
                db.addTreeNode(parentWithPropagatedConfigInfo);
                parent = parentWithPropagatedConfigInfo;
            }
            // Recurses even when nothing changed, so each call climbs all the way to the root.
            verifyParentConfigurationInfoConsistencyOfGivenNode(parent);
        }
    }

    void removeTreeNodesWithoutChildrenInDatabase(TreeNodeKey databaseKey){
        // Picks navigable nodes in the database that currently have no children.
        List<TreeNode> databaseNavigablesWithoutChildren = db.getDescendants(databaseKey, DRILLDOWN_NAVIGABLE_NODE_TYPE.toArray(new NodeType[0])).stream()
                .filter(treeNode -> db.getChildren(treeNode.getId()).isEmpty())
                .collect(toList());
        databaseNavigablesWithoutChildren.forEach(this::removeTreeNodesWithoutChildrenInPathFromTreeNode);
    }

    /**
     * Removes the node if it has no children, then rechecks its parent, climbing to the root.
     * Example: location L whose only child is childless train T: T is removed, then L has no
     * children and is removed, then D is checked.
     */
    void removeTreeNodesWithoutChildrenInPathFromTreeNode(TreeNode treeNode){
        List<TreeNode> children = db.getChildren(treeNode.getId());
        if(children.isEmpty()){
            db.removeNode(treeNode);
        }
        if(treeNode.getParentId().isPresent()) {
            TreeNode parentTreeNode = db.getNode(treeNode.getParentId().get());
            removeTreeNodesWithoutChildrenInPathFromTreeNode(parentTreeNode);
        }
    }

    void verifyVisibleFlagInDatabase(TreeNodeKey databaseTreeNodeKey){
        // Pushes train flags down first, then recomputes every ancestor's flag from the database
        // node downward.
        verifyThatAllAssetsDescendantsHaveSameVisibleFlagAsAsset(databaseTreeNodeKey);
        TreeNode databaseTreeNode = db.getNode(databaseTreeNodeKey);
        verifyTreeNodeAndItsChildrenVisibleFlagRelation(databaseTreeNode);
    }

    boolean verifyTreeNodeAndItsChildrenVisibleFlagRelation(TreeNode treeNode){
        // Trains end the recursion: their flag is final, and their descendants were already synced
        // by the previous step.
        if(treeNode.getType() == NodeType.TRAIN){
            return treeNode.visible();
        }
        List<TreeNode> children = db.getChildren(treeNode.getId());
        // The reduce visits every child, so every subtree is repaired, not just the first visible
        // one. An empty child list gives false, so a non-train node without children becomes
        // hidden.
        Boolean atLeastOneOfChildrenIsVisible = children.stream()
                .map(this::verifyTreeNodeAndItsChildrenVisibleFlagRelation)
                .reduce(false, Boolean::logicalOr);
        if(treeNode.visible() != atLeastOneOfChildrenIsVisible){
            ImmutableTreeNode treeNodeWithChangedVisibilityFlag = TreeNode.builder()
                    .from(treeNode)
                    .visible(atLeastOneOfChildrenIsVisible)
                    .build();
            db.addTreeNode(treeNodeWithChangedVisibilityFlag);
        }
        return atLeastOneOfChildrenIsVisible;
    }

    void verifyThatAllAssetsDescendantsHaveSameVisibleFlagAsAsset(TreeNodeKey databaseTreeNodeKey){
        // Groups the database's trains by flag, then forces each train's descendants to carry that
        // train's flag.
        Map<Boolean, List<TreeNode>> trainsByVisibility = db.getDescendants(databaseTreeNodeKey, NodeType.TRAIN).stream()
                .collect(Collectors.groupingBy(TreeNode::visible));
        trainsByVisibility.entrySet().stream()
        .forEach(entry -> {
            Boolean trainVisiblity = entry.getKey();
            entry.getValue().forEach(trainNode -> {
                List<TreeNode> trainDescendants = db.getDescendants(trainNode.getId());
                trainDescendants.forEach(node -> {
                    if(node.visible() != trainVisiblity){
                        ImmutableTreeNode nodeWithChangedVisibleFlag = TreeNode.builder()
                                .from(node)
                                .visible(trainVisiblity)
                                .build();
                        db.addTreeNode(nodeWithChangedVisibleFlag);
                    }
                });
            });
        });
    }

    void assureThatAllHiddenAssetsRemainHidden(List<TreeNodeKey> hiddenAssets){
        hiddenAssets.stream()
            .forEach(hiddenAsset -> {
            // Keys that no longer exist after the rebuild are skipped.
            Optional<TreeNode>existingAsset = db.getNodeIfExists(hiddenAsset);
            if(existingAsset.isPresent()){
                TreeNode existingTreeNode = existingAsset.get();
                if(existingTreeNode.visible()){
                    ImmutableTreeNode assetToHide = TreeNode.builder()
                            .from(existingTreeNode)
                            .visible(false)
                            .build();
                    db.addTreeNode(assetToHide);
                }
            }
        });
    }

    private Optional<TreeNode> findNodeChildInPath(TreeNode treeNode, List<TreeNode> path){
        TreeNodeKey jobAssetId = treeNode.getId();
        // The first path node whose parent key equals treeNode's key; a parentless node never
        // matches.
        return path.stream().filter(node ->{
            if(node.getParentId().isPresent()) {
                return node.getParentId().get().equals(jobAssetId);
            }
            return false;
        }).findFirst();
    }

    void addNode(Node node, TreeNodeKey parentId, Map<Optional<Long>, List<Node>> childrenMap) {
        TreeNode treeNode = toTreeNode(node, parentId);
        TreeNodeKey treeNodeId = treeNode.getId();
        Optional<TreeNode> existingNode = db.getNodeIfExists(treeNodeId);

        if(existingNode.isPresent()){
            // Fields come from whichever node shouldTreeNodeBeOverriden prefers. The
            // configurations become the union of both, so no earlier source is lost.
            boolean shouldTreeNodeBeOverriden = shouldTreeNodeBeOverriden(existingNode.get(), treeNode);
            TreeNode baseNode = shouldTreeNodeBeOverriden ? treeNode : existingNode.get();
            treeNode = TreeNode.builder()
                    .from(baseNode)
                    .configurationInfo(treeNode.getConfigurationInfo())
                    .addAllConfigurationInfo(existingNode.get().getConfigurationInfo())
                    .build();
        }

        db.addTreeNode(treeNode);

        // Depth-first over the parse map keyed by config id. Each child receives this node's tree
        // key as its parent key.
        childrenMap.getOrDefault(Optional.of(node.getId()), Collections.emptyList())
                .stream().forEach(
                n -> addNode(n, treeNodeId, childrenMap));

    }

    private TreeNode toTreeNode(Node configNode, TreeNodeKey parentId) {

        TreeNodeKey id;
        // A database key uses only its own id. Other keys pair the database id taken from the
        // parent key with their own id, so the same config id in two databases gives two distinct
        // keys.
        if(configNode.getType() == DATABASE){
            id = TreeNodeKey.databaseKey(configNode.getId());
        }
        else{
            id = TreeNodeKey.nodeKey(parentId.getDatabaseId(), configNode.getId());
        }

        // A freshly converted node carries exactly one configuration, the one it was parsed from.
        TreeSet<ConfigurationInfo> treeSet = new TreeSet<>();
        treeSet.add(configNode.getConfigurationInfo());

        return TreeNode.builder()
                .id(id)
                .parentId(Optional.ofNullable(parentId))
                .name(configNode.getName())
                .type(configNode.getType())
                .configurationInfo(treeSet)
                .build();
    }

    boolean shouldTreeNodeBeOverriden(TreeNode existingNode, TreeNode newNode){

        boolean existingTreeNodeOnlineDevice = existingNode.isNodeFromOnlineDevice();
        boolean newTreeNodeOnlineDevice = newNode.isNodeFromOnlineDevice();

        // Same kind of source: the newer compilation wins. Otherwise an existing online node is
        // kept over a handheld newcomer, and a handheld existing node is replaced.
        if(existingTreeNodeOnlineDevice == newTreeNodeOnlineDevice){
            return newNode.compilationTimeIsNewerThat(existingNode);
        }

        if(existingTreeNodeOnlineDevice){
            return false;
        }

        if(newTreeNodeOnlineDevice){
            return true;
        }
        return true;

    }

    @Override
    public synchronized List<TreeNode> getAllAssets() {
        return db.getAllNodes().stream()
                .filter(n -> n.getType() == TRAIN)
                .collect(Collectors.toList());
    }

    @Override
    public synchronized Map<TreeNodeKey, List<TreeNodeKey>> getAssetsAndJobs() {
        // Maps each job to its asset, drops jobs without one, and groups the job keys by asset
        // key. Calling the synchronized getPathTo under this lock works because Java monitors are
        // reentrant.
        return db.getAllNodes().stream()
                .filter(n -> n.getType() == NodeType.JOB)
                .map(this::getPairForJob)
                .filter(AssetAndJob::hasAsset)
                .collect(Collectors.groupingBy(
                        AssetAndJob::getAssetKey,
                        Collectors.mapping(AssetAndJob::getJobKey, Collectors.toList()))
        );

    }

    private AssetAndJob getPairForJob(TreeNode job) {
        TreeNodeKey jobId = job.getId();
        Optional<TreeNode> asset = this.getAssetOfJobTreeNode(jobId);
        return new AssetAndJob(asset, jobId);
    }

    /**
     * Pairs a job key with its possible asset so the stream can filter and group on both.
     */
    private final class AssetAndJob {

        private final Optional<TreeNode> asset;
        private final TreeNodeKey jobKey;

        public AssetAndJob(Optional<TreeNode> asset, TreeNodeKey jobKey) {
            this.asset = asset;
            this.jobKey = jobKey;
        }

        public TreeNodeKey getAssetKey() {
            // Returns null only when there is no asset; the hasAsset filter runs before
            // groupingBy, which rejects null keys.
            return asset.map(TreeNode::getId).orElse(null);
        }

        public TreeNodeKey getJobKey() {
            return jobKey;
        }

        public boolean hasAsset() {
            return asset.isPresent();
        }
    }

    /**
     * Returns the node list straight from the in-memory db under the lock.
     */
    synchronized List<TreeNode> getAllTreeNodes() {
        return db.getAllNodes();
    }

}
