/*
 * Handles an event-bus message whose body is an XML configuration by parsing it once and handing
 * the result to the tree and task services. It then runs the cleanup calls of the measurement,
 * image, anchor and statistic services. The image and anchor cleanups receive node keys that are
 * read from the tree after it took the new configuration. Last of all, it sends a force-publish
 * command to the device named in the message headers.
 */
package com.pritenix.ovr.mqtt.external.vertx;

import com.pritenix.ovr.anchor.service.AnchorService;
import com.pritenix.ovr.command.model.Command;
import com.pritenix.ovr.command.model.DeviceCommandType;
import com.pritenix.ovr.command.service.CommandFactory;
import com.pritenix.ovr.configuration.model.DeviceKey;
import com.pritenix.ovr.configuration.model.ParserResult;
import com.pritenix.ovr.configuration.service.online.OnlineConfigurationParserImpl;
import com.pritenix.ovr.device.service.DeviceService;
import com.pritenix.ovr.image.service.ImageService;
import com.pritenix.ovr.measurement.service.MeasurementService;
import com.pritenix.ovr.statistics.service.StatisticService;
import com.pritenix.ovr.task.service.TaskService;
import com.pritenix.ovr.tree.service.TreeService;

import io.vertx.core.Handler;
import io.vertx.core.eventbus.Message;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class IncomingOnlineConfigurationsHandler implements Handler<Message<String>> {

    private final OnlineConfigurationParserImpl parser;
    private final DeviceService deviceService;
    private final TreeService treeService;
    private final TaskService taskService;
    private final MeasurementService measurementService;
    private final ImageService imageService;
    private final AnchorService anchorService;
    private final CommandFactory commandFactory;
    private final StatisticService statisticService;
    private final Logger logger = LoggerFactory.getLogger(getClass());

    public IncomingOnlineConfigurationsHandler(OnlineConfigurationParserImpl parser, DeviceService deviceService, TreeService treeService, TaskService taskService, MeasurementService measurementService, ImageService imageService, AnchorService anchorService, CommandFactory commandFactory, StatisticService statisticService) {
        this.parser = parser;
        this.deviceService = deviceService;
        this.treeService = treeService;
        this.taskService = taskService;
        this.measurementService = measurementService;
        this.imageService = imageService;
        this.anchorService = anchorService;
        this.commandFactory = commandFactory;
        this.statisticService = statisticService;
    }

    @Override
    public void handle(Message<String> event) {
        String xml = event.body();
        // Parsing happens before any service is called, so a parse exception leaves every service
        // untouched and propagates out of handle, since nothing here catches it.
        ParserResult result = parser.parseTree(xml);
        logger.debug("Xml configuration parsed");
        treeService.addConfiguration(result);
        logger.debug("Tree structure updated");
        taskService.addConfiguration(result);
        logger.debug("Task information updated");
        measurementService.cleanupConfigurationChange();
        logger.debug("Measurement service cleaned up");
        // The node keys are read only after addConfiguration has run, and they are read again for
        // the anchor cleanup instead of being reused.
        imageService.cleanupImages(treeService.getAllTreeNodeKeys());
        logger.debug("Image service cleaned up");
        anchorService.cleanupAnchors(treeService.getAllTreeNodeKeys());
        logger.debug("Anchor service cleaned up");
        // The target device comes from the message's device and serial headers, not from the
        // parsed XML.
        sendForceDataPublishCommand(getDeviceKey(event));
        logger.debug("Measurement resend command sended to device");
        statisticService.cleanupStatistics();
        logger.debug("Statistic service cleaned up");

    }

    /**
     * Builds a FORCE_DATA_PUBLISH_BURST command for the given device through the factory and
     * executes it at once, so delivery to the device is up to the command.
     */
    private void sendForceDataPublishCommand(DeviceKey deviceKey) {
        Command forcePublishData = commandFactory.createCommand(DeviceCommandType.FORCE_DATA_PUBLISH_BURST, deviceKey);
        forcePublishData.execute();
    }

    /**
     * Takes the device type from the "device" header and the serial from "serial". A missing
     * header passes null into DeviceKey.of.
     */
    private DeviceKey getDeviceKey(Message<String> event) {
        return DeviceKey.of(event.headers().get("device"), event.headers().get("serial"));
    }

}
