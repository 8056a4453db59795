package com.NorlaVo.EgyPets.model;

import android.graphics.Bitmap;

/**
 * An image in a picker list: either a picked bitmap (hasImage false) or an image URL already on
 * the server (hasImage true).
 */
public class ImageModel {

    private Bitmap bitmap;
    private String image;
    private boolean hasImage;

    public ImageModel(Bitmap bitmap, String image, boolean hasImage) {
        this.bitmap = bitmap;
        this.image = image;
        this.hasImage = hasImage;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImage() {
        return image;
    }

    public boolean isHasImage() {
        return hasImage;
    }
}
