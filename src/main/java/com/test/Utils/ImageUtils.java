/*
 * Image helpers: decoding files at a bounded size with EXIF rotation and a square crop, loading
 * pictures into views with Glide and Fresco, and building watermarked animated GIFs. On the GIF
 * path, loadGifFrames gets frames from a remote GIF or the three bundled ones. encodeGif then
 * stamps each frame with addWatermark and feeds it to GifEncoder to produce the GIF bytes.
 * loadResizedBitmap samples down at decode time through decodeWithRetry, which keeps shrinking
 * after out-of-memory errors.
 */
package com.test.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.rhymebox.rain.R;
import com.test.viewholders.ShortViewHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class ImageUtils {

    /**
     * Maps the EXIF orientation tag to degrees; flipped, transposed or missing orientations and
     * read errors all give 0.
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
     * Keeps decoding until BitmapFactory returns, and each OutOfMemoryError sets scale to (scale +
     * increment) * retries. With the call from loadResizedBitmap (increment 0, retries 2), a
     * sample size of 3 goes 3, 6, 12. A decode failure other than running out of memory returns
     * null at once.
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
                scale = (scale + increment) * retries;
            }
        }
    }

    /**
     * Decodes path at roughly maxDimension on its longer side, then optionally applies the EXIF
     * rotation and a centre square crop. Each step recycles the bitmap it replaces, so callers get
     * one live bitmap or null.
     */
    public static Bitmap loadResizedBitmap(String path, int maxDimension, boolean forceSquare, boolean applyExif){
        int rotationAngle = ImageUtils.getExifRotation(path);

        // Calculate sample size from the image bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // The sample size uses integer division; a 4000 x 3000 image with maxDimension 1080 gives
        // 3. A zero or negative maxDimension turns sampling off.
        int sourceSize =  Math.max(options.outWidth, options.outHeight);
        if (sourceSize > maxDimension && maxDimension > 0){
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
            // The unrotated bitmap is recycled once the rotated copy exists, so only rotated is
            // used after this.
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
                // Keeps the centre square: for 1200 x 800 the crop starts at x = (1200 - 800) / 2
                // = 200 and is 800 x 800.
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

    /**
     * Draws bmp onto a new RGB_565 bitmap, then the watermark at the bottom left and imageTitle in
     * white bold text at the top right. ytPrefix, index and len are not read. Any exception, such
     * as one caused by a null imageTitle, makes it return null.
     */
    public static Bitmap addWatermark(Bitmap bmp, String ytPrefix, String imageTitle, Bitmap watermarkBmp, int index, int len) {
        Bitmap result = null;
        try {
            int bmpWidthPx = bmp.getWidth();
            int bmpHeightPx = bmp.getHeight();

            int bmpWidth = (int) DisplayUtils.pxToDp(bmpWidthPx);
            int borderHeight = DisplayUtils.dpToPx(0);
            result = Bitmap.createBitmap(bmpWidthPx, bmpHeightPx + (borderHeight), Bitmap.Config.RGB_565);

            int bmpHeight = (int) DisplayUtils.pxToDp(bmpHeightPx + (borderHeight));

            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bmp, 0, 0, paint);

            // An off-screen layout holds a bottom strip of borderHeight pixels in the grey
            // background colour; it is laid out by hand and drawn straight onto the canvas.
            RelativeLayout layoutDesign = new RelativeLayout(AppContext.getContext());
            layoutDesign.layout(0, 0, bmpWidthPx, bmpHeightPx + borderHeight);
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

            // Add bottom layout.
            FrameLayout bottomView = new FrameLayout(AppContext.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, borderHeight);
            bottomView.setBackgroundColor(ResourcesCompat.getColor(AppContext.getContext().getResources(), R.color.grey_bg_intro, null));
            layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
            bottomView.setLayoutParams(layoutParams);
            bottomView.requestLayout();
            int startHeight = bmpHeightPx + (borderHeight);
            bottomView.layout(0, startHeight - borderHeight, bmpWidthPx, startHeight);
            layoutDesign.addView(bottomView);
            layoutDesign.requestLayout();
            layoutDesign.draw(canvas);

            // Draw the watermark bitmap in the bottom-left corner.
            if (watermarkBmp != null) {
                // Integer division: widths below 800 px keep scale 1, while 1000 px gives 1000 /
                // 400 = 2 and a scale of 2.0.
                float scale = (bmpWidthPx / 400) > 1 ? (1.0f) * (bmpWidthPx / 400) : (1.0f);
                Matrix matrix = new Matrix();

                matrix.postScale(scale, scale);

                RectF dest = new RectF(0, 0, watermarkBmp.getWidth(), watermarkBmp.getHeight());
                // Maps the watermark's size through the scale to get the height it is drawn at,
                // which is needed for placement.
                matrix.mapRect(dest);

                int imgHeight = (int) dest.height();

                // Puts the watermark's bottom edge 5 dp above the bottom of the new bitmap, and
                // its left edge 5 dp from the left.
                float finalY = ((bmpHeightPx + (borderHeight)) - (imgHeight + DisplayUtils.dpToPx(5)));
                matrix.postTranslate(DisplayUtils.dpToPx(5), finalY);

                paint.setFilterBitmap(false);
                canvas.drawBitmap(watermarkBmp, matrix, paint);
            }

            int density = AppContext.getContext().getResources().getDisplayMetrics().densityDpi;

            float textSize;
            if (density >= DisplayMetrics.DENSITY_XHIGH) {
                // Integer arithmetic: density 480 gives 14 * 480 / 320 = 21, since DENSITY_XHIGH
                // is 320.
                textSize = 14 * density / DisplayMetrics.DENSITY_XHIGH;
            } else {
                textSize = 12;
            }

            if ((bmpWidthPx / 400) > 1) {
                // Scales text up on wide bitmaps: 21 at 1000 px wide becomes 21 * 1000 / 400 =
                // 52.5.
                textSize = textSize * bmpWidthPx / 400.0F;
            }

            paint.setColor(Color.WHITE);
            paint.setTextSize(textSize);

            Typeface normal = Typeface.DEFAULT;
            Typeface bold = Typeface.create(normal, Typeface.BOLD);
            paint.setTypeface(bold);
            Rect bounds = new Rect();

            // Draw the title in the top-right corner.
            paint.getTextBounds(imageTitle, 0, imageTitle.length(), bounds);
            // The text baseline sits 10 dp from the top, and the text ends 10 dp from the bitmap's
            // right edge.
            canvas.drawText(imageTitle, bmpWidthPx - bounds.width() - DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), paint);

        } catch (Exception ex) {
            ex.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Blocks the calling thread on each Glide get while three bundled drawables are decoded at 400
     * x 400. A failed frame is skipped, so the list may hold fewer than three.
     */
    public static ArrayList<Bitmap> loadFrames() {

        ArrayList<Bitmap> bitmapList = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            int drawableId = 0;

            switch (i) {
                case 1:
                    drawableId = R.drawable.frame_1;
                    break;
                case 2:
                    drawableId = R.drawable.frame_2;
                    break;
                case 3:
                    drawableId = R.drawable.frame_3;
                    break;
            }

            try {
                Bitmap b = Glide.with(AppContext.getContext()).load(drawableId).
                        asBitmap().
                        into(400, 400).
                        get();
                bitmapList.add(b);
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        return bitmapList;
    }

    /**
     * Glide ties this load to the application context rather than to the view's screen.
     */
    public static void loadResourceInto(int resourceId, ImageView imageView) {
        Glide.with(AppContext.getContext())
                .load(resourceId)
                .into(imageView);
    }

    public static void setResourceImage(final SimpleDraweeView simpleDraweeView, int resourceId) {
        // Builds a Fresco local-resource URI whose path is the resource id, so Fresco loads the
        // app's own drawable.
        final Uri uri = new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(resourceId))
                .build();
        simpleDraweeView.setImageURI(uri);
    }

    public static void setUriImage(final SimpleDraweeView simpleDraweeView, String uriText) {
        Uri uri = Uri.parse(uriText);
        simpleDraweeView.setImageURI(uri);
    }

    public static void loadFrescoImage(final SimpleDraweeView simpleDraweeView, String uriText, boolean randomBackground) {
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uriText))
                .setProgressiveRenderingEnabled(true)
                .build();

        // setOldController lets Fresco reuse the view's existing controller instead of building a
        // new one.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(simpleDraweeView.getController())
                .setAutoPlayAnimations(true)
                .build();

        if (randomBackground) {
            // nextInt(10) gives 0 to 9, and the modulo keeps the index within the colour array.
            int randomColor = ShortViewHolder.rainbowColors[(new Random().nextInt(10) % ShortViewHolder.rainbowColors.length)];
            simpleDraweeView.setBackgroundColor(randomColor);
        }
        simpleDraweeView.setController(controller);
    }

    public static void loadUrlInto(String url, ImageView imageView) {
        Glide.with(AppContext.getContext())
                .load(url)
                .into(imageView);
    }

    /**
     * Passes the frames to listener.onSuccess, either the decoded frames of the GIF at gifUrl or
     * the bundled frames when gifUrl is null. imgUrl and imageTitle are not read. If the GIF load
     * fails, listener.onFailure gets the error.
     */
    public static void loadGifFrames(String imgUrl, String imageTitle, String gifUrl, final EventListener listener) {
        final ArrayList<Bitmap> frameList = new ArrayList<>();
        if (gifUrl != null) {
            Glide.with(AppContext.getContext())
                    .load(gifUrl)
                    .asGif()
                    .listener(new RequestListener<String, GifDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GifDrawable> target, boolean isFirstResource) {
                            listener.onFailure(e);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GifDrawable resource, String model, Target<GifDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            GifDecoder decoder = resource.getDecoder();
                            // advance moves the decoder to the first frame before the loop reads
                            // it; each pass of the loop reads the current frame and then advances.
                            decoder.advance();

                            for (int i = 0; i < decoder.getFrameCount(); i++) {
                                Bitmap frame = decoder.getNextFrame();
                                frameList.add(frame);
                                decoder.advance();
                            }

                            // Called once from Glide's callback with all frames in GIF order;
                            // returning false lets Glide go on with its normal handling.
                            listener.onSuccess(frameList);
                            return false;
                        }
                    })
                    .into(400, 400);
        } else {
            // Without a GIF URL, the bundled frames are loaded synchronously on the caller's
            // thread and passed on at once.
            frameList.addAll(loadFrames());
            listener.onSuccess(frameList);
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise each frame is watermarked and appended to
     * the encoder in list order, and the collected bytes are returned after finish.
     */
    public static byte[] encodeGif(ArrayList<Bitmap> frames, String imageTitle, String ytPrefix, Bitmap watermarkBmp) {
        if (frames != null && frames.size() > 0) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GifEncoder encoder = new GifEncoder();
            encoder.start(bos);
            int i = 0;
            for (Bitmap frame : frames) {
                encoder.addFrame(addWatermark(frame, null, imageTitle, watermarkBmp, i, frames.size()));
                i++;
            }
            encoder.finish();
            byte[] gifBytes = bos.toByteArray();
            return gifBytes;
        }
        return null;
    }
}
