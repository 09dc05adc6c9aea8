// Stand-in for Android-Image-Cropper's CropImageView: shows a bitmap, rotates it and crops the framed area.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the image fitted and centred under a crop frame fixed at a tenth of the image in from each
 * edge. Unlike the library's view, this frame cannot be dragged, resized or zoomed, so every crop
 * cuts that same central area of the image as currently rotated.
 */
public class CropImageView extends View {
    /** Share of the image's width and height left outside the crop frame on each side. */
    private static final float INSET = 0.1f;

    public enum CropShape {RECTANGLE, OVAL}

    public enum ScaleType {FIT_CENTER}

    public enum Guidelines {ON_TOUCH}

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;

        CropResult(Bitmap bitmap, Uri uri, Exception error) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /** The loaded image's uri (null when the image was set as a bitmap). */
        public Uri getUri() {
            return uri;
        }

        /** Why the crop failed, or null. */
        public Exception getError() {
            return error;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final CropShape cropShape;
    private Bitmap bitmap;
    private Uri uri;
    private OnSetImageUriCompleteListener uriListener;
    private OnCropImageCompleteListener cropListener;

    /** The layout may ask for an oval frame with a "cropShape" attribute of "oval" (or enum value 1). */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CropShape shape = CropShape.RECTANGLE;
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            String value = attrs.getAttributeValue(i);
            if ("cropShape".equals(attrs.getAttributeName(i)) && ("oval".equalsIgnoreCase(value) || "1".equals(value))) {
                shape = CropShape.OVAL;
            }
        }
        cropShape = shape;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        uriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropListener = listener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        uri = null;
        invalidate();
    }

    /** Decodes the image off the main thread, then shows it and reports to the listener. */
    public void setImageUriAsync(final Uri imageUri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                Exception error = null;
                try (InputStream in = getContext().getContentResolver().openInputStream(imageUri)) {
                    decoded = BitmapFactory.decodeStream(in);
                    if (decoded == null) error = new IOException("Cannot decode " + imageUri);
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            setImageBitmap(result);
                            uri = imageUri;
                        }
                        if (uriListener != null) uriListener.onSetImageUriComplete(CropImageView.this, imageUri, failure);
                    }
                });
            }
        }).start();
    }

    /** Turns the image clockwise by the given degrees, in quarter turns. */
    public void rotateImage(int degrees) {
        if (bitmap == null) return;
        for (int turns = Math.floorMod(Math.round(degrees / 90f), 4); turns > 0; turns--) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] in = CropImage.pixels(bitmap, 0, 0, w, h), out = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) out[x * h + h - 1 - y] = in[y * w + x];
            }
            bitmap = CropImage.fromPixels(out, h, w);
        }
        invalidate();
    }

    /** Cuts the framed area off the main thread; the result (null bitmap when no image, with the error when it fails) goes to the listener. */
    public void getCroppedImageAsync() {
        final Bitmap source = bitmap;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap cropped = null;
                Exception error = null;
                if (source != null) {
                    try {
                        // The cut is the central 80% of each side, matching the drawn frame: for
                        // example, a 1000x500 image gives an 800x400 bitmap starting at (100, 50).
                        int w = Math.max(1, Math.round(source.getWidth() * (1 - 2 * INSET)));
                        int h = Math.max(1, Math.round(source.getHeight() * (1 - 2 * INSET)));
                        cropped = CropImage.fromPixels(CropImage.pixels(source, Math.round(source.getWidth() * INSET),
                                Math.round(source.getHeight() * INSET), w, h), w, h);
                    } catch (Exception e) {
                        error = e;
                    }
                }
                final Bitmap result = cropped;
                final Exception failure = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropListener != null) cropListener.onCropImageComplete(CropImageView.this, new CropResult(result, uri, failure));
                    }
                });
            }
        }).start();
    }

    /** The image fitted in the view, with the crop frame over it. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float w = bitmap.getWidth() * scale, h = bitmap.getHeight() * scale;
        RectF image = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(bitmap, null, image, null);
        image.inset(w * INSET, h * INSET);
        if (cropShape == CropShape.OVAL) canvas.drawOval(image, framePaint);
        else canvas.drawRect(image, framePaint);
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    /**
     * This getter and those below return fixed values and ignore layout attributes, while the
     * library's view reports the options it was configured with.
     */
    public ScaleType getScaleType() {
        return ScaleType.FIT_CENTER;
    }

    public Guidelines getGuidelines() {
        return Guidelines.ON_TOUCH;
    }

    public Pair<Integer, Integer> getAspectRatio() {
        return new Pair<>(1, 1);
    }

    public boolean isFixAspectRatio() {
        return false;
    }

    public boolean isShowProgressBar() {
        return false;
    }

    public boolean isAutoZoomEnabled() {
        return false;
    }

    public int getMaxZoom() {
        return 1;
    }

    /** The frame is fixed here, so there is no gesture to turn on. */
    public void setMultiTouchEnabled(boolean enabled) {
    }
}
