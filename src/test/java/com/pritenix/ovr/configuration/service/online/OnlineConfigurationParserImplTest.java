/*
 * Parses the online sample configuration and checks the node tree, the task result keys and the
 * configuration info. A second test turns one quantity into a user-defined one and expects no unit
 * to be made up when the config gives none.
 */
package com.pritenix.ovr.configuration.service.online;

import static com.pritenix.ovr.configuration.model.NodeType.DATABASE;
import static com.pritenix.ovr.configuration.model.NodeType.JOB;
import static com.pritenix.ovr.configuration.model.NodeType.LOCATION;
import static com.pritenix.ovr.configuration.model.NodeType.MACHINE;
import static com.pritenix.ovr.configuration.model.NodeType.POINT;
import static com.pritenix.ovr.configuration.model.NodeType.PROJECT;
import static com.pritenix.ovr.configuration.model.NodeType.TRAIN;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.tuple;

import com.pritenix.ovr.configuration.model.ConfigurationInfo;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.configuration.model.Node;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.task.service.TaskServiceHelper;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;

class OnlineConfigurationParserImplTest {

    @Test
    void parsesSampleConfigOfTopicVgd100() throws Exception {
        String xml = new String(getClass().getResourceAsStream("/online_config.xml").readAllBytes(), StandardCharsets.UTF_8);
        // IncomingMessagesHandler sends these headers with the body; the online handler builds the device key from them.
        Map<String, String> headers = Map.of("device", "vgd", "serial", "100");

        // Only the XML is passed. The device key checked below must come from the XML itself, and
        // the headers map only builds the expected value.
        ParserResult result = new OnlineConfigurationParserImpl().parseTree(xml);

        // Two trains under location 3, each with one machine, point and job: eleven nodes in all.
        assertThat(result.getNodes())
                .extracting(Node::getId, Node::getType, n -> n.getParentId().orElse(null))
                .containsExactlyInAnyOrder(
                        tuple(1L, DATABASE, null), tuple(2L, PROJECT, 1L), tuple(3L, LOCATION, 2L),
                        tuple(10L, TRAIN, 3L), tuple(11L, MACHINE, 10L), tuple(12L, POINT, 11L), tuple(1001L, JOB, 12L),
                        tuple(20L, TRAIN, 3L), tuple(21L, MACHINE, 20L), tuple(22L, POINT, 21L), tuple(1002L, JOB, 22L));
        // Keys are built with 1, the id of the DATABASE node; jobs 1001 and 1002 each carry two
        // setups.
        assertThat(result.getNodes().stream()
                .flatMap(n -> n.getSetup().stream())
                .map(s -> TaskServiceHelper.taskResultKeyOf(s, 1).asString()))
                .containsExactlyInAnyOrder("1_1001:2", "1_1001:5", "1_1002:10", "1_1002:11");
        // The unchanged sample has no user-defined quantity, so the unit map is empty.
        assertThat(result.getUserDefinedUnits()).isEmpty();

        // Only the first node's info is checked here, unlike the handheld test, which checks the
        // checksum on every node.
        ConfigurationInfo info = result.getNodes().get(0).getConfigurationInfo();
        assertThat(info.getChecksum()).isEqualTo(1234567890L);
        assertThat(info.getDeviceInfo().getDeviceKey()).isEqualTo(DeviceKey.of(headers.get("device"), headers.get("serial")));
    }

    @Test
    void aUserDefinedQuantityWithoutItsUnitGivesNoUnit() throws Exception {
        // One rms value's quantity becomes udef, with no unit given for it in the XML.
        String xml = new String(getClass().getResourceAsStream("/online_config.xml").readAllBytes(), StandardCharsets.UTF_8)
                .replace("<single type=\"rms\" quant=\"vel\"", "<single type=\"rms\" quant=\"udef\"");

        ParserResult result = new OnlineConfigurationParserImpl().parseTree(xml);

        // The tree itself is unaffected: still eleven nodes.
        assertThat(result.getNodes()).hasSize(11);
        // With no unit in the config, no entry is made for that key, not even a default one.
        assertThat(result.getUserDefinedUnits()).isEmpty();
    }
}
