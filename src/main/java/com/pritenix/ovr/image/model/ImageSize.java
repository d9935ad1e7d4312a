package com.pritenix.ovr.image.model;

/**
 * The sizes an asset image is stored in, each with its pixel bounds. Images smaller than XL are
 * stored at the small-bound factor of their original size instead.
 */
public enum ImageSize {
    /**
     * XL bounds are 16:9. A factor of 1.0 keeps smaller images at their original size.
     */
    XL(1920, 1080, 1.0),
    /**
     * ASSET_CARD bounds are 4:3.
     */
    ASSET_CARD(400, 300, 1.0);

    private final int maxWidth;
    private final int maxHeight;
    private final double smallBoundScaleFactor;

    ImageSize(int maxWidth, int maxHeight, double smallBoundScaleFactor) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.smallBoundScaleFactor = smallBoundScaleFactor;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public double getSmallBoundScaleFactor() {
        return smallBoundScaleFactor;
    }
}
