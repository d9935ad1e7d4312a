/*
 * Stores asset images on disk as PNG files, with one folder per asset under an images folder
 * beneath the database path and one file per size. Reading, saving and removing all build the file
 * path from the asset key and size in the same way. Listing turns folder names back into keys, so
 * a folder name must stay the text form of an asset key.
 */
package com.pritenix.ovr.image.repository;

import com.pritenix.ovr.image.model.ImageSize;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Repository;

/**
 * Stores each image as a PNG file images/&lt;asset key&gt;/&lt;size&gt;.png under db.path.
 */
@Repository
public class FileImageRepository implements ImageRepository {
    private static final String FOLDER_NAME = "images";
    private static final String FORMAT = "png";

    private final Path imagesPath;

    @Autowired
    public FileImageRepository(@Value("${db.path}") Path dbPath) {
        // The images folder is not created here. Saving creates it when needed, and listing treats
        // a missing folder as no images.
        this.imagesPath = dbPath.resolve(FOLDER_NAME);
    }

    /**
     * A missing image gives null.
     */
    @Override
    public byte[] readImage(TreeNodeKey assetId, ImageSize size) {
        try {
            // The whole file is read into memory, and any I/O failure other than a missing file is
            // rethrown unchecked.
            return Files.readAllBytes(imagePath(assetId, size));
        } catch (NoSuchFileException ex) {
            return null;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void saveImage(TreeNodeKey assetId, ImageSize size, BufferedImage image) throws IOException {
        Path imagePath = imagePath(assetId, size);
        // Creates the images folder and the asset folder if they are missing, so the first image
        // of an asset needs no setup.
        Files.createDirectories(imagePath.getParent());
        // ImageIO returns false instead of throwing when no writer fits, and without this check
        // the file would silently not be written.
        if (!ImageIO.write(image, FORMAT, imagePath.toFile())) {
            throw new IOException(String.format("No %s writer for the image of %s", FORMAT, imagePath));
        }
    }

    /**
     * The asset folder is removed with its last image.
     */
    @Override
    public void removeImage(TreeNodeKey assetId, ImageSize size) {
        Path imagePath = imagePath(assetId, size);
        Path assetPath = imagePath.getParent();
        try {
            // A missing file is not an error, so removing a size that was never stored still
            // removes an empty asset folder.
            Files.deleteIfExists(imagePath);
            if (Files.isDirectory(assetPath)) {
                boolean empty;
                // The listing stream holds the directory open and is closed before the folder is
                // deleted.
                try (Stream<Path> files = Files.list(assetPath)) {
                    empty = files.findAny().isEmpty();
                }
                if (empty) {
                    Files.delete(assetPath);
                }
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public List<TreeNodeKey> findAllAssetsWithImages() {
        // Before anything is saved the images folder does not exist, so an empty mutable list is
        // returned instead of failing.
        if (!Files.isDirectory(imagesPath)) {
            return new ArrayList<>();
        }
        try (Stream<Path> assetPaths = Files.list(imagesPath)) {
            // Only subfolders count. A subfolder whose name is not a valid key makes parse throw.
            return assetPaths.filter(Files::isDirectory)
                    .map(assetPath -> TreeNodeKey.parse(assetPath.getFileName().toString()))
                    .collect(Collectors.toCollection(ArrayList::new));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private Path imagePath(TreeNodeKey assetId, ImageSize size) {
        // Example: asset key 3_17 and size XL give images/3_17/XL.png under the database path.
        return imagesPath.resolve(assetId.asString()).resolve(size.name() + "." + FORMAT);
    }
}
