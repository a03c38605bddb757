/*
 * Scales a bitmap so its longer side is 700 pixels, then JPEG-encodes it into an EncodedImage that
 * records the scale factor, the bounds of the encoded region and whether the whole image was used.
 * compressFor encodes the full scaled image at low or medium quality. detectCrop asks the
 * CropDetector for a region of the scaled image, cuts that region out and encodes it at medium
 * quality, or returns null when no region is found.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class BitmapCropper {

    // max size, in pixels, of the largest dimension of a scaled image
    private static final int MAX_IMAGE_DIMENSION = 700;

    // 80%
    private static final int MEDIUM_JPEG_QUALITY = 80;

    private static final int LOW_JPEG_QUALITY = 30;

    public BitmapCropper() {}

    private CropDetector cropDetector = new CropDetector();

    /**
     * Gives the ratio that makes the longer side exactly 700. A 1400x900 bitmap gives 0.5, and a
     * 350x200 one gives 2.0, so small images are enlarged, not left as they are.
     */
    private double computeScale(Bitmap b) {
        int maxDimension = Math.max(b.getWidth(), b.getHeight());
        return (double)MAX_IMAGE_DIMENSION / maxDimension;
    }

    private Bitmap scaleBitmap(Bitmap b, double scale) {
        // Adding 0.5 before truncating rounds to the nearest pixel: a width of 901 at scale 0.5 is
        // 450.5, which becomes 451.
        int newWidth = (int)(b.getWidth() * scale + 0.5);
        int newHeight = (int)(b.getHeight() * scale + 0.5);
        return Bitmap.createScaledBitmap(b, newWidth, newHeight, true);
    }

    private EncodedImage encodeCrop(
            Bitmap bitmap, double scaleFactor, Rect bounds, boolean isForOriginal, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        EncodedImage result = new EncodedImage(this);
        result.stream = out;
        result.bounds = bounds;
        result.scale = scaleFactor;
        result.isForOriginal = isForOriginal;
        return result;
    }

    public EncodedImage compressFor(Bitmap image, boolean lowQuality) {
        // EncodedImage.mode is read before any work, and RuntimeCounter.count goes up once per
        // call only when it was non-zero.
        int mode = EncodedImage.mode;
        final double scale = computeScale(image);
        int quality = lowQuality ? LOW_JPEG_QUALITY : MEDIUM_JPEG_QUALITY;
        image = scaleBitmap(image, scale);
        EncodedImage result = encodeCrop(
                image, scale, new Rect(0,0,image.getWidth(),image.getHeight()), true, quality);
        if (mode != 0) {
            RuntimeCounter.count++;
        }
        return result;
    }

    public EncodedImage detectCrop(Bitmap image) {
        final double scale = computeScale(image);
        image = scaleBitmap(image, scale);
        // The bounds are found on the scaled bitmap, so the returned rectangle is in scaled
        // pixels, not those of the input bitmap.
        Rect bounds = cropDetector.findCropBounds(image);
        if (bounds == null) {
            return null;
        }

        image = cropBitmap(image, bounds);
        return encodeCrop(image, scale, bounds, false, MEDIUM_JPEG_QUALITY);
    }

    private Bitmap cropBitmap(Bitmap image, Rect bounds) {
        return Bitmap.createBitmap(image, bounds.left, bounds.top,
                bounds.right - bounds.left,
                bounds.bottom - bounds.top);
    }
}
