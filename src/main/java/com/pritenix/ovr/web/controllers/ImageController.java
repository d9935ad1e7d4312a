/*
 * Uploads and serves asset images by tree node key. An upload is checked for image content first
 * and answered 400 with no body when the check fails. A read returns the bytes of the one
 * requested ImageSize, or 404 when the service returns null.
 */
package com.pritenix.ovr.web.controllers;

import com.pritenix.ovr.image.model.ImageSize;
import com.pritenix.ovr.image.service.ImageService;
import com.pritenix.ovr.tree.model.TreeNodeKey;

import java.io.IOException;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Asset images: upload (stored in every ImageSize) and read one size.
 */
@RestController
@RequestMapping("/api/images/{key}")
public class ImageController {

  private final ImageService imageService;

  @Autowired
  public ImageController(ImageService imageService) {
    this.imageService = imageService;
  }

  /**
   * isImage consumes the first bytes of its stream, so the image is saved from a fresh stream.
   */
  @PostMapping
  public ResponseEntity<Void> uploadImage(@PathVariable TreeNodeKey key, @RequestParam("file") MultipartFile file)
      throws IOException {
    if (!imageService.isImage(file.getInputStream())) {
      return ResponseEntity.badRequest().build();
    }
    imageService.saveAssetImage(key, file.getInputStream());
    // Answered with 200 and no body; whatever saveAssetImage returns is not passed on.
    return ResponseEntity.ok().build();
  }

  @GetMapping
  public ResponseEntity<byte[]> getImage(@PathVariable TreeNodeKey key, @RequestParam("size") ImageSize size) {
    return ResponseEntity.of(Optional.ofNullable(imageService.getImage(key, size)));
  }
}
