package com.telvazo.customer.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.activities.CropperActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Loads a URL or a local file path into the view with Glide; -1 means no placeholder/error
     * image, circular crops the picture to a circle.
     */
    public static void showImage(final Context context, String source, ImageView imageView, int placeholder, int error, boolean circular) {
        try {
            // Glide.with(Context) would touch the support library's FragmentActivity.
            RequestManager glide = context instanceof Activity ? Glide.with((Activity) context) : Glide.with(context);
            if (circular) {
                BitmapRequestBuilder<String, Bitmap> request = glide.load(source).asBitmap().centerCrop();
                if (placeholder != -1) request.placeholder(placeholder);
                if (error != -1) request.error(error);
                request.into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        round.setCircular(true);
                        view.setImageDrawable(round);
                    }
                });
            } else {
                DrawableRequestBuilder<String> request = glide.load(source);
                if (placeholder != -1) request.placeholder(placeholder);
                if (error != -1) request.error(error);
                request.into(imageView);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    public static Bitmap decodeSampledBitmapFromFileURI(Context context, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = CropperActivity.calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = CropperActivity.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // Folder of the app's temporary images (in the cache, which the FileProvider covers).
    private static File imageDir(Context context) {
        File dir = new File(context.getCacheDir(), Constant.PHOTO_DIRECTORY_NAME);
        dir.mkdirs();
        return dir;
    }

    private static File save(Context context, Bitmap bitmap, String name) {
        try {
            File file = new File(imageDir(context), name + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return file;
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            return null;
        }
    }

    /**
     * Writes the bitmap as a JPEG into the temporary image folder; null on failure.
     */
    public static File getTempFileImages(Bitmap bitmap, String name) {
        return save(TaxiappApplication.getInstance(), bitmap, name);
    }

    public static File getFileImages(Context context, Bitmap bitmap, String name) {
        return save(context, bitmap, name);
    }

    /**
     * A copy of the image turned upright as its EXIF orientation says, or null when it already is
     * upright or cannot be read. The EXIF tag already accounts for the camera used (cameraId).
     */
    public static File decodeImageFileBitmapUri(Context context, String path, int cameraId) {
        try {
            Matrix matrix = exifMatrix(path);
            if (matrix.isIdentity()) return null;
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) return null;
            return save(context, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true),
                    "image_" + System.currentTimeMillis());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            return null;
        }
    }

    /**
     * The gallery picture (read from its path, else from its Uri), turned upright; null if
     * neither can be decoded.
     */
    public static Bitmap PicturePath(Context context, String path, Uri uri) {
        Bitmap bitmap = path == null ? null : decodeSampledBitmapFromFile(path, 1000, 1000);
        if (bitmap == null) return uri == null ? null : decodeSampledBitmapFromFileURI(context, uri, 1000, 1000);
        try {
            Matrix matrix = exifMatrix(path);
            if (!matrix.isIdentity())
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return bitmap;
    }

    private static Matrix exifMatrix(String path) throws java.io.IOException {
        Matrix matrix = new Matrix();
        switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.postRotate(90); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.postRotate(180); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.postRotate(270); break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.postScale(1, -1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.postRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.postRotate(270); matrix.postScale(-1, 1); break;
        }
        return matrix;
    }

    public static void deleteFiles(String path) {
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    /**
     * Deletes the temporary image folder and its files.
     */
    public static void deleteDirectory() {
        File dir = imageDir(TaxiappApplication.getInstance());
        File[] files = dir.listFiles();
        if (files != null) for (File file : files) file.delete();
        dir.delete();
    }
}
