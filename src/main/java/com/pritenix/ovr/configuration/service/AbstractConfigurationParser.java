package com.pritenix.ovr.configuration.service;

import static org.joox.JOOX.$;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceInfo;
import com.pritenix.ovr.configuration.model.DeviceType;
import com.pritenix.ovr.configuration.model.MeasureSetup;
import com.pritenix.ovr.configuration.model.MqttPubTask;
import com.pritenix.ovr.configuration.model.NodeType;
import com.pritenix.ovr.configuration.model.OmtInfo;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.configuration.model.TopicUsageType;
import com.pritenix.ovr.task.model.Quantity;
import com.pritenix.ovr.task.model.TaskMeasurementKindType;
import com.pritenix.ovr.task.model.TaskResultType;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.joox.JOOX;
import org.joox.Match;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract configuration parser
 */
public abstract class AbstractConfigurationParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfigurationParser.class);

    /**
     * Returns node default names used when node name is not present in xml.
     *
     * @param nodeType indicating type of node, for which default name should be
     * returned
     * @return default node name, empty for unsupported node types
     */
    public String defaultName(NodeType nodeType) {
        // Any other node type falls through to the empty string.
        switch (nodeType) {
            case DATABASE:
                return "DATABASE_NAME";
            case PROJECT:
                return "PROJECT_NAME";
        }
        return "";
    }

    /**
     * Parses xml of given content.
     *
     * @param xmlContent xml content
     * @return tree of route configuration nodes
     */
    public abstract ParserResult parseTree(String xmlContent);

    /**
     * Parses and returns OMT info.
     *
     * @param omt JOOX Match for omt xml element
     * @param routeName name of route
     * @return instantiated OMT info from parsed omt xml
     */
    protected OmtInfo parseOmt(Match omt, String routeName) {
        // A blank or missing ws_name or project_name falls back to its default name rather than
        // failing.
        final String workspaceName = verifyDatabaseNameAndReturnDefaultIfInvalid(omt.attr("ws_name"));
        final String projectName = verifyProjectNameAndReturnDefaultIfInvalid(omt.attr("project_name"));
        final Long routeId = getRequiredAttributeFromMatch(omt, "route_id", Long.class);
        final Long workspaceId = getRequiredAttributeFromMatch(omt, "ws_id", Long.class);
        final Long projectId = getRequiredAttributeFromMatch(omt, "project_id", Long.class);
        final String compTimeString = getRequiredAttributeFromMatch(omt, "route_ctime", String.class);
        // Needs an ISO date-time such as 2020-01-02T03:04:05; any other format makes parse throw
        // DateTimeParseException, which is not an InvalidConfigurationException.
        final LocalDateTime ctime = LocalDateTime.parse(compTimeString, DateTimeFormatter.ISO_DATE_TIME);
        return OmtInfo.builder()
                .workspaceId(workspaceId)
                .workspaceName(workspaceName)
                .projectId(projectId)
                .projectName(projectName)
                .routeName(routeName)
                .routeId(routeId)
                .compilationTime(ctime)
                .build();
    }

    /**
     * Parses device information from XML configuration document.
     *
     * @param xmlDoc XML configuration document
     * @return an instance of {@link DeviceInfo} containing parsed device data
     * @throws InvalidConfigurationException if the required elements or
     * attributes are missing
     */
    protected DeviceInfo parseDeviceInfo(Document xmlDoc) {
        Match omtNode = getRequiredElementFromXmlDoc(xmlDoc, "omt");

        // The omt element's parent supplies the target attribute and the route name.
        Match omtParentMatch = omtNode.parent();
        String target = getRequiredAttributeFromMatch(omtParentMatch, "target", String.class);
        DeviceType targetDeviceType = DeviceType.valueOfByTargetType(target);

        Match deviceSystemNameMatch = $(xmlDoc).find("system_cfg").find("sysname");
        // Anything other than exactly one sysname element is treated as absent.
        String deviceSystemName = deviceSystemNameMatch.size() != 1 ? null : deviceSystemNameMatch.content();
        String routeName = JOOX.$(omtParentMatch).attr("name");

        // Online devices must have a sysname, while other devices must have a route name instead.
        if (targetDeviceType.isOnlineDevice() && isUndefinedOrTrimEmpty(deviceSystemName)) {
            throw new InvalidConfigurationException("Required sysname text value missing");
        }

        if (!targetDeviceType.isOnlineDevice() && isUndefinedOrTrimEmpty(routeName)) {
            throw new InvalidConfigurationException("Required route name text value missing");
        }

        // omtNode.document() is the same document as xmlDoc, so the topics are read from the whole
        // document.
        Map<TopicUsageType, String> topicDefinitionValueMap = parseDeviceTopics(omtNode.document());
        Long deviceSN = getDeviceSerialNumber(topicDefinitionValueMap);
        return DeviceInfo.builder()
                .deviceType(targetDeviceType)
                .systemName(Optional.ofNullable(deviceSystemName))
                .routeName(Optional.ofNullable(routeName))
                .orderTopic(topicDefinitionValueMap.get(TopicUsageType.ORDER))
                .configTopic(topicDefinitionValueMap.get(TopicUsageType.CONFIG))
                .dataTopic(topicDefinitionValueMap.get(TopicUsageType.DATA))
                .serialNumber(deviceSN)
                .build();
    }

    /**
     * Parses quantity defined in quant attribute of single element.
     *
     * @param singleMeasurementSetup single measurement setup element
     * @return Quantity defined quant attribute of provided Configuration JOOX
     * Match element
     */
    protected Quantity parseMeasurementSetupQuantity(Element singleMeasurementSetup) {
        Quantity quantity = Quantity.UNKNOWN;
        switch ($(singleMeasurementSetup).tag()) {
            case "single":
                quantity = Quantity.of($(singleMeasurementSetup).attr("quant"));
                break;
            case "rpm":
                quantity = Quantity.SPEED;
                break;
            case "spm":
                quantity = Quantity.ACC;
                break;
            default:
                LOGGER.warn("unsupported setup type: {}", $(singleMeasurementSetup));
                break;
        }
        return quantity;
    }

    /**
     * Parses and returns the topics defined in the xml document, keyed by
     * their usage.
     *
     * @param xmlDoc XML doc
     * @exception {@link com.pritenix.ovr.configuration.service.InvalidConfigurationException
     * InvalidConfigurationException} when the topics element or one of the
     * order, config or data topic values is missing
     * @return Map of topic type and topic value
     */
    protected Map<TopicUsageType, String> parseDeviceTopics(Document xmlDoc) {
        Match topicsMatch = getRequiredElementFromXmlDoc(xmlDoc, "topics");

        Match topics = topicsMatch.find("topic");
        // Collectors.toMap throws IllegalStateException if two topics map to the same usage, and
        // NullPointerException if a topic's text is null.
        Map<TopicUsageType, String> topicDefinitionValueMap = topics.get()
                .stream()
                .map(JOOX::$)
                .collect(Collectors.toMap(topic -> TopicUsageType.getTopicByUsageArg(JOOX.$(topic).attr("usage")),
                        topic -> JOOX.$(topic).text()));
        if (isUndefinedOrTrimEmpty(topicDefinitionValueMap.get(TopicUsageType.ORDER))) {
            throw new InvalidConfigurationException("Required topic s_order text value missing");
        }

        if (isUndefinedOrTrimEmpty(topicDefinitionValueMap.get(TopicUsageType.CONFIG))) {
            throw new InvalidConfigurationException("Required topic p_config text value missing");
        }

        if (isUndefinedOrTrimEmpty(topicDefinitionValueMap.get(TopicUsageType.DATA))) {
            throw new InvalidConfigurationException("Required topic p_data text value missing");
        }

        return topicDefinitionValueMap;
    }

    /**
     * Returns device serial number, which is defined in xml config document.
     * The serial number should be present in MQTT topic as second element of
     * topic string. For example <code>100100/123456789</code> should result in
     * 123456789 serial number. Only the first topic of the map is used.
     *
     * @param topicDefinitionValueMap Map of topic type and topic value
     * @return device serial number
     */
    protected Long getDeviceSerialNumber(Map<TopicUsageType, String> topicDefinitionValueMap) {
        Long deviceSN;
        try {
            // Whichever map value comes first is used, and the order depends on the Map
            // implementation. For "100100/123456789" the second segment gives 123456789; a topic
            // with no "/" or a non-numeric segment ends up in the catch.
            String deviceTopic = topicDefinitionValueMap.values().toArray(new String[0])[0];
            String[] topicElements = deviceTopic.split("/");
            deviceSN = Long.parseLong(topicElements[1]);
        } catch (Exception e) {
            throw new InvalidConfigurationException("Couldn't extract device serial number from mqtt topic.");
        }
        return deviceSN;
    }

    /**
     * Verifies whether database name is not defined or its trimmed value is
     * empty and returns default name in such case. Otherwise, it returns
     * database name.
     *
     * @param databaseName field with database name string
     * @return default value or database name
     */
    protected String verifyDatabaseNameAndReturnDefaultIfInvalid(String databaseName) {
        if (isUndefinedOrTrimEmpty(databaseName)) {
            return defaultName(NodeType.DATABASE);
        }

        return databaseName;
    }

    /**
     * Verify if project name is not defined or its trimmed value is empty and
     * return default name in such case. Otherwise returns project name.
     *
     * @param projectName field with project name string
     * @return default value or project name
     */
    protected String verifyProjectNameAndReturnDefaultIfInvalid(String projectName) {
        if (isUndefinedOrTrimEmpty(projectName)) {
            return defaultName(NodeType.PROJECT);
        }

        return projectName;
    }

    /**
     * Parses the mqtt_pub list of tasks to be published. If such list doesn't
     * exist, then no mqtt filter will be considered.
     *
     * @param xmlDoc xmlDoc
     * @return set of mqtt publish tasks, empty when there is no mqtt_pub in xml.
     */
    protected Set<MqttPubTask> parseMqttPublishTaskList(Document xmlDoc) {
        Set<MqttPubTask> resultKeys = new HashSet<>();
        try {
            // Anything other than exactly one mqtt_pub element, whether missing or duplicated,
            // ends up in the catch, so the set is left empty.
            Match mqttPubMatch = getRequiredElementFromXmlDoc(xmlDoc, "mqtt_pub");
            mqttPubMatch.children()
                    .get()
                    .forEach(clientToBroker -> parseSingleClientToBrokerElement(resultKeys, clientToBroker));
        } catch (InvalidConfigurationException ex) {
            // a missing mqtt_pub element results in no filter applied
            LOGGER.warn("No mqtt_pub element found - no filter applied - all tasks will be published.");
        }

        return resultKeys;
    }

    /**
     * Verify whether measSetup is present in mqttPubTask list. For spm setups
     * both the spm carpet and the spm peak result have to be present.
     *
     * @param measSetup measSetup to be checked
     * @param mqttPubTaskSet list to be verified with
     * @return true when measSetup is present in mqttPubTask list.
     */
    protected boolean isPresentInMqttPubList(MeasureSetup measSetup, Set<MqttPubTask> mqttPubTaskSet) {
        // An spm setup counts as present only when both its carpet result and its peak result are
        // listed for its task id.
        if (measSetup.getKind() == TaskMeasurementKindType.spm) {
            return mqttPubTaskSet.contains(MqttPubTask.of(measSetup.getTaskId(), TaskResultType.SPM_CARPET.getResultId()))
                    && mqttPubTaskSet.contains(MqttPubTask.of(measSetup.getTaskId(), TaskResultType.SPM_PEAK.getResultId()));
        }
        return mqttPubTaskSet.contains(MqttPubTask.of(measSetup.getTaskId(), measSetup.getResultId()));
    }

    /**
     * Parse content of single child element of mqtt_pub and add it to the set.
     * Incomplete elements are logged and skipped.
     *
     * @param tasksToPublishList mutable set to be filled by parsed job and
     * result ids.
     * @param clientToBrokerElement child element of mqtt_pub to be transformed
     * to single MqttPubTask.
     */
    private void parseSingleClientToBrokerElement(Set<MqttPubTask> tasksToPublishList, Element clientToBrokerElement) {
        // A child that lacks either id, or has an id of 0, is logged and skipped, so the other
        // children are still parsed.
        try {
            Long jobId = getRequiredAttributeFromMatch($(clientToBrokerElement), "job_id_ref", Long.class);
            Long resId = getRequiredAttributeFromMatch($(clientToBrokerElement), "res_id", Long.class);
            tasksToPublishList.add(MqttPubTask.of(jobId, resId));
        } catch (InvalidConfigurationException e) {
            LOGGER.warn("mqttPub contains incomplete info: {}", clientToBrokerElement);
        }
    }

    /**
     * Verifies whether required xml attribute is defined for xml element and
     * returns it or thrown exception in case of not present attribute.
     *
     * @param match Provided JOOX match
     * @param attributeName attribute name to be looked up
     * @param clazz Return class type
     * @return Required attribute defined for match object
     * @exception {@link com.pritenix.ovr.configuration.service.InvalidConfigurationException
     * InvalidConfigurationException} when required attribute is not defined for
     * provided match
     */
    protected <T> T getRequiredAttributeFromMatch(Match match, String attributeName, Class<T> clazz) {
        // JOOX converts the attribute text into clazz; a missing attribute is returned as null.
        T attribute = match.attr(attributeName, clazz);

        // Only String and Long are accepted here; any other class throws RuntimeException even
        // when the attribute exists.
        switch (clazz.getSimpleName()) {
            case "string":
            case "String":
                if (isUndefinedOrTrimEmpty((String) attribute)) {
                    throw new InvalidConfigurationException("No " + attributeName + " attribute in " + match.tag() + "element\n" + match.toString());
                }
                break;

            case "Long":
            case "long":
                // Zero counts as missing, so an attribute written as "0" is rejected the same way
                // as an absent one.
                if (isUndefinedOrZero((Long) attribute)) {
                    throw new InvalidConfigurationException("No " + attributeName + " attribute in " + match.tag() + "element\n" + match.toString());
                }

                break;
            default:
                throw new RuntimeException("Not supported type");
        }
        return attribute;
    }

    /**
     * Gets optional attribute from match object.
     *
     * @param match match element
     * @param attributeName attribute name to be looked up
     * @param clazz clazz to parse string attribute
     * @param <T> return type
     * @return optional attribute from provided match element
     */
    protected <T> Optional<T> getOptionalAttributeFromMatch(Match match, String attributeName, Class<T> clazz) {
        T attribute = match.attr(attributeName, clazz);
        return Optional.ofNullable(attribute);
    }

    /**
     * Gets optional enum attribute from match object.
     *
     * @param match match element
     * @param attributeName attribute name to be looked up
     * @param clazz clazz to parse string attribute
     * @param <T> return type
     * @return optional enum attribute from provided match element
     */
    protected <T extends Enum<T>> Optional<T> getOptionalEnumAttributeFromMatch(Match match, String attributeName, Class<T> clazz) {
        Optional<String> attribute = getOptionalAttributeFromMatch(match, attributeName, String.class);

        // A missing attribute makes get() throw, and an unknown name makes valueOf throw; both
        // cases give an empty result.
        try {
            return Optional.of(Enum.valueOf(clazz, attribute.get()));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Gets enum attribute from match object.
     *
     * @param match match element
     * @param attributeName attribute name to be looked up
     * @param clazz clazz to parse string attribute
     * @param <T> return type
     * @return enum attribute from provided element. If result cannot be
     * converted to enum then InvalidConfigurationException is thrown.
     */
    protected <T extends Enum<T>> T getEnumAttributeFromMatch(Match match, String attributeName, Class<T> clazz) {
        Optional<String> attribute = getOptionalAttributeFromMatch(match, attributeName, String.class);

        try {
            // The enum constant name must match exactly, including case; a missing or unmatched
            // value throws InvalidConfigurationException.
            return Enum.valueOf(clazz, attribute.get());
        } catch (Exception e) {
            throw new InvalidConfigurationException("Coudn't resolve " + clazz.getSimpleName() + " enum value from "
                    + attributeName + " attribute of " + match.tag() + "  in xml. \n" + match.toString());
        }
    }

    /**
     * Gets optional element from match object.
     *
     * @param match parent match object
     * @param elementName name of element to be found
     * @return optional element
     */
    protected Optional<Match> getOptionalElementFromMatch(Match match, String elementName) {
        Match element = match.find(elementName);
        if (element.size() > 0) {
            return Optional.of(element);
        }

        return Optional.empty();
    }

    /**
     * Parses configuration info from xmlDoc
     *
     * @param xmlDoc config XML doc
     * @param xmlContent xml content
     * @param routeName name of route
     * @return instantiated ConfigurationInfo object
     */
    protected ConfigurationInfo parseConfigurationInfo(Document xmlDoc, String xmlContent, String routeName) {
        // parseDeviceInfo looks up omt again and throws the same way when it is not found exactly
        // once.
        Match omtXml = getRequiredElementFromXmlDoc(xmlDoc, "omt");
        OmtInfo omt = parseOmt(omtXml, routeName);
        DeviceInfo deviceInfo = parseDeviceInfo(xmlDoc);

        return ConfigurationInfo.builder()
                .deviceInfo(deviceInfo)
                .omtInfo(omt)
                .checksum(parseChecksum(xmlDoc, xmlContent))
                .build();
    }

    /**
     * Parses checksum from xml document and string xml content.
     *
     * @param xmlDoc xmlDoc
     * @param xmlContent xml content
     * @return checksum of the route xml
     */
    protected abstract Long parseChecksum(Document xmlDoc, String xmlContent);

    /**
     * Returns required xml elements found below a required parent element of
     * parsed xml document.
     *
     * @param xml parsed xml document
     * @param parentTagName JOOX parent tag name to be looked up
     * @param tagName tag name to be looked up
     * @return parsed JOOX match from parsed xml
     */
    protected Match getRequiredListOfElementFromXmlParentElementInDoc(Document xml, String parentTagName, String tagName) {
        Match parentMatch = getRequiredElementFromXmlDoc(xml, parentTagName);
        Match match = $(parentMatch).find(tagName);
        // The parent must be found exactly once, and at least one matching child must be found
        // under it.
        if (match.size() <= 0) {
            throw new InvalidConfigurationException("No " + tagName + "  element in xml");
        }

        return match;
    }

    /**
     * Returns required xml element from parsed xml document.
     *
     * @param xml parsed xml document
     * @param tagName tag name to be looked up
     * @return parsed JOOX match from parsed xml
     */
    protected Match getRequiredElementFromXmlDoc(Document xml, String tagName) {
        Match match = $(xml).find(tagName);
        // A duplicated element is rejected just like a missing one.
        if (match.size() != 1) {
            throw new InvalidConfigurationException("No " + tagName + "  element in xml");
        }

        return match;
    }

    /**
     * Verifies whether element is unused, that is it null or zero.
     *
     * @param required element to be verified for use
     * @return whether element is unused
     */
    protected boolean isUndefinedOrZero(Long required) {
        if (required == null) {
            return true;
        }

        return required == 0;
    }

    /**
     * Verifies whether element is unused, that is it null or its trimmed
     * content is empty.
     *
     * @param required element to be verified for use
     * @return whether element is unused
     */
    protected boolean isUndefinedOrTrimEmpty(String required) {
        if (required == null) {
            return true;
        }

        // Text made only of whitespace counts as undefined.
        return required.trim().isEmpty();
    }
}
