/*
 * Storage of asset images addressed by asset key and image size. Stored images are read back as
 * raw bytes, saved from decoded images, removed one size at a time, and listed by asset.
 */
package com.pritenix.ovr.image.repository;

import com.pritenix.ovr.image.model.ImageSize;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;

public interface ImageRepository {

    byte[] readImage(TreeNodeKey assetId, ImageSize size);

    void saveImage(TreeNodeKey assetId, ImageSize size, BufferedImage image) throws IOException;

    void removeImage(TreeNodeKey assetId, ImageSize size);

    /**
     * A mutable list of the assets that have stored images.
     */
    List<TreeNodeKey> findAllAssetsWithImages();
}
