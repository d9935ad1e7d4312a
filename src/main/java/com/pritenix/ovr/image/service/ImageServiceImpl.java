/*
 * Stores each uploaded asset picture as one scaled copy per ImageSize, serves stored bytes back,
 * and deletes pictures of assets that no longer exist. saveAssetImage decodes the stream once, and
 * hasSmallBounds then chooses between two paths: the per-size fit, or the small-bounds scaling.
 * Both paths end in scaleImage, which only shrinks, and then in the repository's saveImage. IO
 * failures surface as UncheckedIOException.
 */
package com.pritenix.ovr.image.service;

import com.pritenix.ovr.image.model.Dimension;
import com.pritenix.ovr.image.model.ImageSize;
import com.pritenix.ovr.image.model.ImageType;
import com.pritenix.ovr.image.repository.ImageRepository;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ImageServiceImpl implements ImageService {

    private ImageRepository imageRepo;

    @Autowired
    public ImageServiceImpl(ImageRepository imageRepo) {
        this.imageRepo = imageRepo;
    }

    @Override
    public boolean isImage(InputStream in) {
        try {
            byte[] firstBytes = new byte[10];
            // The header bytes are consumed from the stream. If the read returns fewer than ten
            // bytes, the rest of the array stays zero before it is checked against ImageType.
            in.read(firstBytes);

            return ImageType.getType(firstBytes).isPresent();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }

    }

    @Override
    public byte[] getImage(TreeNodeKey assetId, ImageSize size) {
        return imageRepo.readImage(assetId, size);
    }

    @Override
    public void saveAssetImage(TreeNodeKey assetId, InputStream in) {
        try {
            // ImageIO returns null when no registered reader accepts the data; that fails as an
            // unreadable image does.
            BufferedImage image = ImageIO.read(in);
            if (image == null) {
                throw new IIOException("No image reader for the data of " + assetId);
            }

            // A picture whose scale to XL would exceed 1 is smaller than the XL bounds, so it
            // takes the small-bounds path instead of the per-size fit.
            if (hasSmallBounds(image)) {
                scaleSmallBoundsAndSaveImage(assetId, image);
            } else {
                for (ImageSize size : ImageSize.values()) {
                    scaleAndSaveImage(assetId, image, size);
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }

    }

    private void scaleAndSaveImage(TreeNodeKey assetId, BufferedImage image, ImageSize size) throws IOException {
        Dimension dimension = Dimension.of(image.getWidth(), image.getHeight());
        Dimension scale = dimension.scale(size);

        BufferedImage scaledImage = scaleImage(scale, image);

        imageRepo.saveImage(assetId, size, scaledImage);
    }

    private BufferedImage scaleImage(Dimension scale, BufferedImage image) {
        // Only factors below 1 resize; at 1 or above the source is returned unchanged, so no size
        // is ever upscaled.
        if (scale.getScaleFactor() < 1) {

            // The target keeps the source pixel type so the transform op can write into it
            // directly; a custom type, which cannot be created, becomes ARGB.
            int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
            BufferedImage out = new BufferedImage(scale.getWidth(), scale.getHeight(), type);
            Graphics2D graphics = out.createGraphics();
            graphics.setBackground(Color.WHITE);
            graphics.clearRect(0, 0, scale.getWidth(), scale.getHeight());

            AffineTransform scaleTransformation = AffineTransform.getScaleInstance(scale.getScaleFactor(),
                    scale.getScaleFactor());
            // Bicubic scaling uses the same factor on both axes, which keeps the aspect ratio; for
            // example, a factor of 0.5 maps a 400 by 300 source onto 200 by 150 pixels.
            AffineTransformOp scaleOperation = new AffineTransformOp(scaleTransformation, AffineTransformOp.TYPE_BICUBIC);
            return scaleOperation.filter(image, out);
        } else {
            return image;
        }
    }

    private boolean hasSmallBounds(BufferedImage image) {
        Dimension srcDimension = Dimension.of(image.getWidth(), image.getHeight());
        Dimension scale = srcDimension.scale(ImageSize.XL);
        // A factor of 1.5, for example, means the picture must grow to reach XL, so it counts as
        // small; exactly 1 does not.
        return scale.getScaleFactor() > 1;
    }

    private void scaleSmallBoundsAndSaveImage(TreeNodeKey assetId, BufferedImage image) throws IOException {
        Dimension srcDimension = Dimension.of(image.getWidth(), image.getHeight());

        for (ImageSize size : ImageSize.values()) {

            // ASSET_CARD is skipped here and stored after the loop through the regular per-size
            // fit.
            if (size != ImageSize.ASSET_CARD) {

                // The other sizes take their dimensions from scaledOriginal with their own
                // small-bound factor. Since scaleImage ignores factors of 1 or more, such sizes
                // keep the source pixels.
                Dimension scaledDimension = srcDimension.scaledOriginal(size.getSmallBoundScaleFactor());
                BufferedImage scaledImage = scaleImage(scaledDimension, image);

                imageRepo.saveImage(assetId, size, scaledImage);
            }
        }

        scaleAndSaveImage(assetId, image, ImageSize.ASSET_CARD);
    }

    private void removeAssetImages(TreeNodeKey assetId) {
        for (ImageSize size : ImageSize.values()) {
            imageRepo.removeImage(assetId, size);
        }
    }

    @Override
    public void cleanupImages(List<TreeNodeKey> allAssets) {
        List<TreeNodeKey> assetsWithImages = imageRepo.findAllAssetsWithImages();
        // The repository's list is changed in place, leaving only assets that have images but are
        // absent from allAssets; an empty allAssets therefore removes every stored image.
        assetsWithImages.removeAll(allAssets);

        assetsWithImages.forEach(this::removeAssetImages);
    }
}
