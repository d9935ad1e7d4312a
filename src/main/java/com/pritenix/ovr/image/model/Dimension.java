package com.pritenix.ovr.image.model;

/**
 * Width and height of an image and the factor they were scaled by from the original.
 */
public final class Dimension {

    private final int width;
    private final int height;
    private final double scaleFactor;

    private Dimension(int width, int height, double scaleFactor) {
        this.width = width;
        this.height = height;
        this.scaleFactor = scaleFactor;
    }

    public static Dimension of(int width, int height) {
        // A factor of 1 marks an unscaled dimension.
        return new Dimension(width, height, 1);
    }

    /**
     * Fits this dimension into the bounds of the size, keeping the aspect ratio. The factor is
     * above 1 when this dimension is smaller than the bounds.
     */
    public Dimension scale(ImageSize size) {
        // Example: 800x600 into 400x300 gives min(0.5, 0.5) = 0.5. 200x100 into 1920x1080 gives
        // min(9.6, 10.8) = 9.6.
        double factor = Math.min((double) size.getMaxWidth() / width, (double) size.getMaxHeight() / height);
        return scaledOriginal(factor);
    }

    public Dimension scaledOriginal(double factor) {
        // Each side is rounded and kept at least 1 pixel. Example: 1000x2 by 0.1 gives 100x1,
        // because 0.2 rounds to 0.
        return new Dimension(Math.max(1, (int) Math.round(width * factor)),
                Math.max(1, (int) Math.round(height * factor)), factor);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public double getScaleFactor() {
        return scaleFactor;
    }
}
