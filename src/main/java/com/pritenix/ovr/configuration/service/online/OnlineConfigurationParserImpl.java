/*
 * Parses a device's XML measurement configuration into a flat list of tree nodes plus a map of
 * user-defined units per task result. parseTree builds a DOM, reads the configuration info, and
 * seeds the list with a database node and a project node parented to the workspace id. Task
 * elements under measure_cfg become MeasureSetup entries grouped by task id, keeping only those on
 * the MQTT publish list. Route nodes under ptroute then become nodes, and a job node is kept only
 * when setups exist for its id. Finally, each setup with a user-defined quantity is traced through
 * its job, channel and sensor elements to read a unit and precision.
 */
package com.pritenix.ovr.configuration.service.online;

import static org.joox.JOOX.$;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.ImmutableNode;
import com.pritenix.ovr.configuration.model.MeasureSetup;
import com.pritenix.ovr.configuration.model.MqttPubTask;
import com.pritenix.ovr.configuration.model.Node;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.configuration.service.AbstractConfigurationParser;
import com.pritenix.ovr.configuration.service.InvalidConfigurationException;
import com.pritenix.ovr.task.model.Quantity;
import com.pritenix.ovr.task.model.QuantityUnitAndPrecision;
import com.pritenix.ovr.task.model.SingleType;
import com.pritenix.ovr.task.model.SpectrumBandType;
import com.pritenix.ovr.task.model.TaskMeasurementKindType;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.task.model.UserDefinedUnit;
import com.pritenix.ovr.task.service.TaskServiceHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;

import org.joox.JOOX;
import org.joox.Match;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Service
public class OnlineConfigurationParserImpl extends AbstractConfigurationParser {
    private static final Logger LOGGER = LoggerFactory.getLogger(OnlineConfigurationParserImpl.class);
    /**
     * Names of the parent-id attributes. getParentNodeId reads tree_parent first and falls back to
     * parent; findUserDefinedQuantity also reads parent from the node element that encloses a job.
     */
    private static final String TREE_PARENT_TAG = "tree_parent";
    private static final String PARENT_TAG = "parent";

    @Override
    public ParserResult parseTree(String xmlContent) {
        // Null or blank content is rejected before a parser is built.
        if (isUndefinedOrTrimEmpty(xmlContent)) {
            throw new InvalidConfigurationException("Xml configuration is missing");
        }
        final DocumentBuilder docBuilder = JOOX.builder();
        // External entities are never resolved
        docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));

        // The stream is closed by try-with-resources; SAX and I/O failures are rethrown as
        // InvalidConfigurationException with the cause kept.
        try (ByteArrayInputStream bis = new ByteArrayInputStream(xmlContent.getBytes(StandardCharsets.UTF_8))) {
            final Document xmlDoc = docBuilder.parse(bis);
            ConfigurationInfo configurationInfo = parseConfigurationInfo(xmlDoc, xmlContent, null);
            List<Node> nodes = createNodeListWithDatabaseAndProjectNodes(configurationInfo);
            Match routeNodes = getRequiredListOfElementFromXmlParentElementInDoc(xmlDoc, "ptroute", "node");
            Match tasks = getRequiredListOfElementFromXmlParentElementInDoc(xmlDoc, "measure_cfg", "task");
            Set<MqttPubTask> tasksToPublish = parseMqttPublishTaskList(xmlDoc);

            // Setups must be parsed before route nodes, because parseNode keeps a job node only if
            // its node_id is a key of setupMap.
            Map<Long, List<MeasureSetup>> setupMap = parseTaskSetups(tasks, tasksToPublish);
            nodes.addAll(parseRouteNodes(routeNodes, setupMap, configurationInfo));

            // The same routeNodes match and setupMap feed the unit lookup, with the workspace id
            // passed as the database id for the result keys.
            return ParserResult.of(nodes, parseUserdefinedUnits(xmlDoc, configurationInfo.getOmtInfo().getWorkspaceId(), routeNodes, setupMap));
        } catch (SAXException | IOException cause) {
            throw new InvalidConfigurationException("Failed to parse device configuration", cause);
        }
    }

    @Override
    protected Long parseChecksum(final Document xmlDoc, String xmlContent) {
        String version = $(xmlDoc).attr("version");
        // The version is compared as a string, ignoring case: "1.1.0" compares greater than
        // "1.0.0", so its checksum is read, while "1.0.0" itself gives 0 and the method returns
        // null. A checksum that is not a number makes Long.valueOf throw NumberFormatException.
        if (version != null && version.compareToIgnoreCase("1.0.0") > 0) {
            String measure_cfg_checksum = $(xmlDoc).attr("measure_cfg_checksum");
            if (measure_cfg_checksum != null && !measure_cfg_checksum.isEmpty()) {
                return Long.valueOf(measure_cfg_checksum);
            }
        }
        return null;
    }

    /**
     * The list is mutable because parseTree appends the parsed route nodes after these two.
     */
    List<Node> createNodeListWithDatabaseAndProjectNodes(ConfigurationInfo configurationInfo) {
        List<Node> nodes = new ArrayList<>();
        nodes.add(createDatabaseNode(configurationInfo));
        nodes.add(createProjectNode(configurationInfo));
        return nodes;
    }

    /**
     * The database node is the root, so no parent id is set; its id and name come from the
     * workspace.
     */
    Node createDatabaseNode(ConfigurationInfo configurationInfo) {
        return Node.builder()
                .id(configurationInfo.getOmtInfo().getWorkspaceId())
                .name(configurationInfo.getOmtInfo().getWorkspaceName())
                .configurationInfo(configurationInfo)
                .type(NodeType.DATABASE)
                .build();
    }

    /**
     * Returns null instead of a node in two cases: a job whose id has no setups left after MQTT
     * filtering, and a missing required attribute, which is logged as a warning. Callers drop
     * these nulls.
     */
    Node parseNode(Match nodeMatched, long projectId, Map<Long, List<MeasureSetup>> setupMap, ConfigurationInfo configurationInfo) {
        try {
            final String typeAttribute = getRequiredAttributeFromMatch(nodeMatched, "type", String.class);
            final NodeType nodeType = NodeType.valueOf(typeAttribute.toUpperCase(Locale.ROOT));
            final Long nodeId = getRequiredAttributeFromMatch(nodeMatched, "node_id", long.class);
            final String nodeName = getRequiredAttributeFromMatch(nodeMatched, "name", String.class);

            ImmutableNode.Builder nodeBuilder = Node.builder()
                    .id(nodeId)
                    .name(nodeName)
                    .configurationInfo(configurationInfo)
                    .type(nodeType);

            if (NodeType.JOB.equals(nodeType)) {
                if (!setupMap.containsKey(nodeId)) {
                    return null;
                }
                nodeBuilder.setup(setupMap.get(nodeId));
            }
            // A node with neither tree_parent nor parent is hung under the project. For example,
            // node 7 with no parent attribute and project id 3 gets parentId 3; the project node
            // itself gets no parent.
            Long parent = getParentNodeId(nodeMatched);
            if (parent != null) {
                nodeBuilder.parentId(parent);
            } else if (nodeId != projectId) {
                nodeBuilder.parentId(projectId);
            }

            return nodeBuilder.build();
        } catch (InvalidConfigurationException e) {
            LOGGER.warn(e.getMessage());
            return null;
        }
    }

    /**
     * The project node is parented to the workspace id, linking it to the database node.
     */
    Node createProjectNode(ConfigurationInfo configurationInfo) {
        return Node.builder()
                .id(configurationInfo.getOmtInfo().getProjectId())
                .name(configurationInfo.getOmtInfo().getProjectName())
                .type(NodeType.PROJECT)
                .configurationInfo(configurationInfo)
                .parentId(configurationInfo.getOmtInfo().getWorkspaceId())
                .build();
    }

    /**
     * Points without a parent are excluded by isOmtcTree. A duplicate node_id among the remaining
     * nodes makes Collectors.toMap throw IllegalStateException.
     */
    List<Node> parseRouteNodes(Match routeNodes, Map<Long, List<MeasureSetup>> setupMap, ConfigurationInfo configurationInfo) {
        Map<Long, Node> nodeMap = routeNodes.get().stream()
                .map(JOOX::$)
                .filter(this::isOmtcTree)
                .map(m -> parseNode(m, configurationInfo.getOmtInfo().getProjectId(), setupMap, configurationInfo))
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Node::getId, Function.identity()));

        // Ids that some node names as its parent. This set is built from the unfiltered map, so a
        // node counts as having children even if those children are dropped below.
        Set<Long> nodesWithChildren = nodeMap.values().stream()
                .map(Node::getParentId)
                .flatMap(Optional::stream)
                .collect(Collectors.toSet());

        // Keeps nodes whose parent is another parsed node or the project, and that are jobs or
        // have a child. For example, folder 5 under the project with job 9 inside keeps both,
        // while an empty folder 6 is dropped.
        return nodeMap.values()
                .stream()
                .filter(n -> n.getParentId().isPresent() && (nodeMap.containsKey(n.getParentId().get()) || configurationInfo.getOmtInfo().getProjectId().equals(n.getParentId().get())))
                .filter(n -> NodeType.JOB.equals(n.getType()) || nodesWithChildren.contains(n.getId()))

                .collect(Collectors.toList());
    }

    /**
     * A task with a missing or zero task_id yields an empty stream and a warning. Otherwise only
     * its first child element is read, and each child of that element is parsed as a spectrum or a
     * simple setup.
     */
    Stream<MeasureSetup> parseTask(Match taskMatched) {
        List<MeasureSetup> setupList = new ArrayList<>();
        Long taskId = $(taskMatched).attr("task_id", long.class);
        if (isUndefinedOrZero(taskId)) {
            LOGGER.warn("task id missing: {}", $(taskMatched));
            return setupList.stream();
        }
        Match setupMatched = $(taskMatched).child();
        setupMatched.children().get().forEach((Element setupTypeElement) -> {
            if (setupTypeElement.getTagName().equalsIgnoreCase("spectrum")) {
                parseSpectrumSetupType(setupList, taskId, setupMatched, setupTypeElement);
            } else {
                parseSimpleSetupType(setupList, taskId, setupMatched, setupTypeElement);
            }
        });

        return setupList.stream();
    }

    /**
     * The kind comes from the enclosing setup element and defaults to unknown here, unlike the
     * simple path, which skips the setup. The quantity comes from the spectrum element's quant
     * attribute and is shared by every single below it.
     */
    private void parseSpectrumSetupType(List<MeasureSetup> setupList, Long taskId, Match setupMatched, Element setupTypeElement) {
        TaskMeasurementKindType kind = getOptionalEnumAttributeFromMatch(setupMatched, "kind", TaskMeasurementKindType.class)
                .orElse(TaskMeasurementKindType.unknown);

        Quantity quantity = Quantity.of($(setupTypeElement).attr("quant"));

        $(setupTypeElement).children(context -> "single_group".equalsIgnoreCase($(context.element()).tag())).get()
                .forEach(singleGroupElement -> parseSpectrumSingle(singleGroupElement, taskId, quantity, kind, setupList));
    }

    /**
     * Each single inside each single_group becomes one setup carrying the shared task id, quantity
     * and kind. Singles with a missing or zero res_id are skipped with a warning.
     */
    private void parseSpectrumSingle(Element singleGroupElement, Long taskId, Quantity quantity, TaskMeasurementKindType kind, List<MeasureSetup> setupList) {
        $(singleGroupElement).children(context -> "single".equalsIgnoreCase($(context.element()).tag())).get()
                .forEach(singleElement -> {
                    String type = $(singleElement).attr("type");
                    SingleType singleType = SingleType.valueOfName(type);
                    String name = $(singleElement).attr("name");

                    SpectrumBandType bandType = getEnumAttributeFromMatch($(singleElement), "bandtype", SpectrumBandType.class);

                    Long resultId = $(singleElement).attr("res_id", long.class);
                    if (isUndefinedOrZero(resultId)) {
                        LOGGER.warn("task info missing: {}", $(singleElement));
                    } else {
                        MeasureSetup.Builder setupBuilder = MeasureSetup.builder()
                                .spectrumBandType(bandType)
                                .kind(kind)
                                .quantity(quantity)
                                .name(name)
                                .resultId(resultId)
                                .taskId(taskId)
                                .singleType(Optional.ofNullable(singleType));
                        MeasureSetup measureSetup = setupBuilder.build();

                        setupList.add(measureSetup);
                    }
                });
    }

    /**
     * Builds at most one setup from a non-spectrum element; nothing is added when data is missing.
     */
    private void parseSimpleSetupType(List<MeasureSetup> setupList, Long taskId, Match setupMatched, Element setupTypeElement) {
        Optional<TaskMeasurementKindType> kind = getOptionalEnumAttributeFromMatch(setupMatched, "kind", TaskMeasurementKindType.class);

        String name = $(setupTypeElement).attr("name");
        // A blank name on the element falls back to the name of the enclosing setup element.
        if (isUndefinedOrTrimEmpty(name)) {
            name = $(setupMatched).attr("name");
        }

        boolean isKindMissing = !kind.isPresent();
        Quantity quantity = parseMeasurementSetupQuantity(setupTypeElement);
        String type = $(setupTypeElement).attr("type");
        SingleType singleType = SingleType.valueOfName(type);

        Long resultId = $(setupTypeElement).attr("res_id", long.class);

        // Missing info is checked before a missing kind, so each skipped element logs exactly one
        // warning. A missing res_id, an UNKNOWN quantity or a blank name each count as missing
        // info.
        boolean isInfoMissing = isUndefinedOrZero(resultId) || quantity == Quantity.UNKNOWN || isUndefinedOrTrimEmpty(name);

        if (isInfoMissing) {
            LOGGER.warn("task info missing: {}", $(setupTypeElement));
        } else if (isKindMissing) {
            LOGGER.warn("task kind missing: {}", $(setupMatched));
        } else {
            MeasureSetup.Builder setupBuilder = MeasureSetup.builder()
                    .kind(kind.orElse(null))
                    .quantity(quantity)
                    .name(name)
                    .resultId(resultId)
                    .taskId(taskId)
                    .singleType(Optional.ofNullable(singleType));
            MeasureSetup measureSetup = setupBuilder.build();

            setupList.add(measureSetup);
        }
    }

    /**
     * Setups absent from the MQTT publish list are dropped before grouping, so a task with none
     * left gets no key. Its job nodes are then dropped in parseNode.
     */
    Map<Long, List<MeasureSetup>> parseTaskSetups(Match tasks, Set<MqttPubTask> tasksToPublish) {
        return tasks.get().stream()
                .map(JOOX::$)
                .flatMap(this::parseTask)
                .filter(ms -> isPresentInMqttPubList(ms, tasksToPublish))
                .collect(Collectors.groupingBy(MeasureSetup::getTaskId));
    }

    /**
     * A node with no type attribute is excluded. A point node is kept only when it names a parent;
     * every other type passes.
     */
    private boolean isOmtcTree(Match node) {
        final String nodeAttribute = $(node).attr("type");
        if (isUndefinedOrTrimEmpty(nodeAttribute)) {
            return false;
        }
        final NodeType nodeType = NodeType.valueOf(nodeAttribute.toUpperCase(Locale.ROOT));
        final Long parent = getParentNodeId(node);

        return !NodeType.POINT.equals(nodeType) || parent != null;
    }

    /**
     * Channels and sensors are looked up once and shared by every setup. Two setups mapping to the
     * same TaskResultKey make Collectors.toMap throw IllegalStateException.
     */
    private Map<TaskResultKey, QuantityUnitAndPrecision> parseUserdefinedUnits(Document xmlDoc, Long dbId, Match routeNodes, Map<Long, List<MeasureSetup>> setupMap) {
        Match channels = getRequiredListOfElementFromXmlParentElementInDoc(xmlDoc, "measure_cfg", "channel");
        Match sensors = getRequiredListOfElementFromXmlParentElementInDoc(xmlDoc, "measure_cfg", "sensor");
        return setupMap.values().stream()
                .flatMap(Collection::stream)
                .map(setup -> toUserDefindedUnit(setup, dbId, routeNodes, channels, sensors))
                .flatMap(Optional::stream)
                .collect(Collectors.toMap(UserDefinedUnit::getId, UserDefinedUnit::getUnitAndPrecision));
    }

    private Optional<UserDefinedUnit> toUserDefindedUnit(MeasureSetup setup, long dbId, Match routeNodes, Match channels, Match sensors) {
        // Only UDEF setups produce a unit. If no user_quant is found, the result is empty and the
        // setup is left out of the map. A prec attribute that is missing or not an integer makes
        // Integer.parseInt throw.
        if (setup.getQuantity() == Quantity.UDEF) {
            String taskId = Long.toString(setup.getTaskId());
            Optional<Match> userQuant = findUserDefinedQuantity(taskId, routeNodes, channels, sensors);
            return userQuant.map(uq -> UserDefinedUnit.builder()
                    .id(TaskServiceHelper.taskResultKeyOf(setup, dbId))
                    .unitAndPrecision(QuantityUnitAndPrecision.of(uq.attr("unit"), Integer.parseInt(uq.attr("prec"))))
                    .build());
        }
        return Optional.empty();
    }

    // Follows job node -> parent channel node -> channel -> sensor to the sensor's user-defined quantity
    private Optional<Match> findUserDefinedQuantity(String taskId, Match routeNodes, Match channels, Match sensors) {
        // Job elements are found by XPath in the default namespace bound to the pritenix cm URI.
        // The one whose task_ref equals the task id is chosen, and its parent node element's
        // parent attribute gives the id of the channel node.
        Match jobNodes = $(routeNodes).namespace("", "http://www.pritenix.com/cm").xpath("//:node/:job");
        Match jobNode = jobNodes.matchAttr("task_ref", taskId);
        String jobNodeParentId = jobNode.parent().attr(PARENT_TAG);
        Match jobChannelNode = routeNodes.matchAttr("node_id", jobNodeParentId);

        // The channel node's channel_ref selects the channel, and the channel's sensor_ref selects
        // the sensor.
        String channelId = jobChannelNode.attr("channel_ref");
        Match channel = channels.matchAttr("id", channelId);
        String sensorId = channel.attr("sensor_ref");

        Match sensor = sensors.matchAttr("id", sensorId);
        // child() gives an empty match, not null, when the sensor has no user_quant.
        return Optional.of(sensor.child("user_quant")).filter(Match::isNotEmpty);
    }

    /**
     * Parent ids are read as Long, preferring tree_parent over parent. Null means the node names
     * no parent.
     */
    private Long getParentNodeId(Match nodeMatch) {
        Long parent = $(nodeMatch).attr(TREE_PARENT_TAG, Long.class);
        if (parent == null) parent = $(nodeMatch).attr(PARENT_TAG, Long.class);
        return parent;
    }
}
