/*
 * Shows and edits the signed-in customer's profile, either as a sign-up step inside
 * SmsCodeVerificationActivity or as a profile screen elsewhere; the title, back button, button
 * label and referral field all depend on the host activity type. The form is filled from the
 * UserInfo cached by SharedPreferenceManager. Saving validates the fields, posts a multipart
 * update with an optional photo through ApiClient, and writes the server's answer back into that
 * cache. Tapping the picture checks media permission and opens a camera-or-gallery dialog; each
 * source is processed in an AsyncTask into a temporary file and handed to CropperActivity, whose
 * result becomes imageFile, the file updateProfile uploads. ImageName, capturedImageUri, tempFile,
 * cameraId and imageFile carry state between these steps, so the camera result relies on ImageName
 * still holding the name chosen at launch.
 */
package com.telvazo.customer.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.hbb20.CountryCodePicker;
import com.telvazo.customer.R;
import com.telvazo.customer.activities.BaseActivity;
import com.telvazo.customer.activities.CropperActivity;
import com.telvazo.customer.activities.HomeActivity;
import com.telvazo.customer.activities.SmsCodeVerificationActivity;
import com.telvazo.customer.beans.UserInfo;
import com.telvazo.customer.persistence.SharedPreferenceManager;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.Constant;
import com.telvazo.customer.utils.DialogUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.ImageUtils;
import com.telvazo.customer.utils.KeyboardUtils;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.io.File;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = ProfileFragment.class.getSimpleName();
    ImageView imgviewProfilePic;
    CountryCodePicker codePicker;
    LinearLayout linearNumber, linearSave, linearCountrycode2, linearReferralCode;
    EditText etFirstname, etLasttname, etContact, etEmail, etReferralCode;
    private BaseActivity mActivity;
    /**
     * The cropped image waiting to be uploaded. It is replaced on each crop result and deleted
     * after a successful upload or when the fragment is destroyed.
     */
    File imageFile;
    /**
     * Intermediate file written by the two orientation tasks. Each task clears it before running,
     * and the gallery task deletes the previous one first.
     */
    File tempFile;
    /**
     * Static, so the bitmap is shared by every instance of this class. The PIC_CROP branch prefers
     * it over the path extra whenever it is non-null.
     */
    public static Bitmap mProfileImage;
    /**
     * Holds -1 until an availability callback reports an id, and goes back to -1 when the gallery
     * is chosen. It is passed to ImageUtils.decodeImageFileBitmapUri when a camera shot is
     * processed.
     */
    public int cameraId = -1;
    public CameraManager.AvailabilityCallback availabilityCallback;
    /**
     * Set just before the camera or gallery intent starts. The camera result rebuilds the same
     * FileProvider URI from it, so it must not change between launch and result.
     */
    private String ImageName;
    CameraManager manager;
    ProgressDialog myDialog;
    RelativeLayout relativeContact;
    /**
     * Where the camera app is told to write the photo: a FileProvider content URI on Android N and
     * later, a plain file URI on older versions.
     */
    public Uri capturedImageUri;
    private Uri resultImageURI;
    TextView tvSignup;
    String textCustomer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All setup steps share one try, so a failure in any step skips the rest but still returns
        // whatever view holds. mActivity must be set before initView and setToolBar because both
        // branch on its type, and setDataOnview needs the views that initView found.
        try {
            view = inflater.inflate(R.layout.fragment_profile, container, false);
            this.container = container;
            mActivity = (BaseActivity) getActivity();
            initView();
            setToolBar();
            setListener();
            setDataOnview();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        return view;
    }

    /**
     * Configures the toolbar views inherited from the base class. In sign-up mode the back button
     * is hidden and the title reads sign-up; otherwise the profile title and a visible back arrow
     * are shown. Both toolbar containers send clicks to onClick, where only the left one has a
     * case.
     */
    @Override
    protected void setToolBar() {
        super.setToolBar();
        imgLeftToolbar.setImageResource(R.mipmap.back22);

        tvCenterToolbar.setVisibility(View.VISIBLE);
        imgCenterToolbar.setVisibility(View.GONE);
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);

        if (mActivity instanceof SmsCodeVerificationActivity) {
            relativeLeftToolbar.setVisibility(View.GONE);
            tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_Sign_Up));

        } else {
            tvCenterToolbar.setText(ResourceUtils.getString(R.string.header_profile));
            relativeLeftToolbar.setVisibility(View.VISIBLE);
            imgLeftToolbar.setImageResource(R.mipmap.back22);

            relativeLeftToolbar.setOnClickListener(this);
            relativeRihgtToolbar.setOnClickListener(this);
        }
    }


    /**
     * Finds the form views and locks the phone number. The number field, the country code
     * container and the picker are disabled and given the grey background, so they cannot be
     * edited here. updateProfile does not send the number either.
     */
    private void initView() {

        try {
            relativeContact = (RelativeLayout) view.findViewById(R.id.relative_contact);
            etFirstname = (EditText) view.findViewById(R.id.et_fullname);
            // Both name fields use capitalized-words text input.
            etFirstname.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
            etLasttname = (EditText) view.findViewById(R.id.et_lastname);
            etLasttname.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_CLASS_TEXT);
            etContact = (EditText) view.findViewById(R.id.et_contact);
            etEmail = (EditText) view.findViewById(R.id.et_email);
            imgviewProfilePic = (ImageView) view.findViewById(R.id.iv_profile_pic);
            linearSave = (LinearLayout) view.findViewById(R.id.linear_save);
            linearReferralCode = (LinearLayout) view.findViewById(R.id.linear_referral_code);
            etReferralCode = (EditText) view.findViewById(R.id.et_referral_code);
            tvSignup = (TextView) view.findViewById(R.id.tv_signup);
            // Outside sign-up the button says save and the referral code row is hidden.
            // updateProfile still reads that field and sends its text, which stays empty unless
            // typed.
            if (!(mActivity instanceof SmsCodeVerificationActivity)) {
                tvSignup.setText(ResourceUtils.getString(R.string.save));
                linearReferralCode.setVisibility(View.GONE);
            } else {
                linearReferralCode.setVisibility(View.VISIBLE);
            }
            codePicker = (CountryCodePicker) view.findViewById(R.id.ccp2);
            linearCountrycode2 = (LinearLayout) view.findViewById(R.id.linear_countrycode2);
            linearCountrycode2.setEnabled(false);
            linearCountrycode2.setClickable(false);
            codePicker.setDialogEnable(false);
            codePicker.setClickable(false);

            linearNumber = (LinearLayout) view.findViewById(R.id.linear_number);

            etContact.setEnabled(false);
            // setBackground exists from API 16; older versions fall back to the deprecated
            // setBackgroundDrawable with the same drawable.
            if (Build.VERSION.SDK_INT >= 16) {
                linearNumber.setBackground(ResourceUtils.getDrawable(R.drawable.shadow_ligh_gray_background));
                linearCountrycode2.setBackground(ResourceUtils.getDrawable(R.drawable.shadow_ligh_gray_background));
            } else {
                linearNumber.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shadow_ligh_gray_background));
                linearCountrycode2.setBackgroundDrawable(ResourceUtils.getDrawable(R.drawable.shadow_ligh_gray_background));
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Copies the cached UserInfo into the form and, on HomeActivity, into its header. Names go
     * through CommonUtils.wordFirstCap and fall back to the raw stored value when that returns
     * blank. A blank stored value leaves its field untouched rather than clearing it. Called at
     * creation and again after a successful update.
     */
    public void setDataOnview() {
        UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
        if (!Validation.isStringNullOrBlank(userInfo.getFirst_name())) {
            String firstName = CommonUtils.wordFirstCap(userInfo.getFirst_name());
            if (!Validation.isStringNullOrBlank(firstName)) {
                etFirstname.setText(firstName);
            } else {
                etFirstname.setText(userInfo.getFirst_name());
            }
        }

        if (!Validation.isStringNullOrBlank(userInfo.getLast_name())) {
            String lastName = CommonUtils.wordFirstCap(userInfo.getLast_name());
            if (!Validation.isStringNullOrBlank(lastName)) {
                etLasttname.setText(lastName);
            } else {
                etLasttname.setText(userInfo.getLast_name());
            }
        }

        if (!Validation.isStringNullOrBlank(userInfo.getPhone_number()))
           etContact.setText(userInfo.getPhone_number());

        if (!Validation.isStringNullOrBlank(userInfo.getEmail()))
            etEmail.setText(userInfo.getEmail());

        if (!Validation.isStringNullOrBlank(userInfo.getPhoto())) {
            showProfilePhoto(userInfo.getPhoto());

        }

        // The picker lookup has its own try, so an exception from the picker does not stop the
        // HomeActivity update below.
        try {
            if (!Validation.isStringNullOrBlank(userInfo.getPhone_number_country())) {
                codePicker.setCountryForNameCode(userInfo.getPhone_number_country());
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

        // The header gets the full name as first and last joined by a space, and the phone as
        // country code followed by number with no separator: code 44 and number 7000 give 447000.
        // The leading empty string forces string concatenation whatever type the country code has.
        if (mActivity instanceof HomeActivity) {
            ((HomeActivity) mActivity).updateProfilePhoto(userInfo.getPhoto(), userInfo.getFirst_name() + " " + userInfo.getLast_name(), ("" + userInfo.getPhone_number_country_code() + userInfo.getPhone_number()));
            ((HomeActivity) mActivity).updateRatingView(userInfo.getAvg_rating());
        }

    }

    /**
     * Only these four views feed onClick; the picker dialog's buttons have their own listeners.
     */
    private void setListener() {
        relativeLeftToolbar.setOnClickListener(this);
        relativeRihgtToolbar.setOnClickListener(this);
        imgviewProfilePic.setOnClickListener(this);
        linearSave.setOnClickListener(this);
    }

    /**
     * Routes the picture tap to the permission check, save to updateProfile, and back to the
     * activity's backToFragment. Any other id, including the right toolbar container, does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_profile_pic:
                 // The outcome arrives through the invokedWhen callbacks below. Both granted
                 // callbacks open the picker dialog; the denied one adds nothing to the base
                 // handling.
                 checkRequiredPermission(Constant.MEDIA_PERMISSION, Constant.REQUEST_CODE_PROFILE);
                break;
            case R.id.linear_save:
                updateProfile();
                break;
            case R.id.relative_toolbarleft:
                mActivity.backToFragment();
                break;
            default:
                break;
        }
    }

    /**
     * Called when the permissions are already held or none are needed, so the picker opens
     * straight away.
     */
    @Override
    public void invokedWhenNoOrAllreadyPermissionGranted(int requestCode, String... permissions) {
        super.invokedWhenNoOrAllreadyPermissionGranted(requestCode, permissions);
        pickImageDialog();
    }


    /**
     * Denial only runs the base handling; no picker dialog is shown.
     */
    @Override
    protected void invokedWhenDeniedWithResult(int[] grantResults) {
        super.invokedWhenDeniedWithResult(grantResults);
    }

    @Override
    public void invokedWhenPermissionGranted(int requestCode, String... permissions) {
        super.invokedWhenPermissionGranted(requestCode, permissions);
        pickImageDialog();
    }

    /**
     * Builds an untitled dialog that neither back nor an outside touch can close, on a transparent
     * window so only the layout's own shape shows. Each choice dismisses the dialog before acting,
     * and cancel only dismisses it.
     */
    public void pickImageDialog() {
        final Dialog slid_dialog = new Dialog(getActivity());
        slid_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slid_dialog.setCancelable(false);
        slid_dialog.setCanceledOnTouchOutside(false);
        slid_dialog.setContentView(R.layout.dialog_pick_image);
        slid_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        slid_dialog.getWindow().getAttributes().windowAnimations = R.style.SmileWindow;
        TextView tvTakePhoto = (TextView) slid_dialog.findViewById(R.id.tv_take_photo);
        TextView tvPhotoLibrary = (TextView) slid_dialog.findViewById(R.id.tv_photo_library);
        RelativeLayout relativeCancel = (RelativeLayout) slid_dialog.findViewById(R.id.relative_cancel);

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slid_dialog.dismiss();
                try {
                    // Registers the availability callback once, since detectFacingMode skips this
                    // when manager is already set. From then on cameraId is updated.
                    detectFacingMode();
                    // If currentTimeMillis returns 12345, the file is Img_12345.jpg.
                    // onActivityResult rebuilds the URI from this same name.
                    ImageName = "Img_" + System.currentTimeMillis() + ".jpg";
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // From N onward a file URI cannot be handed to another app, so the output
                    // location goes through FileProvider instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capturedImageUri = getPhotoFileUri(ImageName);
                        // Every activity able to handle the capture intent gets read and write
                        // access to the URI, because the user may pick any of them.
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, capturedImageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        // set the output uri for the captured image
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
                        try {
                            cameraIntent.putExtra("return-data", true);
                            startActivityForResult(cameraIntent, Constant.ACTION_REQUEST_CAMERA);
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    } else {
                        // Before N the photo is written directly to the external storage root
                        // through a file URI.
                        File imageFile_ = new File(Environment.getExternalStorageDirectory() + File.separator + ImageName);
                        capturedImageUri = Uri.fromFile(imageFile_);
                        // set the output uri for the captured image
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);

                        // set the return data property to true
                        try {
                            cameraIntent.putExtra("return-data", true);
                            startActivityForResult(cameraIntent, Constant.ACTION_REQUEST_CAMERA);
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                    }
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });

        tvPhotoLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slid_dialog.dismiss();
                try {
                    // Choosing the gallery drops camera tracking: cameraId returns to -1 and the
                    // callback is unregistered and discarded, so a later camera tap registers a
                    // fresh one.
                    cameraId = -1;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && manager != null && availabilityCallback != null)
                        manager.unregisterAvailabilityCallback(availabilityCallback);
                    availabilityCallback = null;
                    manager = null;
                    Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    // Gallery names get the avatar_ prefix and no extension; the gallery result
                    // never rebuilds a URI from this name.
                    ImageName = "avatar_" + String.valueOf(System.currentTimeMillis());
                    // The chooser lets the user pick which app handles the image pick.
                    startActivityForResult(Intent.createChooser(intent, "Complete action using"), Constant.ACTION_REQUEST_GALLERY);
                } catch (Exception e) {
                    ExceptionHandler.printStackTrace(e);
                }
            }
        });

        relativeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slid_dialog.dismiss();
            }
        });

        slid_dialog.show();
    }

    /**
     * True only in the MEDIA_MOUNTED state; a read-only mount counts as unavailable.
     */
    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return (state.equals(Environment.MEDIA_MOUNTED));
    }

    /**
     * Returns null when external storage is not mounted; otherwise it maps <app external
     * files>/Pictures/telvazo/<fileName> to a content URI. The authority is the package name plus
     * .provider: package a.b gives a.b.provider. getUriForFile only maps the path, so building the
     * URI before creating the directory works, and a failed mkdirs is only logged.
     */
    public Uri getPhotoFileUri(String fileName) {

        if (isExternalStorageAvailable()) {
            // Get safe storage directory for photos
            // Use `getExternalFilesDir` on Context to access package-specific directories.
            File mediaStorageDir = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "telvazo");

            // Create the file target for the media based on filename
            File file = new File(mediaStorageDir.getPath() + File.separator + fileName);
            // Wrap File object into a content provider. NOTE: authority here should match authority in manifest declaration
            Uri uriForFile = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", file);
            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Logger.e("telvazo Rider ", "failed to create directory");
            }
            // Return the file target for the photo based on filename
            return uriForFile;
        }
        return null;
    }

    /**
     * Runs only on Lollipop and later, and only while manager is null. It fetches the
     * CameraManager, builds the callback and registers it on a Handler bound to the calling
     * thread's looper.
     */
    public void detectFacingMode() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (manager == null) {
                    manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
                    setCallbackCameraAvail();
                    manager.registerAvailabilityCallback(availabilityCallback, new Handler());
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Releases what the fragment still holds: it unregisters the availability callback if both
     * parts exist, then deletes the pending cropped image. Each step has its own try, so one
     * failure does not skip the other, and both run before the base onDestroy.
     */
    @Override
    public void onDestroy() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (manager != null && availabilityCallback != null)
                    manager.unregisterAvailabilityCallback(availabilityCallback);
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

        try {
            if (imageFile != null) {
                if (imageFile.exists())
                    imageFile.delete();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        super.onDestroy();
    }

    /**
     * Deletes the camera output by turning the URI's path into an absolute path for
     * ImageUtils.deleteFiles. Any exception, including one from a null capturedImageUri, is caught
     * and logged.
     */
    public void deleteCapturedFile() {
        try {
            ImageUtils.deleteFiles(new File(capturedImageUri.getPath()).getAbsolutePath());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Null and missing files are skipped, and the boolean from delete is ignored.
     */
    public void deleteFile(File file) {
        try {
            if (file != null) {
                if (file.exists())
                    file.delete();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * Creates the callback only once. Both availability events store the reported id parsed as an
     * int, so cameraId holds the id of the last camera whose state changed: id "1" reported
     * unavailable sets cameraId to 1.
     */
    public void setCallbackCameraAvail() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (availabilityCallback == null) {
                    availabilityCallback = new CameraManager.AvailabilityCallback() {

                        @Override
                        public void onCameraAvailable(String cameraId_) {
                            super.onCameraAvailable(cameraId_);
                            cameraId = Integer.parseInt(cameraId_);
                        }

                        @Override
                        public void onCameraUnavailable(String cameraId_) {
                            super.onCameraUnavailable(cameraId_);
                            cameraId = Integer.parseInt(cameraId_);
                        }
                    };
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Launches the cropper from resultImageURI, passing its path and string form, with the given
     * label as the FROM extra.
     */
    private void performCrop(String path) {
        // result is handled in onActivityResult
        Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
        cropIntent.putExtra("imagepath", resultImageURI.getPath());
        cropIntent.putExtra("uri", resultImageURI.toString());
        cropIntent.putExtra("FROM", path);
        startActivityForResult(cropIntent, Constant.PIC_CROP);
    }

    /**
     * hideLoader runs first for every result. Only RESULT_OK is handled, so a cancelled pick or
     * crop leaves imageFile and the form unchanged. An exception in any branch is caught and
     * logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            hideLoader();
            if (resultCode == getActivity().RESULT_OK) {
                // Each pick path ends in a crop request that returns through PIC_CROP.
                if (requestCode == Constant.ACTION_REQUEST_GALLERY) {
                    try {
                        final Uri selectedUri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getActivity().getContentResolver().query(selectedUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        cursor.close();
                        Uri capturedGalleryImageOrig = data.getData();
                        Log.e("TAG", "Captured Image URI Original " + capturedGalleryImageOrig);
                        String[] filePathColumnOrig = {MediaStore.Images.Media.DATA};
                        // Reads the MediaStore DATA column of the picked item to get its file
                        // path. The cursor is closed in finally even if reading fails.
                        Cursor cursorOrig = getActivity().getContentResolver().query(capturedGalleryImageOrig, filePathColumnOrig, null, null, null);
                        try {
                            cursorOrig.moveToFirst();

                            String picturePath = cursorOrig.getString(cursorOrig.getColumnIndex(filePathColumn[0]));
                            // Both the URI and the path go to the background task, which falls
                            // back to them if processing produces nothing.
                            updateGalleryImageOrientation(capturedGalleryImageOrig, picturePath);
                        } finally {
                            if (cursorOrig != null)
                                cursorOrig.close();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                } else if (requestCode == Constant.ACTION_REQUEST_CAMERA) {
                    // On N and later the photo is read back through the FileProvider URI rebuilt
                    // from ImageName; older versions read the file path of capturedImageUri. Both
                    // ask ImageUtils for a bitmap with 1000 by 1000 as the requested size.
                    Bitmap bitmapImageNew = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri photoUri = getPhotoFileUri(ImageName);
                        bitmapImageNew = ImageUtils.decodeSampledBitmapFromFileURI(getActivity(), photoUri, 1000, 1000);
                    } else {
                        bitmapImageNew = ImageUtils.decodeSampledBitmapFromFile(capturedImageUri.getPath(), 1000, 1000);
                    }
                    // A null bitmap ends the camera flow here, with no crop screen and no message.
                    if (bitmapImageNew != null) {
                        updateTempFileOrientation(ImageUtils.getTempFileImages(bitmapImageNew, "imageprofile_" + System.currentTimeMillis()));
                    }
                } else if (requestCode == Constant.PIC_CROP) {
                    // The previous cropped file is deleted first, so at most one is kept.
                    try {
                        if (imageFile != null) {
                            if (imageFile.exists())
                                imageFile.delete();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    // A static bitmap takes precedence and is written to a new timestamped file;
                    // otherwise the IMAGE_PATH extra names the file. Either way imageFile becomes
                    // the upload for the next save.
                    if (mProfileImage != null) {
                        imageFile = null;
                        imageFile = ImageUtils.getFileImages(getActivity(), mProfileImage, "imageprofile_" + System.currentTimeMillis());
                        if (imageFile != null)
                            showProfilePhoto(imageFile.getAbsolutePath());
                    } else {
                        // If IMAGE_PATH is absent, new File(null) throws a NullPointerException,
                        // which the outer catch logs.
                        String resultPath = data.getStringExtra("IMAGE_PATH");
                        String resultPath_ = data.getStringExtra("RESULT_PATH");
                        imageFile = new File(resultPath);
                        showProfilePhoto(resultPath);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Runs ImageUtils.decodeImageFileBitmapUri on a background thread with the current cameraId,
     * then opens the cropper on its output. If that step produced no file, the cropper gets the
     * original capture instead. The progress dialog stays up for the whole task.
     */
    public void updateTempFileOrientation(final File imageFileEditTemp) {

        try {
            AsyncTask<Void, Void, Void> taskProfile = new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // tempFile is cleared before the background step, so a null afterwards means
                    // this run produced no file rather than a leftover from an earlier one.
                    tempFile = null;
                    showMyProgressDialog();
                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        tempFile = ImageUtils.decodeImageFileBitmapUri(getActivity(), imageFileEditTemp.getAbsolutePath(), cameraId);
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    hideMyProgressDialog();
                    try {

                        if (tempFile != null) {
                            // With a processed copy in hand, the original capture is deleted
                            // before the cropper opens.
                            deleteCapturedFile();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // On N and later the copy is shared through the same FileProvider
                                // authority, with read and write granted to the camera package
                                // too. Older versions pass a file URI plus the plain path as
                                // imagepath.
                                Uri selectedUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", tempFile);
                                getActivity().grantUriPermission("com.android.camera", selectedUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                                cropIntent.putExtra("uri", selectedUri.toString());
                                cropIntent.putExtra("FROM", "CAMERA");
                                startActivityForResult(cropIntent, Constant.PIC_CROP);
                            } else {
                                Uri selectedUri = Uri.fromFile(tempFile);
                                Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                                cropIntent.putExtra("uri", selectedUri.toString());
                                cropIntent.putExtra("imagepath", selectedUri.getPath());
                                cropIntent.putExtra("FROM", "CAMERA");
                                startActivityForResult(cropIntent, Constant.PIC_CROP);
                            }
                        } else {
                            // Fallback: hands the cropper the original capture URI, rebuilt from
                            // ImageName on N and later or taken from capturedImageUri otherwise.
                            // Failures here are only logged at debug level.
                            try {
                                Uri selectedUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    selectedUri = getPhotoFileUri(ImageName);
                                    Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                                    cropIntent.putExtra("uri", selectedUri.toString());
                                    cropIntent.putExtra("FROM", "CAMERA");
                                    startActivityForResult(cropIntent, Constant.PIC_CROP);
                                } else {
                                    selectedUri = capturedImageUri;
                                    Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                                    cropIntent.putExtra("uri", selectedUri.toString());
                                    cropIntent.putExtra("imagepath", capturedImageUri.getPath());
                                    cropIntent.putExtra("FROM", "CAMERA");
                                    startActivityForResult(cropIntent, Constant.PIC_CROP);
                                }
                            } catch (Exception e) {
                                Logger.d("=====", "" + e);
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                deleteCapturedFile();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            };
            taskProfile.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }


    /**
     * Processes a gallery pick on a background thread. ImageUtils.PicturePath builds a bitmap from
     * the path and URI, which is saved as a temp file. The task returns the temp file's path, or
     * the original path when no bitmap or file was produced, so the cropper opens in either case.
     */
    public void updateGalleryImageOrientation(final Uri selectedUri, final String picturePathOrig) {
        try {
            AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

                @Override
                protected String doInBackground(String... voids) {
                    String imageFile = null;
                    try {
                        imageFile = picturePathOrig;
                        Bitmap sourceBitmapOrig = ImageUtils.PicturePath(getActivity(), imageFile, selectedUri);
                        if (sourceBitmapOrig != null) {
                            tempFile = ImageUtils.getTempFileImages(sourceBitmapOrig, "imageFile_" + System.currentTimeMillis());
                            if (tempFile != null)
                                imageFile = tempFile.getAbsolutePath();
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                    return imageFile;
                }

                @Override
                protected void onPreExecute() {
                    // The previous tempFile is deleted on the UI thread before a new one is made,
                    // so repeated picks do not pile up temp files.
                    super.onPreExecute();
                    showMyProgressDialog();
                    deleteFile(tempFile);
                    tempFile = null;
                }

                @Override
                protected void onPostExecute(String imagePath) {
                    super.onPostExecute(imagePath);
                    hideMyProgressDialog();
                    try {
                        // imagePath is null only when the original path was null and no temp file
                        // was made; the cropper then gets the original path and the URI string.
                        if (imagePath != null) {
                            Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                            cropIntent.putExtra("imagepath", imagePath);
                            cropIntent.putExtra("uri", Uri.parse(imagePath));
                            cropIntent.putExtra("FROM", "GALLERY");
                            startActivityForResult(cropIntent, Constant.PIC_CROP);
                        } else {
                            Intent cropIntent = new Intent(getActivity(), CropperActivity.class);
                            cropIntent.putExtra("imagepath", picturePathOrig);
                            cropIntent.putExtra("uri", selectedUri.toString());
                            cropIntent.putExtra("FROM", "GALLERY");
                            startActivityForResult(cropIntent, Constant.PIC_CROP);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.printStackTrace(e);
                    }
                }
            };
            task.execute();
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }


    /**
     * Loads the path or URL into the profile ImageView through ImageUtils.showImage, passing the
     * default user picture for both drawable arguments.
     */
    public void showProfilePhoto(String imagePath) {

        ImageUtils.showImage(getActivity(), imagePath, imgviewProfilePic, R.mipmap.user_pic, R.mipmap.user_pic, true);

    }


    /**
     * Hides the keyboard and, when offline, shows the network dialog and stops. It then validates
     * first name, last name and email in that order, showing only the first failing message. Only
     * when all three pass does it show the loader and send the request; the loader is hidden again
     * in both Retrofit callbacks.
     */
    public void updateProfile() {
        KeyboardUtils.hideKeyboard(getActivity());
        if (!Validation.isNetworkConnected()) {
            ErrorUtils.showNetworkConnectedErrorDialog(getActivity());
            return;
        } else {
            ErrorUtils.hideNetworkConnectedErrorDialog();
        }

        String firstname = CommonUtils.wordFirstCap(etFirstname.getText().toString().trim());
        String lastname = CommonUtils.wordFirstCap(etLasttname.getText().toString());
        String email = etEmail.getText().toString().trim();
        String referralCode = etReferralCode.getText().toString().trim();
        String contact = etContact.getText().toString().trim();

        // An email must be non-blank and pass Validation.isValidEmail; a blank one is rejected by
        // the first test alone.
        if (Validation.isStringNullOrBlank(firstname)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_first_name));
        } else if (Validation.isStringNullOrBlank(lastname)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_last_name));
        } else if (Validation.isStringNullOrBlank(email) || !Validation.isValidEmail(email)) {
            ErrorUtils.showValidationError(getActivity(), ResourceUtils.getString(R.string.error_email));
        } else {
            showLoader();
            try {
                Map<String, RequestBody> fileData = new HashMap<String, RequestBody>();
                // The photo part is added only when a cropped file exists on disk. Without it the
                // map stays empty and the request carries only the text fields.
                if (imageFile != null) {
                    if (imageFile.exists()) {
                        Uri uri = Uri.fromFile(imageFile);
                        Logger.d("====selectedUri==", "" + uri);
                        // This value is the file extension, which the next line maps to a MIME
                        // type: a name ending in .jpg gives jpg, then image/jpeg.
                        String mimeType = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                        RequestBody requestFileImage = RequestBody.create(okhttp3.MediaType.parse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType)), imageFile);
                        RequestBody rb = RequestBody.create(MediaType.parse("*/*"), imageFile);
                        fileData.put("photo" + "\"; filename=\"" + imageFile.getName() + "\"", requestFileImage);
                    }
                }
                // Each text field becomes its own part with the multipart/form-data media type.
                // The referral part is sent even when empty.
                RequestBody first_name = RequestBody.create(MediaType.parse("multipart/form-data"), firstname);
                RequestBody last_name = RequestBody.create(MediaType.parse("multipart/form-data"), lastname);
                RequestBody email_ = RequestBody.create(MediaType.parse("multipart/form-data"), email);
                RequestBody refer = RequestBody.create(MediaType.parse("multipart/form-data"), referralCode);

                Log.e(TAG, "updateProfile: " + first_name + "  " + last_name + "  " + email_);

                // The stored access token goes with the request. Retrofit's enqueue on Android
                // runs the call in the background and delivers the callbacks on the main thread,
                // where they touch dialogs.
                Call<ResponseBody> call = ApiClient.getWebApiService().updateProfileApi(SharedPreferenceManager.getInstance().getUserAccessToken(), first_name, last_name, email_, fileData, refer);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        hideLoader();
                        // Only an HTTP 200 counts as success. The body is parsed into the cache,
                        // then the uploaded file and ImageUtils' directory are removed.
                        if (response != null && response.isSuccessful() && response.code() == 200) {
                            String jsonData = CommonUtils.getResponseBody(response);
                            parseResponseBody(jsonData);
                            try {
                                if (imageFile != null) {
                                    if (imageFile.exists())
                                        imageFile.delete();
                                }
                            } catch (Exception e) {
                                ExceptionHandler.printStackTrace(e);
                            }
                            ImageUtils.deleteDirectory();
                        } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            JSONObject jsonObject;
                            try {
                                String jsonError = CommonUtils.getResponseBody(response);
                                jsonObject = new JSONObject(jsonError);
                                if (response.code() == 403) {
                                    String errorMessage = ErrorUtils.checkJosnErrorBodyfor403(jsonObject);
                                    ErrorUtils.showApiResponseOnErrorFor403(getActivity(), errorMessage);
                                } else {
                                    String errorMessage = ErrorUtils.checkJosnErrorBody(jsonObject);
                                    ErrorUtils.showApiResponseOnError(getActivity(), errorMessage);
                                }
                            } catch (JSONException e) {
                                ExceptionHandler.printStackTrace(e);
                                ErrorUtils.showApiResponseOnError(getActivity(), ErrorUtils.getHtttpCodeError(response.code()));
                            }

                        } else {
                            // Any other status code gets the generic message for that code.
                            ErrorUtils.showApiResponseOnError(getActivity(), ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        hideLoader();
                        // An UnknownHostException shows the failed message; every other failure
                        // shows the server error message.
                        if (t instanceof UnknownHostException)
                            ErrorUtils.showApiResponseOnError(getActivity(), ResourceUtils.getString(R.string.failled));
                        else {
                            ErrorUtils.showApiResponseOnError(getActivity(), ResourceUtils.getString(R.string.server_error));
                        }

                    }

                });
            } catch (Exception e) {
                ExceptionHandler.printStackTrace(e);
            }
        }
    }

    /**
     * Applies a successful update to the cached profile. The body must have success true and an
     * object under data; anything else shows the error text from ErrorUtils.checkJosnErrorBody.
     * optString returns an empty string for a missing key, so a field absent from data clears the
     * cached value instead of keeping it. After saving, it refreshes the form, shows a success
     * dialog only on HomeActivity, and finishes the current activity.
     */
    public void parseResponseBody(String jsonData) {
        Logger.w(TAG, " Response body == " + jsonData);
        try {
            JSONObject object = new JSONObject(jsonData);
            String photo;
            if (object.optBoolean("success")) {
                // get throws JSONException when data is missing, and the catch below turns that
                // into an error dialog with the exception's message.
                Object dataobject__ = object.get("data");
                if (dataobject__ instanceof JSONObject) {
                    JSONObject dataobject = (JSONObject) dataobject__;
                    if (dataobject != null) {// Data available for profile update

                        photo = dataobject.optString("photo");
                        String first_name = dataobject.optString("first_name");
                        String last_name = dataobject.optString("last_name");
                        String userId = dataobject.optString("id");
                        String email = dataobject.optString("email");

                        String status = dataobject.optString("status");
                        String password = dataobject.optString("password");
                        String created_at = dataobject.optString("created_at");
                        String updated_at = dataobject.optString("updated_at");
                        String address = dataobject.optString("address");
                        String latitude = dataobject.optString("latitude");
                        String longitude = dataobject.optString("longitude");
                        String customer_type = dataobject.optString("customer_type");
                        String referral_code = dataobject.optString("referral_code");
                        String is_referred = dataobject.optString("is_referred");
                        String referred_by = dataobject.optString("referred_by");
                        String referred_by_type = dataobject.optString("referred_by_type");

                        String stripe_customer_id = dataobject.optString("stripe_account_id");
                        String  stripe_account_status=  dataobject.optString("stripe_account_status");

                        // The cached object is updated in place and persisted with saveUserInfo,
                        // so fields not set here, such as the phone data, keep their stored
                        // values.
                        UserInfo userInfo = SharedPreferenceManager.getInstance().getCurrentUserInfo();
                        userInfo.setPhoto(photo);
                        userInfo.setFirst_name(first_name);
                        userInfo.setLast_name(last_name);
                        userInfo.setId(userId);
                        userInfo.setEmail(email);
                        userInfo.setStatus(status);
                        userInfo.setPassword(password);
                        userInfo.setCreated_at(created_at);
                        userInfo.setUpdated_at(updated_at);
                        userInfo.setAddress(address);
                        userInfo.setLatitude(latitude);
                        userInfo.setLongitude(longitude);
                        userInfo.setCustomer_type(customer_type);
                        userInfo.setReferral_code(referral_code);
                        userInfo.setIs_referred(is_referred);
                        userInfo.setReferred_by(referred_by);
                        userInfo.setReferred_by_type(referred_by_type);
                        userInfo.setStripe_customer_id(stripe_customer_id);
                        userInfo.setStripe_account_status(stripe_account_status);

                        String avg_rating = dataobject.optString("avg_rating");
                        if (avg_rating != null) {
                            userInfo.setAvg_rating(avg_rating);
                        }
                        // Bank details are optional. api_log is turned into text and parsed again,
                        // so it works whether the server sends an object or a JSON string, and the
                        // first entry of external_accounts.data supplies bank_name and last4. Any
                        // failure here is caught, so the rest of the profile is still saved.
                        try {
                            if (dataobject.has("api_log")) {
                                Object Ob1 = dataobject.get("api_log");
                                Map<String, String> data1 = new HashMap<String, String>();
                                data1.put("api_log", Ob1.toString());
                                JSONObject jsonObject_ = new JSONObject(data1.get("api_log"));
                                if (jsonObject_.has("external_accounts")) {
                                    JSONObject jsonObjectT = jsonObject_.getJSONObject("external_accounts");
                                    if (jsonObjectT != null) {
                                        if (jsonObjectT.has("data")) {
                                            JSONArray jsonArrayT = jsonObjectT.getJSONArray("data");
                                            if (jsonArrayT != null) {
                                                if (jsonArrayT.length() > 0) {
                                                    String bank_name = jsonArrayT.getJSONObject(0).optString("bank_name");
                                                    String bank_account_number = jsonArrayT.getJSONObject(0).optString("last4");
                                                    userInfo.setBank_name(bank_name);
                                                    userInfo.setBank_account_number(bank_account_number);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            ExceptionHandler.printStackTrace(e);
                        }
                        SharedPreferenceManager.getInstance().saveUserInfo(userInfo);


                        // Re-reads the just-saved cache into the form and the HomeActivity header.
                        setDataOnview();
                        if (mActivity instanceof HomeActivity) {
                            DialogUtils.showOkDialogBoxAlert(getActivity(),ResourceUtils.getString(R.string.profile_update_succes));
                        }

                        // finishCurrentActivity is called in both host modes, right after the
                        // dialog is requested.
                        mActivity.finishCurrentActivity();

                    } else {
                        ErrorUtils.showApiResponseOnError(getActivity(), ErrorUtils.checkJosnErrorBody(object));
                    }
                } else {
                    ErrorUtils.showApiResponseOnError(getActivity(), ErrorUtils.checkJosnErrorBody(object));
                }
            } else {
                ErrorUtils.showApiResponseOnError(getActivity(), ErrorUtils.checkJosnErrorBody(object));
            }

        } catch (JSONException e) {
            // JSON errors and any other exception are both logged and shown using the exception's
            // message.
            ExceptionHandler.printStackTrace(e);
            ErrorUtils.showApiResponseOnError(getActivity(), e.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            ErrorUtils.showApiResponseOnError(getActivity(), e.getMessage());
        }
    }


    /**
     * Registers this fragment as the activity's current one each time it becomes visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        mActivity.setCurrentOpenedFragment(this);
    }

    /**
     * Keeps a single ProgressDialog per fragment, created on first use and reused. A second call
     * while it is showing returns at once, so the two image tasks never stack dialogs.
     */
    public void showMyProgressDialog() {

        if (myDialog != null && myDialog.isShowing())
            return;

        try {
            if (myDialog == null) {
                myDialog = new ProgressDialog(getActivity());
            }
            myDialog.setMessage("Please Wait....");
            if (myDialog != null) {
                if (!myDialog.isShowing())
                    myDialog.show();
            }

        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Dismisses the shared dialog if it is showing; exceptions are logged.
     */
    public void hideMyProgressDialog() {
        try {
            if (myDialog != null) {
                if (myDialog.isShowing())
                    myDialog.dismiss();
                if (myDialog.isShowing())
                    myDialog.hide();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
    }
}
