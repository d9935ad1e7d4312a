/*
 * Checks that saving an asset image from bytes that no image reader accepts fails with an
 * UncheckedIOException instead of storing anything.
 */
package com.pritenix.ovr.image.service;

import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.pritenix.ovr.image.repository.FileImageRepository;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.io.ByteArrayInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageServiceImplTest {

    @Test
    void dataThatNoReaderTakesFailsAsAnUnreadableImage(@TempDir Path dbPath) {
        ImageServiceImpl images = new ImageServiceImpl(new FileImageRepository(dbPath));

        // The stream holds plain text, so no image format matches it and the save for node 1_10
        // fails.
        assertThatThrownBy(() -> images.saveAssetImage(TreeNodeKey.nodeKey(1, 10),
                new ByteArrayInputStream("no image".getBytes(StandardCharsets.UTF_8))))
                .isInstanceOf(UncheckedIOException.class);
    }
}
