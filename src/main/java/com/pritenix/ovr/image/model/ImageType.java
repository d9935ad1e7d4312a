/*
 * Recognizes an accepted image format from the first bytes of a file by comparing them with each
 * type's signature, in declaration order.
 */
package com.pritenix.ovr.image.model;

import java.util.Arrays;
import java.util.Optional;

/**
 * The image formats that are accepted, told apart by their magic number.
 */
public enum ImageType {
    JPEG(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}),
    PNG(new byte[]{(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A});

    private final byte[] magicNumber;

    ImageType(byte[] magicNumber) {
        this.magicNumber = magicNumber;
    }

    /**
     * Input shorter than a signature never matches it, and bytes past the signature length are
     * ignored. The result is empty when no type matches.
     */
    public static Optional<ImageType> getType(byte[] firstBytes) {
        return Arrays.stream(values())
                .filter(type -> firstBytes.length >= type.magicNumber.length
                        && Arrays.equals(Arrays.copyOf(firstBytes, type.magicNumber.length), type.magicNumber))
                .findFirst();
    }
}
