/*
 * Hosts a crop screen that loads an image named by the launching Intent into a CropImageView, lets
 * the user rotate it in 90-degree steps, crops it and hands the result back to the caller.
 * initview wires the buttons through setToolBar and registers this activity as the view's load and
 * crop listener. It then picks a load path from the "FROM" extra: a content Uri decoded through
 * MediaStore for camera input, or a file path decoded with BitmapFactory, retrying with coarser
 * downsampling. When the asynchronous crop finishes, onCropImageComplete puts the bitmap in a
 * static field of ProfileFragment and returns paths and Uris as RESULT_OK extras.
 */
package com.telvazo.customer.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.telvazo.customer.R;
import com.telvazo.customer.fragments.ProfileFragment;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.croppingutility.CropImageViewOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class CropperActivity extends AppCompatActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {
    private static String TAG = "CropperActivity";

    private CropImageViewOptions mCropImageViewOptions = new CropImageViewOptions();
    private CropImageView mCropImageView;
    private TextView textViewCropImage;
    private ImageView imageViewActionRotate;
    private ImageView cropperBackPress;
    public Uri imageuri;
    final int WIDTH = 600;
    final int HEIGHT = 800;

    String imagepath;
    /**
     * Static, so it outlives any single instance; startAgain sets it to true just before finishing
     * the current screen.
     */
    public static boolean isCreated;
    /**
     * One listener is shared by the three toolbar views and dispatches on view id. setToolBar
     * attaches it. Each rotate tap adds 90 degrees.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.cropper_back_press:
                        finish();
                        break;

                    case R.id.imageView_action_rotate:
                        mCropImageView.rotateImage(90);

                        break;

                    case R.id.textView_crop_image:
                        // Returns at once; the cropped bitmap arrives later in onCropImageComplete
                        // because initview registered this activity as the crop listener.
                        mCropImageView.getCroppedImageAsync();
                        break;
                }
            }catch (Exception e){
                ExceptionHandler.printStackTrace(e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cropper);
        // Must follow setContentView, since every view lookup in initview reads the inflated
        // layout.
        initview();
        Logger.i(CropperActivity.class.getSimpleName()," CropperActivity state  == --- "+savedInstanceState);

    }

    public void initview(){
        try {
            setToolBar();
            mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
            mCropImageView.setOnSetImageUriCompleteListener(this);
            mCropImageView.setOnCropImageCompleteListener(this);

            // Runs right after the view is found, so it captures the layout's settings before any
            // image is loaded.
            updateCurrentCropViewOptions();
            imagepath = getIntent().getStringExtra("imagepath");
            // Below KitKat no image is loaded, and the cropper stays empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }
            // Objects.equals tolerates a missing "FROM" extra: null is unequal to "CAMERA", so
            // such launches, including those from startAgain, take the file-path branch.
            if (Objects.equals(getIntent().getStringExtra("FROM"), "CAMERA")){
                imageuri = Uri.parse(getIntent().getStringExtra("uri"));
                Bitmap scaledBitmap = null;
                try {
                    // Decodes at full size through the content resolver. Both IOException and
                    // OutOfMemoryError are caught, so scaledBitmap stays null and the asynchronous
                    // Uri load below takes over, reporting to onSetImageUriComplete.
                    scaledBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), imageuri);
                } catch (IOException e) {
                    ExceptionHandler.printStackTrace(e);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "Failed to decode full image", e);
                }
                if(null!=scaledBitmap) {
                    mCropImageView.setImageBitmap(scaledBitmap);
                }else {
                    mCropImageView.setImageUriAsync(imageuri);
                }
            }else {
                try {
                    // decodeFile returns null instead of throwing for an unreadable path, and that
                    // case only shows a toast. A thrown exception or OutOfMemoryError falls to the
                    // catch, which retries at sample sizes 4 and then 8.
                    Bitmap fullBitmap = BitmapFactory.decodeFile(imagepath);
                    if (fullBitmap != null) {
                        mCropImageView.setImageBitmap(fullBitmap);
                    } else {
                        Toast.makeText(this, "Image load FAILED", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception | OutOfMemoryError e){
                    Log.e(TAG, "Failed to decode image", e);
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 keeps every fourth pixel in each direction, so a
                        // 4000x3000 file decodes to 1000x750, one sixteenth of the memory.
                        options.inSampleSize = 4;
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagepath, options);
                        if (myBitmap != null) {
                            mCropImageView.setImageBitmap(myBitmap);
                        }
                    }catch (Exception | OutOfMemoryError ee){
                        Log.e(TAG, "Failed to decode downsampled image", ee);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // If this 1/8 decode also throws, the error escapes to the outer catch,
                        // which repeats the same 1/8 decode once.
                        options.inSampleSize = 8;
                        Bitmap myBitmap = BitmapFactory.decodeFile(imagepath, options);
                        if (myBitmap != null) {
                            mCropImageView.setImageBitmap(myBitmap);
                        }
                    }
                }

            }

        }catch (Exception e){
            // Reached by any exception escaping the steps above. An exception thrown by this last
            // decode is not caught here.
            ExceptionHandler.printStackTrace(e);
            // last attempt with a strongly downsampled image
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 8;
            Bitmap myBitmap = BitmapFactory.decodeFile(imagepath, options);
            if (myBitmap != null) {
                mCropImageView.setImageBitmap(myBitmap);
            }
        }
    }
    /**
     * Reads outWidth and outHeight, so the options must come from a bounds-only decode. It doubles
     * the sample size while both halved sides, divided by it, still exceed the request. Example: a
     * 4000 wide by 3000 high image with reqWidth 600 and reqHeight 800 gives halves 2000 and 1500.
     * At size 1, 1500 > 800 and 2000 > 600, so the size becomes 2. At size 2, 750 > 800 fails, so
     * 2 is returned and the image decodes to 2000x1500. An image within both limits returns 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }

    /**
     * Relaunches with only the imagepath extra, so the new instance loads from the file path
     * whatever the original source was.
     */
    public void startAgain(){
        Intent i = new Intent(this,CropperActivity.class);
        i.putExtra("imagepath",imagepath);
        startActivity(i);
        isCreated = true;
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i(CropperActivity.class.getSimpleName()," CropperActivity onActivityResult ");

    }

    /**
     * The try keeps a missing view from aborting initview, but listeners after the failing lookup
     * stay unattached.
     */
    private void setToolBar() {
        try {

            mCropImageView = (CropImageView) findViewById(R.id.cropImageView);
            textViewCropImage = (TextView)findViewById(R.id.textView_crop_image);
            imageViewActionRotate = (ImageView)findViewById(R.id.imageView_action_rotate);
            cropperBackPress = (ImageView)findViewById(R.id.cropper_back_press);

            textViewCropImage.setOnClickListener(listener);
            imageViewActionRotate.setOnClickListener(listener);
            cropperBackPress.setOnClickListener(listener);

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * A fixed name handed back unchanged as the RESULT_PATH extra.
     */
    private String resultUrl = "result.txt";
    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // On a crop error no result is set and the screen stays open, so the user can try again.
        if (result.getError() != null) {
            Log.e(TAG, "Failed to crop image", result.getError());
            Toast.makeText(this, "Image crop FAILED", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();

        try {
            // The bitmap travels through ProfileFragment's static field, not the Intent. An oval
            // crop shape is turned into an oval bitmap first. If this line throws, none of the
            // extras below are added, but RESULT_OK is still returned.
            ProfileFragment.mProfileImage = mCropImageView.getCropShape() == CropImageView.CropShape.OVAL ? CropImage.toOvalBitmap(result.getBitmap()) : result.getBitmap();
            intent.putExtra("IMAGE_PATH", imagepath);
            // imageuri is assigned only on the camera path, so for file input this extra holds
            // null.
            intent.putExtra("IMAGE_URI", imageuri);
            intent.putExtra("RESULT_PATH", resultUrl);
            intent.putExtra("URI", result.getUri());

        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }

        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Stores the current CropImageView options and enables multi-touch.
     */
    public void updateCurrentCropViewOptions() {
        try {
            // Builds a new options object from the view's current settings and swaps it into
            // mCropImageViewOptions. Any failure leaves the previous instance in place.
            CropImageViewOptions options = new CropImageViewOptions();
            options.scaleType = mCropImageView.getScaleType();
            options.cropShape = mCropImageView.getCropShape();
            options.guidelines = mCropImageView.getGuidelines();
            options.aspectRatio = mCropImageView.getAspectRatio();
            options.fixAspectRatio = mCropImageView.isFixAspectRatio();
            options.showProgressBar = mCropImageView.isShowProgressBar();
            options.autoZoomEnabled = mCropImageView.isAutoZoomEnabled();
            options.maxZoomLevel = mCropImageView.getMaxZoom();

            options.maxZoomLevel = mCropImageView.getMaxZoom();
            mCropImageViewOptions = options;
            mCropImageView.setMultiTouchEnabled(true);
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }

    }
    /**
     * Called only after setImageUriAsync, which initview uses on the camera path when the direct
     * decode yields no bitmap.
     */
    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        try {
            if (error == null) {
                Toast.makeText(this, "Image load successful", Toast.LENGTH_SHORT).show();
            } else {
                Log.e(TAG, "Failed to load image by URI", error);
                Toast.makeText(this, "Image load FAILED", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Compares the Uri's authority with a fixed provider authority and logs the authority on each
     * call.
     */
    public static boolean isNewGooglePhotosUri(Uri uri) {
        Logger.e(TAG,"uri.getAuthority() "+uri.getAuthority());
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    /**
     * Opens a read-only descriptor for the Uri string, decodes it into a Bitmap and closes the
     * descriptor after decoding.
     */
    private Bitmap getBitmapFromUriGoogle(String mPath) throws IOException {
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(mPath), "r");
        FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
        Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
        parcelFileDescriptor.close();
        return image;
    }

    private Bitmap getBitmapFromUriNormal(String mPath) throws IOException {
        Bitmap bmp = BitmapFactory.decodeFile(mPath);
        return bmp;
    }

    /**
     * Returns null for a Uri without an authority. Otherwise it decodes the whole stream and saves
     * a copy through writeToTempImageAndGetPathUri, returning that new Uri as a string. Failures
     * inside are logged and end in null.
     */
    public static String getImageUrlWithAuthority(Context context, Uri uri) {
        try {
            if (uri.getAuthority() == null) {
                return null;
            }
            InputStream is = null;

            try {
                is = context.getContentResolver().openInputStream(uri);
                Bitmap thePic = BitmapFactory.decodeStream(is);

                // Result will not be null.
                String picPathUri = writeToTempImageAndGetPathUri(context, thePic).toString();
                return picPathUri;

            } catch (FileNotFoundException e) {
                ExceptionHandler.printStackTrace(e);

            }catch (Exception e){
              ExceptionHandler.printStackTrace(e);
            } finally {
                try {
                    is.close();
                } catch (IOException e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
        return null;

    }
    /**
     * Compresses to JPEG at quality 100 into memory. insertImage then saves the bitmap as a new
     * MediaStore image titled "Title" and returns its location as a string, which is parsed into
     * the Uri returned.
     */
    public static Uri writeToTempImageAndGetPathUri(Context inContext, Bitmap inImage) {
        String path = "";
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        }catch (Exception e){
            ExceptionHandler.printStackTrace(e);
        }
        return Uri.parse(path);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Logger.i(CropperActivity.class.getSimpleName(),"CropperActivity onDestroy ");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Clearing the bundle drops the state super just saved, view state included. After
        // recreation onCreate gets an empty bundle, and initview reloads the image from the Intent
        // extras.
        outState.clear();
    }

}
