/*
 * Runs the REST API against the online configuration after it has been published to the external
 * broker. The tests cover tree navigation and hidden assets, the points of an asset, history with
 * its path and deletion, anchors, image upload and resizing, and device commands that reach the
 * device as orders. Each test publishes the configuration itself so that it does not depend on the
 * order tests run in. The history test publishes the offline status at the end, so later tests
 * find the device offline.
 */
package com.pritenix.ovr.web;

import com.fasterxml.jackson.databind.JsonNode;
import com.pritenix.ovr.ExternalBroker;
import com.pritenix.ovr.MqttTestClient;
import com.pritenix.ovr.statistics.service.StatisticService;
import com.pritenix.ovr.task.model.TaskResultKey;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The tree, points, history, anchors, images and device commands of the online configuration
 * (jobs 12 to 17).
 */
class AssetApiTest extends ApiTest {

    /**
     * This is used to wait until measurements have been stored as history.
     */
    @Autowired
    StatisticService statisticService;

    @Test
    void treeNavigationAndHiddenAssets() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        String admin = admin();
        assertThat(texts(get("/api/trees", admin), "id")).contains("1");
        assertThat(texts(get("/api/trees/1_3/children", admin), "name")).containsExactly("Pump 1", "Pump 2");
        // The path lists the ids from the database root down to the job, in that order.
        assertThat(texts(get("/api/trees/1_1001/path", admin), "id")).containsExactly("1", "1_2", "1_3", "1_10", "1_11", "1_12", "1_1001");

        // Hiding 1_20 removes it from the children of 1_3 and adds it to the hidden list. Deleting
        // the hidden flag reverses both changes.
        text("PUT", "/api/trees/1_20/hidden", admin, null);
        assertThat(texts(get("/api/trees/1_3/children", admin), "id")).containsExactly("1_10");
        assertThat(texts(get("/api/trees/hidden", admin), "id")).containsExactly("1_20");
        text("DELETE", "/api/trees/1_20/hidden", admin, null);
        assertThat(texts(get("/api/trees/1_3/children", admin), "id")).containsExactly("1_10", "1_20");
        assertThat(get("/api/trees/hidden", admin)).isEmpty();
    }

    @Test
    void pointsOfAnAssetWithUnitsAndLabels() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        // The view parameter chooses the shape of the points. ASSET_DETAIL includes the tasks with
        // their units.
        JsonNode points = get("/api/assets/1_10/points?view=ASSET_DETAIL", admin());
        assertThat(texts(points, "name")).containsExactly("Motor 1 DE");
        JsonNode tasks = points.get(0).get("tasks");
        // The tasks of the one point come in the order 2, 5, and their subtypes and units follow
        // the same order.
        assertThat(texts(tasks, "id")).containsExactly("1_1001:2", "1_1001:5");
        assertThat(texts(tasks, "subtype")).containsExactly("rms", "true0p");
        assertThat(texts(tasks, "unit")).containsExactly("mm/s", "mm/s");
    }

    /**
     * Another test may have restamped the measurements, so the history holds either the sample's
     * hour or later hours; the deletion uses a key no other test reads. The device is left offline,
     * as the other tests find it.
     */
    @Test
    void historyWithPathAndDeletedTimeRange() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        publish("vgd/100/status", "status_online.json");
        publish("vgd/100/data", "online_data.json");
        // The test polls until history exists for task 1_1001:5, which shows that the data message
        // has been processed.
        eventually(() -> !statisticService.getHistoricalValues(TaskResultKey.parse("1_1001:5")).isEmpty());
        String admin = admin();
        JsonNode history = get("/api/history/1_1001:2", admin);
        // The path gives the names from the database down to the task.
        assertThat(history.get("path")).hasToString(
                "[\"Database A\",\"Project A\",\"Plant A\",\"Pump 1\",\"Motor 1\",\"Motor 1 DE\",\"Velocity overall\"]");
        // Each history entry has exactly these four fields, in this order.
        assertThat(history.get("history").get(0).fieldNames()).toIterable().containsExactly("time", "average", "maximum", "minimum");

        assertThat(get("/api/history/1_1001:5", admin).get("history")).isNotEmpty();
        // The range is wide enough to cover the sample's hour and any later restamped hours.
        text("DELETE", "/api/history/1_1001:5?start=2021-01-01T00:00:00Z&end=2100-01-01T00:00:00Z", admin, null);
        assertThat(get("/api/history/1_1001:5", admin).get("history")).isEmpty();
        publish("vgd/100/status", "status_offline.json");
    }

    @Test
    void anchorsSetShownOnPointsAndRemoved() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        String admin = admin();
        // The anchor JSON is kept as a string so that it can be sent as it is and then compared as
        // a tree.
        String anchor = "{\"measurementLocationId\":\"1_12\",\"positionTarget\":{\"x\":1,\"y\":2},\"positionCard\":{\"x\":3,\"y\":4}}";
        text("PUT", "/api/anchors/1_12", admin, anchor);
        // The comparison is between JSON trees, so differences in spacing or key order do not
        // matter.
        assertThat(get("/api/anchors/1_12", admin)).isEqualTo(json.readTree(anchor));
        // With the ASSET_CARD view, the stored anchor appears on the first point of asset 1_10.
        assertThat(get("/api/assets/1_10/points?view=ASSET_CARD", admin).get(0).get("cardAnchor")).isEqualTo(json.readTree(anchor));
        text("DELETE", "/api/anchors/1_12", admin, null);
        // After the delete, reading the anchor gives 404.
        assertThat(status("GET", "/api/anchors/1_12", admin, null)).isEqualTo(404);
    }

    @Test
    void assetImagesPerSizeAndNoText() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        String admin = admin();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The upload is an 800 by 600 RGB image, which is all black because nothing is drawn on
        // it.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "png", png);
        assertThat(upload(admin, png.toByteArray())).isEqualTo(200);
        // Text bytes are rejected with 400, not with a server error.
        assertThat(upload(admin, "no image".getBytes(StandardCharsets.UTF_8))).isEqualTo(400);
        // The XL size keeps the 800-pixel width, while ASSET_CARD scales it down to 400.
        assertThat(width(admin, "XL")).isEqualTo(800);
        assertThat(width(admin, "ASSET_CARD")).isEqualTo(400);
        // Asset 1_20 has no uploaded image, so asking for it gives 404.
        assertThat(status("GET", "/api/images/1_20?size=XL", admin, null)).isEqualTo(404);

        // Java reads a PNG of gray and alpha as an image of a custom type.
        ColorModel grayAndAlpha = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        png.reset();
        // The raster is made compatible with the gray and alpha color model. The image is built
        // without premultiplied alpha and without properties.
        ImageIO.write(new BufferedImage(grayAndAlpha, grayAndAlpha.createCompatibleWritableRaster(800, 600), false, null), "png", png);
        assertThat(upload(admin, png.toByteArray())).isEqualTo(200);
        // An image of the custom type must still be stored and scaled to the card width of 400.
        assertThat(width(admin, "ASSET_CARD")).isEqualTo(400);
    }

    private int width(String token, String size) throws Exception {
        // If the response is not a readable image, ImageIO.read returns null, and the getWidth
        // call then fails the test.
        byte[] image = HTTP.send(request("/api/images/1_10?size=" + size, token).build(), BodyHandlers.ofByteArray()).body();
        return ImageIO.read(new ByteArrayInputStream(image)).getWidth();
    }

    private int upload(String token, byte[] file) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The multipart body is built by hand with the boundary "b". There is one form field named
        // "file", and a blank line separates its headers from the bytes.
        body.write("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f\"\r\n\r\n".getBytes(StandardCharsets.UTF_8));
        body.write(file);
        // The closing boundary ends with two dashes, which marks the end of the multipart body.
        body.write("\r\n--b--\r\n".getBytes(StandardCharsets.UTF_8));
        return HTTP.send(request("/api/images/1_10", token).header("Content-Type", "multipart/form-data; boundary=b")
                .POST(BodyPublishers.ofByteArray(body.toByteArray())).build(), BodyHandlers.ofString()).statusCode();
    }

    @Test
    void deviceCommandsArriveAsOrders() throws Exception {
        publish("vgd/100/config", "online_config.xml");
        String admin = admin();
        try (MqttTestClient device = ExternalBroker.client().subscribe("vgd/100/order")) {
            text("POST", "/api/commands/RESET_ALARMS/1_10", admin, null);
            // The alarm reset for asset 1_10 names only job 1001, and job 1002 does not appear in
            // that order.
            assertThat(device.await("vgd/100/order", "<alarm_reset>")).contains("<job id=\"1001\"/>").doesNotContain("1002");
            text("POST", "/api/commands/RESEND_CONFIGURATION/1_10", admin, null);
            // Each await gives the text that the expected order must contain. For example, the
            // burst publish has a duration of 5 and the hamster publish has a duration of 120.
            device.await("vgd/100/order", "<send_configuration_via_mqtt>true");
            text("POST", "/api/commands/FORCE_DATA_PUBLISH_BURST/1_10", admin, null);
            device.await("vgd/100/order", "<mqtt_force_data_publishing duration=\"5\">true");
            text("POST", "/api/commands/FORCE_DATA_PUBLISH_HAMSTER/1_10", admin, null);
            device.await("vgd/100/order", "<mqtt_force_data_publishing duration=\"120\">true");
        }
    }
}
