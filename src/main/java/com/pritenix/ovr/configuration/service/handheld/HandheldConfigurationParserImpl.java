/*
 * Turns a handheld route XML configuration into a flat list of nodes plus a map of user-defined
 * units per task result. parseTree parses the document with external entities read as empty input.
 * It then reads route info, route tasks, measurement setups, the machine tree, MQTT publish tasks
 * and sensors, in that order. Setups are filtered by the MQTT list, route tasks without setups are
 * dropped, and processXmlContent emits a database node, the tree nodes and one job node per
 * remaining task. Lists are changed in place, so processUserDefinedUnits must run after
 * processXmlContent.
 */
package com.pritenix.ovr.configuration.service.handheld;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.MeasureSetup;
import com.pritenix.ovr.configuration.model.MeasureSetupType;
import com.pritenix.ovr.configuration.model.MqttPubTask;
import com.pritenix.ovr.configuration.model.Node;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.configuration.model.Sensor;
import com.pritenix.ovr.configuration.model.handheld.ImmutableRouteMachineTreeNode;
import com.pritenix.ovr.configuration.model.handheld.RouteMachineTreeNode;
import com.pritenix.ovr.configuration.model.handheld.RouteMachineTreeNodeType;
import com.pritenix.ovr.configuration.model.handheld.RouteTask;
import com.pritenix.ovr.configuration.service.AbstractConfigurationParser;
import com.pritenix.ovr.configuration.service.InvalidConfigurationException;
import com.pritenix.ovr.task.model.Quantity;
import com.pritenix.ovr.task.model.QuantityUnitAndPrecision;
import com.pritenix.ovr.task.model.RpmType;
import com.pritenix.ovr.task.model.SingleType;
import com.pritenix.ovr.task.model.TaskMeasurementKindType;
import com.pritenix.ovr.task.model.TaskResultKey;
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
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;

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

import static java.util.stream.Collectors.toList;
import static java.util.stream.Collectors.toMap;
import static java.util.stream.Collectors.toSet;

/**
 * Spring service; the element and attribute helpers and parseConfigurationInfo are inherited from
 * AbstractConfigurationParser, which this class feeds with the route name.
 */
@Service
public class HandheldConfigurationParserImpl extends AbstractConfigurationParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(HandheldConfigurationParserImpl.class);

    /**
     * Precision given to a sensor's user-defined unit when its user_quant element has a unit but
     * no prec attribute, so unit present and prec absent gives precision 3.
     */
    private static final int USER_DEF_DEFAULT_PRECISION = 3;

    @Override
    public ParserResult parseTree(final String xml) {
        // Input that isUndefinedOrTrimEmpty rejects fails fast with InvalidConfigurationException,
        // before the XML parser is involved.
        if (isUndefinedOrTrimEmpty(xml)) {
            throw new InvalidConfigurationException("xml configuration is missing");
        }
        // The string is encoded as UTF-8 bytes so the parser reads it from a stream;
        // try-with-resources closes the stream even when parsing throws.
        try (final ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))) {
            final DocumentBuilder docBuilder = JOOX.builder();
            // never resolve external entities
            docBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
            final Document xmlDoc = docBuilder.parse(bis);

            // Runs first because parseTreeStructure needs the workspace id from this result.
            final ConfigurationInfo configurationInfo = parseConfigurationInfoWithRouteName(xmlDoc, xml);

            final List<RouteTask> routeTasks = parseRouteTask(xmlDoc);
            final List<MeasureSetup> routeMeasureSetup = parseMeasurementSetups(xmlDoc);
            final List<RouteMachineTreeNode> routeMachineTreeNodes = parseTreeStructure(configurationInfo, xmlDoc);
            final Set<MqttPubTask> mqttPubTaskSet = parseMqttPublishTaskList(xmlDoc);
            // Must run before processXmlContent: a setup group emptied here makes the later
            // validation drop every route task that refers to it.
            filterTasksMeasurementSetupListByMqttPubList(routeMeasureSetup, mqttPubTaskSet);
            final List<Node> nodes = processXmlContent(configurationInfo, routeTasks, routeMeasureSetup, routeMachineTreeNodes);

            // Units are resolved only after the nodes exist, because they are matched against
            // job-node setups and against routeTasks as trimmed inside processXmlContent.
            final List<Sensor> sensors = parseUserDefinedSensors(xmlDoc);
            final Map<TaskResultKey, QuantityUnitAndPrecision> taskResultIdUserDefinedUnitMap
                = processUserDefinedUnits(configurationInfo, sensors, routeTasks, nodes);

            return ParserResult.of(nodes, taskResultIdUserDefinedUnitMap);
        } catch (SAXException | IOException e) {
            // SAX and IO failures are wrapped so callers see one exception type, with the cause
            // kept.
            throw new InvalidConfigurationException("Failed to parse device configuration", e);
        }
    }

    /**
     * Reads the required name attribute of routeinfo and passes it to the inherited
     * parseConfigurationInfo as the route name.
     */
    ConfigurationInfo parseConfigurationInfoWithRouteName(final Document xml, final String xmlContent) {
        final Match routeInfo = getRequiredElementFromXmlDoc(xml, "routeinfo");
        final String routeName = getRequiredAttributeFromMatch(routeInfo, "name", String.class);
        return super.parseConfigurationInfo(xml, xmlContent, routeName);
    }

    /**
     * Checksum over the raw text, not the DOM. The regex first strips from '<omt' to the last '>'
     * on that line, then every whitespace character, so reformatting leaves the value unchanged:
     * <a x='1'/> and <a  x='1' /> hash the same bytes. Whitespace inside attribute values is
     * removed as well.
     */
    @Override
    protected Long parseChecksum(final Document xmlDoc, final String xmlContent) {
        final CRC32 crc32 = new CRC32();
        final byte[] bytes = xmlContent
            .replaceAll("\\<omt.*\\>", "") // remove omt tag
            .replaceAll("\\s+", "") // remove all whitespace
            .getBytes();
        crc32.update(bytes, 0, bytes.length);

        return crc32.getValue();
    }

    /**
     * Walks measlocation_tasklists/measlocation_tasklist and flattens the routetask children of
     * every list into one list, in document order.
     */
    List<RouteTask> parseRouteTask(final Document xml) {
        final Match tasks = getRequiredListOfElementFromXmlParentElementInDoc(xml, "measlocation_tasklists", "measlocation_tasklist");
        return tasks.get()
            .stream()
            .map(JOOX::$)
            .flatMap(this::parseRouteTaskList)
            .collect(toList());
    }

    /**
     * Every routetask under a list inherits the list's measlocation_ref, which later becomes its
     * job node's parent id.
     */
    Stream<RouteTask> parseRouteTaskList(final Match taskList) {
        final Long measlocation_ref = getRequiredAttributeFromMatch(taskList, "measlocation_ref", long.class);
        return JOOX.$(taskList)
            .find("routetask").get().stream()
            .map(route -> parseRouteTask(measlocation_ref, route));
    }

    /**
     * A routetask needs task_id, name and a meas_setup child with meas_setup_ref. sensor_ref is
     * optional, and spm_norm counts only by its presence; no value is read from it.
     */
    RouteTask parseRouteTask(final Long measlocation_ref, Element route) {
        try {
            final Long task_id = getRequiredAttributeFromMatch(JOOX.$(route), "task_id", long.class);
            final String name = getRequiredAttributeFromMatch(JOOX.$(route), "name", String.class);
            final Long measSetupId = getRequiredAttributeFromMatch(JOOX.$(route).find("meas_setup"), "meas_setup_ref", long.class);
            final Optional<Long> sensorId = getOptionalAttributeFromMatch(JOOX.$(route).find("sensor"), "sensor_ref", Long.class);
            final Optional<Match> spmNorm = getOptionalElementFromMatch(JOOX.$(route), "spm_norm");
            return RouteTask.builder().measLocationId(measlocation_ref).taskId(task_id)
                .measSetupId(measSetupId)
                .name(name)
                .sensorId(sensorId)
                .spmNormalized(spmNorm.isPresent())
                .build();
        } catch (InvalidConfigurationException e) {
            // Rethrown with the measlocation_ref of the list being read so the failing list can be
            // found; the original exception stays as the cause.
            throw new InvalidConfigurationException(
                "While processing measlocation_tasklist with measurement_ref=" + Long.toString(measlocation_ref) + " error occurs.", e);
        }
    }

    /**
     * measure_setups holds setup groups with an id and an optional kind. Each supported child of a
     * group becomes one MeasureSetup carrying the group id as its task id, so one group can yield
     * several setups under the same id.
     */
    List<MeasureSetup> parseMeasurementSetups(final Document document) {
        final Match measureSetups = getRequiredElementFromXmlDoc(document, "measure_setups");
        return measureSetups.children().get().stream()
            .map(setupTypeMatch -> {
                final Long routeMeasurementSetupId = getRequiredAttributeFromMatch(JOOX.$(setupTypeMatch), "id", Long.class);
                final TaskMeasurementKindType routeMeasurementSetupKind = getRouteMeasurementSetupKind(setupTypeMatch);

                // Children whose tag names no MeasureSetupType are dropped by the filter, so the
                // valueOf call below cannot fail on the tag.
                return JOOX.$(setupTypeMatch).children().get().stream()
                    .filter(this::isTaskMeasurementSetupTypeSupported)
                    .map(taskSetup -> {

                        final Match taskSetupMatch = JOOX.$(taskSetup);

                        final String tag = taskSetupMatch.tag();
                        final MeasureSetupType measureSetupType = MeasureSetupType.valueOf(tag);
                        final Quantity routeMeasurementSetupQuantity = parseMeasurementSetupQuantity(taskSetup);
                        final String routeMeasurementSetupName = taskSetupMatch.attr("name");

                        // The fallback reads res_id on the measure_setups element itself, not on
                        // the group.
                        final Long routeMeasurementSetupResultId = getRouteMeasurementSetupResultId(taskSetup, measureSetups);

                        // The type attribute becomes a SingleType only for single tags and an
                        // RpmType only for rpm tags; other tags leave both empty. A type value
                        // with no matching constant makes valueOf throw.
                        final String routeMeasurementSetupTypeString = taskSetupMatch.attr("type");
                        final SingleType routeMeasurementSetupSingleType =
                            measureSetupType.equals(MeasureSetupType.single) ? SingleType.valueOf(routeMeasurementSetupTypeString) : null;

                        final RpmType routeMeasurementSetupRpmType =
                            measureSetupType.equals(MeasureSetupType.rpm) ? RpmType.valueOf(routeMeasurementSetupTypeString) : null;

                        // A missing result id, unknown quantity or blank name is only logged; the
                        // setup is still built and returned.
                        final boolean isInfoMissing = isUndefinedOrZero(routeMeasurementSetupResultId)
                            || routeMeasurementSetupQuantity == Quantity.UNKNOWN
                            || isUndefinedOrTrimEmpty(routeMeasurementSetupName);
                        if (isInfoMissing) {
                            LOGGER.warn("task info missing: {}", JOOX.$(setupTypeMatch));
                        }

                        return MeasureSetup.builder()
                            .taskId(routeMeasurementSetupId)
                            .kind(routeMeasurementSetupKind)
                            .quantity(routeMeasurementSetupQuantity)
                            .name(routeMeasurementSetupName)
                            .resultId(routeMeasurementSetupResultId)
                            .singleType(Optional.ofNullable(routeMeasurementSetupSingleType))
                            .rpmType(Optional.ofNullable(routeMeasurementSetupRpmType))
                            .build();
                    })
                    .filter(Objects::nonNull)
                    .collect(toList());
            })
            .flatMap(Collection::stream)
            .collect(toList());
    }


    /**
     * Probes with valueOf: any exception means unsupported, which is logged with the element's
     * res_id and answered false.
     */
    private boolean isTaskMeasurementSetupTypeSupported(final Element taskSetup) {
        final String tag = JOOX.$(taskSetup).tag();
        try {
            MeasureSetupType.valueOf(tag);
        } catch (Exception e) {
            final String resultId = JOOX.$(taskSetup).attr("res_id", String.class);
            LOGGER.warn("Not supported measurement setup tag {} with res_id {}", tag, resultId);
            return false;
        }
        return true;
    }

    /**
     * A missing kind attribute yields null, so setups from that group have a null kind and are
     * never treated as spm in verifySpmNormalizationMeasureSetups.
     */
    private TaskMeasurementKindType getRouteMeasurementSetupKind(final Element setup) {
        final Optional<TaskMeasurementKindType> kind = getOptionalEnumAttributeFromMatch(JOOX.$(setup), "kind", TaskMeasurementKindType.class);
        return kind.orElse(null);
    }

    /**
     * When the child's res_id is undefined or zero, the res_id of measure_setups is used:
     * res_id='0' under measure_setups res_id='5' gives 5. If both fail the check, the second value
     * is returned unchanged.
     */
    private Long getRouteMeasurementSetupResultId(final Element setupTask, final Match setup) {
        Long ref_id = JOOX.$(setupTask).attr("res_id", long.class);
        if (isUndefinedOrZero(ref_id)) {
            ref_id = JOOX.$(setup).attr("res_id", long.class);
        }
        return ref_id;
    }

    /**
     * Top-level machinetree children get the workspace id as parent, which is also the database
     * node's id, tying the tree to the root node made in processXmlContent.
     */
    List<RouteMachineTreeNode> parseTreeStructure(final ConfigurationInfo configurationInfo,
                                                  final Document xml) {
        final Match machinetree = JOOX.$(xml).find("machinetree");
        final List<RouteMachineTreeNode> result = new ArrayList<>();
        machinetree.children().forEach(element -> parseTreeStructureElement(result, element,
            Optional.of(configurationInfo.getOmtInfo().getWorkspaceId())));

        return flattenTriaxPlaneNode(result);
    }

    /**
     * Removes plane nodes and re-parents their children to the plane's parent.
     */
    List<RouteMachineTreeNode> flattenTriaxPlaneNode(final List<RouteMachineTreeNode> configurationNodesList) {
        // Every plane must have a parent id, or get() throws; a repeated plane id makes toMap
        // throw IllegalStateException.
        final Map<Long, Long> planeIdToParentIdMap = configurationNodesList.stream()
            .filter(node -> node.getType() == RouteMachineTreeNodeType.PLANE)
            .collect(toMap(node -> node.getNodeId(), node -> node.getParentId().get()));

        return configurationNodesList.stream()
            .filter(node -> node.getType() != RouteMachineTreeNodeType.PLANE)
            .map(node -> {
                // Example: machine 10 > plane 20 > measlocation 30 becomes machine 10 >
                // measlocation 30, since parent 20 maps to 10.
                if (node.getParentId().isPresent()) {
                    final Long parentIdOfPlaneNode = planeIdToParentIdMap.get(node.getParentId().get());
                    if (parentIdOfPlaneNode != null) {
                        return RouteMachineTreeNode.builder().from(node).parentId(parentIdOfPlaneNode).build();
                    }
                }
                return node;
            }).collect(toList());
    }

    /**
     * Depth-first walk that appends nodes in document pre-order. The tag is upper-cased to a
     * RouteMachineTreeNodeType, so machine_train gives MACHINE_TRAIN; a tag with no constant makes
     * valueOf throw IllegalArgumentException. A non-navigable element is skipped together with its
     * whole subtree.
     */
    void parseTreeStructureElement(final List<RouteMachineTreeNode> treeNodeList, final Element treeElement,
                                   final Optional<Long> parentId) {
        final String tag = JOOX.$(treeElement).tag();
        final RouteMachineTreeNodeType nodeType = RouteMachineTreeNodeType.valueOf(tag.toUpperCase(Locale.ROOT));

        if (nodeType.isNavigable()) {
            final String name = JOOX.$(treeElement).attr("name");
            final Long node_id = JOOX.$(treeElement).attr("node_id", long.class);
            final ImmutableRouteMachineTreeNode machineTreeNode =
                RouteMachineTreeNode.builder().name(name).nodeId(node_id).parentId(parentId).type(nodeType).build();
            treeNodeList.add(machineTreeNode);
            JOOX.$(treeElement).children().forEach(
                treeElementChild -> parseTreeStructureElement(treeNodeList, treeElementChild, Optional.of(node_id)));
        }
    }

    /**
     * An empty MQTT set means no filtering; otherwise only setups accepted by
     * isPresentInMqttPubList remain, and the list is changed in place.
     */
    void filterTasksMeasurementSetupListByMqttPubList(final List<MeasureSetup> routeMeasureSetup,
                                                      final Set<MqttPubTask> mqttPubTaskSet) {
        if (!mqttPubTaskSet.isEmpty()) {
            routeMeasureSetup.removeIf(measSetup -> !isPresentInMqttPubList(measSetup, mqttPubTaskSet));
        }
    }

    /**
     * Output order is fixed: the database node, then the tree nodes, then one job node per route
     * task.
     */
    List<Node> processXmlContent(final ConfigurationInfo configurationInfo,
                                 final List<RouteTask> routeTasks,
                                 final List<MeasureSetup> measureSetup,
                                 final List<RouteMachineTreeNode> routeMachineTreeNodes) {
        final ArrayList<Node> result = new ArrayList<>();
        result.add(createDatabaseNode(configurationInfo));
        createNavigableNodes(result, configurationInfo, routeMachineTreeNodes);

        // Setups are keyed by their task id, which is the measure_setups child id; a route task
        // finds its setups through its meas_setup_ref.
        final Map<Long, List<MeasureSetup>> measSetupIdMap = measureSetup.stream()
            .collect(Collectors.groupingBy(MeasureSetup::getTaskId));
        // Removes tasks from routeTasks in place, which ensures the map lookup in createTaskNodes
        // finds a group for every remaining task.
        validateThatAllRouteTaskHaveMeasureSetup(routeTasks, measSetupIdMap);

        routeTasks.stream()
            .map(task -> createTaskNodes(task, configurationInfo, measSetupIdMap))
            .forEach(node -> result.add(node));
        return result;
    }

    /**
     * Each job node hangs under its measlocation_ref, the id of a MEASLOCATION tree node. Setups
     * are copied with the task id swapped in: group 7 used by tasks 100 and 101 yields one set of
     * copies under 100 and another under 101.
     */
    private Node createTaskNodes(final RouteTask task, final ConfigurationInfo configurationInfo,
                                 final Map<Long, List<MeasureSetup>> measSetupIdMap) {
        return Node.builder().
            id(task.getTaskId())
            .name(task.getName())
            .configurationInfo(configurationInfo)
            .type(NodeType.JOB)
            .parentId(task.getMeasLocationId())
            // The task takes the setups it references under its own id, the id of its job node.
            .addAllSetup(verifySpmNormalizationMeasureSetups(task, measSetupIdMap.get(task.getMeasSetupId()).stream()
                .map(ms -> MeasureSetup.builder().from(ms).taskId(task.getTaskId()).build())
                .collect(toList())))
            .build();
    }

    /**
     * Only a task with spm_norm has its spm-kind setups marked normalized; other kinds, and all
     * setups of unflagged tasks, pass through unchanged.
     */
    private List<MeasureSetup> verifySpmNormalizationMeasureSetups(final RouteTask task, final List<MeasureSetup> measure) {
        if (task.getSpmNormalized()) {
            return measure.stream().map(ms -> {
                if (ms.getKind() == TaskMeasurementKindType.spm) {
                    return MeasureSetup.builder().from(ms).spmNormalized(true).build();
                }
                return ms;
            }).collect(toList());
        }
        return measure;
    }


    /**
     * Root node: its id is the workspace id, which parseTreeStructure gives top-level tree nodes
     * as their parent.
     */
    private Node createDatabaseNode(final ConfigurationInfo configurationInfo) {
        return Node.builder().type(NodeType.DATABASE)
            .id(configurationInfo.getOmtInfo().getWorkspaceId())
            .name(configurationInfo.getOmtInfo().getWorkspaceName())
            .configurationInfo(configurationInfo)
            .build();
    }

    /**
     * The node type comes from convertRouteNodeTypeToNodeType, which checks against the project id
     * first.
     */
    private Node createNavigableNode(final ConfigurationInfo configurationInfo, RouteMachineTreeNode treeNode) {
        return Node.builder().id(treeNode.getNodeId())
            .name(treeNode.getName())
            .configurationInfo(configurationInfo)
            .type(convertRouteNodeTypeToNodeType(configurationInfo.getOmtInfo().getProjectId(), treeNode))
            .parentId(treeNode.getParentId())
            .build();
    }

    private void createNavigableNodes(List<Node> result, final ConfigurationInfo configurationInfo,
                                      List<RouteMachineTreeNode> routeMachineTreeNodes) {
        routeMachineTreeNodes.stream()
            .forEach(routeNode -> result.add(createNavigableNode(configurationInfo, routeNode)));
    }

    /**
     * Example: tasks referring to setups 7 and 9 when only group 7 exists leave {9}; a warning is
     * logged and every task with reference 9 is removed.
     */
    void validateThatAllRouteTaskHaveMeasureSetup(final List<RouteTask> routeTasks,
                                                  final Map<Long, List<MeasureSetup>> measSetupIdMap) {
        final Set<Long> measSetupIds = routeTasks.stream().map(RouteTask::getMeasSetupId).collect(toSet());
        final Set<Long> keySet = measSetupIdMap.keySet();
        // removeAll leaves only setup references that have no setup group; each is logged and all
        // route tasks with that reference are removed.
        measSetupIds.removeAll(keySet);
        measSetupIds.forEach(measSetupId -> {
            LOGGER.warn("Route task meas_setup_ref=" + measSetupId + " doesn't have meas setup element. Task will not be processed.");
            routeTasks.removeIf(task -> task.getMeasSetupId().equals(measSetupId));
        });
    }

    /**
     * Two steps: task id to unit from the sensors, then each job-node setup's result key to its
     * task's unit.
     */
    private Map<TaskResultKey, QuantityUnitAndPrecision> processUserDefinedUnits(final ConfigurationInfo configurationInfo,
                                                                                 final List<Sensor> sensors,
                                                                                 final List<RouteTask> routeTasks,
                                                                                 final List<Node> nodes) {
        final Map<Long, QuantityUnitAndPrecision> taskIdUserDefinedUnitMap = mapUserDefinedUnitsPerTaskId(sensors, routeTasks);
        return processUserDefinedUnitPerTaskResultId(configurationInfo, taskIdUserDefinedUnitMap, nodes);
    }

    /**
     * Tasks without sensor_ref, or whose sensor is not found or has no user-defined unit, produce
     * null and are filtered out. A task id repeated among the remaining tasks makes toMap throw
     * IllegalStateException.
     */
    private Map<Long, QuantityUnitAndPrecision> mapUserDefinedUnitsPerTaskId(final List<Sensor> sensors,
                                                                             final List<RouteTask> routeTasks) {
        return routeTasks.stream()
            .filter(task -> task.getSensorId().isPresent())
            .map(task -> createPairOfTaskResultIdAndSensor(task, findSensorByIdInSensorList(task.getSensorId().get(), sensors)))
            .filter(Objects::nonNull)
            .collect(toMap(
                entry -> entry.getKey(),
                entry -> entry.getValue()
            ));
    }

    /**
     * Only sensors passing isSensorWithUserDefinedUnit can match; the first sensor with the id
     * wins.
     */
    private Optional<Sensor> findSensorByIdInSensorList(final Long sensorId, final List<Sensor> sensors) {
        return sensors.stream()
            .filter(sensor -> sensor.isSensorWithUserDefinedUnit() && sensorId.equals(sensor.getId()))
            .findFirst();
    }

    private Map.Entry<Long, QuantityUnitAndPrecision> createPairOfTaskResultIdAndSensor(final RouteTask task,
                                                                                        final Optional<Sensor> sensor) {
        // The precision get relies on parseSensor, which fills in a precision whenever a unit is
        // present.
        if (sensor.isPresent()) {
            final QuantityUnitAndPrecision userDef =
                QuantityUnitAndPrecision.of(sensor.get().getUserDefUnit().get(), sensor.get().getUserDefPrecision().get());

            return Map.entry(task.getTaskId(), userDef);
        }
        return null;
    }

    /**
     * Job-node setups carry the task id set in createTaskNodes, so they match the task-id map
     * directly; every setup of a task with a unit gets that unit under its own TaskResultKey. Two
     * setups with the same key make toMap throw.
     */
    private Map<TaskResultKey, QuantityUnitAndPrecision> processUserDefinedUnitPerTaskResultId(final ConfigurationInfo configurationInfo,
                                                                                               final Map<Long, QuantityUnitAndPrecision> taskIdUserDefinedUnitMap,
                                                                                               final List<Node> nodes) {
        return nodes.stream()
            .filter(node -> node.getType().equals(NodeType.JOB))
            .map(Node::getSetup)
            .flatMap(Collection::stream)
            .filter(ms -> taskIdUserDefinedUnitMap.keySet()
                .contains(ms.getTaskId()))
            .collect(toMap(
                ms -> TaskServiceHelper.taskResultKeyOf(ms, configurationInfo.getOmtInfo().getWorkspaceId()),
                ms -> taskIdUserDefinedUnitMap.get(ms.getTaskId())
            ));
    }

    /**
     * Every sensor element under sensors is parsed, whether or not it has a user-defined unit;
     * filtering happens later in findSensorByIdInSensorList.
     */
    List<Sensor> parseUserDefinedSensors(final Document xml) {
        final Match sensors = getRequiredListOfElementFromXmlParentElementInDoc(xml, "sensors", "sensor");
        return sensors.get().stream()
            .map(JOOX::$)
            .map(this::parseSensor)
            .collect(toList());
    }

    /**
     * id, name, type and quant are required; user_quant is optional. A prec without a unit is kept
     * as it is, and no default applies.
     */
    private Sensor parseSensor(final Match sensor) {
        final Long sensorId = getRequiredAttributeFromMatch(sensor, "id", long.class);
        final String sensorName = getRequiredAttributeFromMatch(sensor, "name", String.class);
        final String sensorType = getRequiredAttributeFromMatch(sensor, "type", String.class);
        final String sensorQuantityType = getRequiredAttributeFromMatch(sensor, "quant", String.class);
        Optional<String> userDefUnit = getOptionalAttributeFromMatch(sensor.find("user_quant"), "unit", String.class);
        Optional<Integer> userDefPrecision = getOptionalAttributeFromMatch(sensor.find("user_quant"), "prec", Integer.class);
        if (userDefUnit.isPresent() && !userDefPrecision.isPresent()) {
            userDefPrecision = Optional.of(USER_DEF_DEFAULT_PRECISION);
        }

        return Sensor.builder()
            .id(sensorId)
            .name(sensorName)
            .quantity(sensorQuantityType)
            .type(sensorType)
            .userDefUnit(userDefUnit)
            .userDefPrecision(userDefPrecision)
            .build();
    }

    /**
     * The project id check comes before the element type, so a tree node whose id equals the
     * project id becomes PROJECT whatever its tag. Planes were already removed by
     * flattenTriaxPlaneNode; any other type without a case here throws
     * InvalidConfigurationException.
     */
    private NodeType convertRouteNodeTypeToNodeType(final Long projectId, final RouteMachineTreeNode treeNode) {
        if (projectId.equals(treeNode.getNodeId())) {
            return NodeType.PROJECT;
        }

        switch (treeNode.getType()) {

            case LOCATION:
                return NodeType.LOCATION;
            case MACHINE_TRAIN:
                return NodeType.TRAIN;
            case MACHINE:
                return NodeType.MACHINE;
            case MEASLOCATION:
                return NodeType.POINT;
            default:
                throw new InvalidConfigurationException(
                    "Coudn't convert xml node type of id = " + treeNode.getNodeId() + " of type " + treeNode.getType());
        }
    }

}
