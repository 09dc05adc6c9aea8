/*
 * Carries one set of crop-view settings in public, mutable fields with no logic, so any code
 * holding a reference can read or change them.
 */
package com.telvazo.customer.utils.croppingutility;

import android.util.Pair;

import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * The crop view's current options, as CropperActivity reads them.
 */
public class CropImageViewOptions {
    public CropImageView.ScaleType scaleType;
    public CropImageView.CropShape cropShape;
    public CropImageView.Guidelines guidelines;
    public Pair<Integer, Integer> aspectRatio;
    public boolean fixAspectRatio;
    public boolean showProgressBar;
    public boolean autoZoomEnabled;
    public int maxZoomLevel;
}
