/*
 * Describes one album picture: its id, full path and thumbnail path, held in public fields, with
 * getters for the two paths.
 */
package com.evnotix.selene.model;

/**
 * A picture of the device's album.
 */
public class ImageItem {
    public String imageId;
    public String imagePath;
    public String thumbnailPath;

    public String getImagePath() {
        return imagePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
