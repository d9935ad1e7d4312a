/*
 * Applies a handheld configuration XML received over the event bus. The XML is parsed once and the
 * result is added to the tree and task services; measurement, image, anchor and statistic data are
 * then cleaned up and the route checksums are republished. The steps run in a fixed order with no
 * exception handling, so a failure stops the sequence and leaves the earlier steps applied.
 */
package com.pritenix.ovr.mqtt.external.vertx;

import com.pritenix.ovr.anchor.service.AnchorService;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.configuration.service.handheld.HandheldConfigurationParserImpl;
import com.pritenix.ovr.image.service.ImageService;
import com.pritenix.ovr.measurement.service.MeasurementService;
import com.pritenix.ovr.mqtt.external.service.RoutesChecksumService;
import com.pritenix.ovr.statistics.service.StatisticService;
import com.pritenix.ovr.task.service.TaskService;
import com.pritenix.ovr.tree.service.TreeService;

import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IncomingHandheldConfigurationsHandler implements Handler<Message<String>> {

    private final HandheldConfigurationParserImpl parser;
    private final TreeService treeService;
    private final TaskService taskService;
    private final MeasurementService measurementService;
    private final ImageService imageService;
    private final AnchorService anchorService;
    private final StatisticService statisticService;
    private final RoutesChecksumService routeChecksumService;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public IncomingHandheldConfigurationsHandler(HandheldConfigurationParserImpl parser,
                                                 TreeService treeService,
                                                 TaskService taskService,
                                                 MeasurementService measurementService,
                                                 ImageService imageService,
                                                 StatisticService statisticService,
                                                 AnchorService anchorService,
                                                 RoutesChecksumService routeChecksumService) {
        this.parser = parser;
        this.treeService = treeService;
        this.taskService = taskService;
        this.measurementService = measurementService;
        this.imageService = imageService;
        this.anchorService = anchorService;
        this.statisticService = statisticService;
        this.routeChecksumService = routeChecksumService;
    }

    @Override
    public void handle(Message<String> event) {
        final String xml = event.body();
        // The parser returns one result that both the tree and the task services consume.
        final ParserResult result = parser.parseTree(xml);
        logger.debug("Xml configuration parsed");
        // The tree must be updated first, since the cleanups below and the checksum publish all
        // read the new tree.
        treeService.addConfiguration(result);
        logger.debug("Tree structure updated");
        taskService.addConfiguration(result);
        logger.debug("Task information updated");
        measurementService.cleanupConfigurationChange();
        logger.debug("Measurement service cleaned up");
        // Node keys are fetched after the tree update, so the cleanup is given the keys of the
        // updated tree.
        imageService.cleanupImages(treeService.getAllTreeNodeKeys());
        logger.debug("Image service cleaned up");
        anchorService.cleanupAnchors(treeService.getAllTreeNodeKeys());
        logger.debug("Anchor service cleaned up");
        statisticService.cleanupStatistics();
        logger.debug("Statistic service cleaned up");
        // Runs last because publishServerRoutesChecksumsToBroker reads the tree roots, so it
        // publishes the checksums of the configuration just added.
        routeChecksumService.publishServerRoutesChecksumsToBroker();
        logger.debug("Handheld configuration checksum have been published");
    }

}
