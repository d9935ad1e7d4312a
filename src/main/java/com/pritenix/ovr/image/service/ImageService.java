/*
 * Contract for saving an asset picture from a stream, checking stream headers for an image type,
 * reading one stored size, and purging images of vanished assets.
 */
package com.pritenix.ovr.image.service;

import com.pritenix.ovr.image.model.ImageSize;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.io.InputStream;
import java.util.List;

public interface ImageService {

    void saveAssetImage(TreeNodeKey assetId, InputStream in);

    boolean isImage(InputStream in);

    byte[] getImage(TreeNodeKey assetId, ImageSize size);

    void cleanupImages(List<TreeNodeKey> allAssets);

}
