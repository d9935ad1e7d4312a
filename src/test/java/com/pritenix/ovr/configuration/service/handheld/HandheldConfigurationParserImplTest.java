/*
 * Parses the handheld sample configuration and checks the node tree, the task result keys of the
 * setups, the user-defined unit and the checksum. A second test changes the id on a routetask
 * element and expects the key and unit to follow that id.
 */
package com.pritenix.ovr.configuration.service.handheld;

import static com.pritenix.ovr.configuration.model.NodeType.DATABASE;
import static com.pritenix.ovr.configuration.model.NodeType.JOB;
import static com.pritenix.ovr.configuration.model.NodeType.LOCATION;
import static com.pritenix.ovr.configuration.model.NodeType.MACHINE;
import static com.pritenix.ovr.configuration.model.NodeType.POINT;
import static com.pritenix.ovr.configuration.model.NodeType.PROJECT;
import static com.pritenix.ovr.configuration.model.NodeType.TRAIN;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;
import static org.assertj.core.api.Assertions.tuple;

import com.pritenix.ovr.configuration.model.Node;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.task.model.QuantityUnitAndPrecision;
import com.pritenix.ovr.task.model.TaskResultKey;
import com.pritenix.ovr.task.service.TaskServiceHelper;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class HandheldConfigurationParserImplTest {

    @Test
    void parsesSampleConfigOfTopicVsc2100() throws Exception {
        // Loaded from the test classpath root; a missing resource makes getResourceAsStream return
        // null and the test fails.
        String xml = new String(getClass().getResourceAsStream("/handheld_config.xml").readAllBytes(), StandardCharsets.UTF_8);

        // The parser is built directly, with no Spring context.
        ParserResult result = new HandheldConfigurationParserImpl().parseTree(xml);

        // plane 26 is dropped and its point 25 hangs under machine 24
        assertThat(result.getNodes())
                .extracting(Node::getId, Node::getType, n -> n.getParentId().orElse(null))
                .containsExactlyInAnyOrder(
                        tuple(10L, DATABASE, null), tuple(11L, PROJECT, 10L), tuple(12L, LOCATION, 11L),
                        tuple(13L, TRAIN, 12L), tuple(14L, MACHINE, 13L), tuple(15L, POINT, 14L),
                        tuple(2001L, JOB, 15L), tuple(2003L, JOB, 15L),
                        tuple(23L, TRAIN, 12L), tuple(24L, MACHINE, 23L), tuple(25L, POINT, 24L), tuple(2002L, JOB, 25L));
        // Each setup becomes a key through TaskServiceHelper with 10, the id of the DATABASE node.
        // For example, the setup on job 2001 gives 10_2001:2. Job 2002 appears with two keys, 2001
        // and 2003 with one each.
        assertThat(result.getNodes().stream()
                .flatMap(n -> n.getSetup().stream())
                .map(s -> TaskServiceHelper.taskResultKeyOf(s, 10).asString()))
                .containsExactlyInAnyOrder("10_2001:2", "10_2002:10", "10_2002:11", "10_2003:1");
        // Only the 10_2003:1 key carries a user-defined unit, bar with precision 2;
        // containsExactly rules out entries for any other key.
        assertThat(result.getUserDefinedUnits())
                .containsExactly(entry(TaskResultKey.parse("10_2003:1"), QuantityUnitAndPrecision.of("bar", 2)));
        // Every node, whatever its level, must carry the same checksum in its configuration info.
        assertThat(result.getNodes()).allSatisfy(n -> assertThat(n.getConfigurationInfo().getChecksum()).isEqualTo(1349085237L));
    }

    @Test
    void aRouteTaskTakesTheSetupItReferences() throws Exception {
        // Only the id on the routetask element changes. The expected keys below show the setup it
        // references now reported under 2004.
        String xml = new String(getClass().getResourceAsStream("/handheld_config.xml").readAllBytes(), StandardCharsets.UTF_8)
                .replace("<routetask task_id=\"2003\"", "<routetask task_id=\"2004\"");

        ParserResult result = new HandheldConfigurationParserImpl().parseTree(xml);

        // The other keys stay as in the first test; only 10_2003:1 becomes 10_2004:1.
        assertThat(result.getNodes().stream()
                .flatMap(n -> n.getSetup().stream())
                .map(s -> TaskServiceHelper.taskResultKeyOf(s, 10).asString()))
                .containsExactlyInAnyOrder("10_2001:2", "10_2002:10", "10_2002:11", "10_2004:1");
        // The user-defined unit moves with the setup to the new key.
        assertThat(result.getUserDefinedUnits())
                .containsExactly(entry(TaskResultKey.parse("10_2004:1"), QuantityUnitAndPrecision.of("bar", 2)));
    }
}
