package com.test.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /**
     * Maps the EXIF orientation to clockwise degrees. Flipped, transposed, undefined and
     * unreadable files all give 0.
     */
    public static int getExifRotation(String file) {
        ExifInterface exif;
        try {
            exif = new ExifInterface(file);
            int rotationAmount = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int rotationParam;
            switch (rotationAmount) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotationParam = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationParam = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationParam = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationParam = 270;
                    break;
                default:
                    rotationParam = 0;
            }
            return rotationParam;
        } catch (IOException ignore) {
        }
        return 0;
    }

    /**
     * Decodes the file, and on OutOfMemoryError raises the sample size to (scale + increment) *
     * retries and tries again. It loops until a decode stops throwing, so retries is a multiplier,
     * not a limit.
     */
    public static Bitmap decodeWithRetry(String path, int sampleSize, int initIncrement, int retries) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int scale = sampleSize;
        int increment = initIncrement;
        while (true) {
            options.inSampleSize = scale;
            options.inDither = false;
            options.inMutable = true;

            try {
                return BitmapFactory.decodeFile(path, options);
            }
            catch (OutOfMemoryError e) {
                // With increment 0 and retries 2 the scale doubles each time, for example 3, 6,
                // 12. A retries value of 1 with increment 0 would repeat the same scale forever.
                scale = (scale + increment) * retries;
            }
        }
    }

    /**
     * Decodes at a reduced size, optionally rotates by EXIF, and optionally center-crops to a
     * square. Intermediate bitmaps are recycled, so only the returned one is valid.
     */
    public static Bitmap loadResizedBitmap(String path, int maxDimension, boolean forceSquare, boolean applyExif){
        int rotationAngle = ImageUtils.getExifRotation(path);

        // Calculate sample size from the image bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sourceSize =  Math.max(options.outWidth, options.outHeight);
        // A maxDimension of 0 or less means no downsampling.
        if (sourceSize > maxDimension && maxDimension > 0){
            // Integer division rounds the factor down, so the result can stay above maxDimension.
            // For example, 3000 / 1080 gives 2, leaving 1500 px.
            options.inSampleSize = sourceSize / maxDimension;
        }
        else {
            options.inSampleSize = 1;
        }
        final Bitmap bitmap = decodeWithRetry(path, options.inSampleSize, 0, 2);
        // A missing or unreadable file decodes to null, which is returned as it is.
        if (bitmap == null) {
            return null;
        }

        // Rotate image if needed
        Bitmap rotated;
        if (rotationAngle != 0 && applyExif){
            Matrix matrix = new Matrix();
            matrix.postRotate(rotationAngle);
            rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle();
        }
        else {
            rotated = bitmap;
        }

        //Crop image if needed
        Bitmap cropped;
        if (forceSquare && rotated.getWidth() != rotated.getHeight()) {
            if (rotated.getWidth() > rotated.getHeight()) {
                // Takes the centered square. For 1600x1200 the x offset is (1600-1200)/2 = 200.
                cropped = Bitmap.createBitmap(rotated, (rotated.getWidth() - rotated.getHeight()) / 2, 0, rotated.getHeight(), rotated.getHeight());
                rotated.recycle();
                return cropped;
            } else if (rotated.getWidth() < rotated.getHeight()) {
                cropped = Bitmap.createBitmap(rotated, 0, (rotated.getHeight() - rotated.getWidth()) / 2, rotated.getWidth(), rotated.getWidth());
                rotated.recycle();
                return cropped;
            }
        }
        return rotated;
    }

}
