/*
 * Makes a TextView that can take its font from a fontName XML attribute, loading that file from
 * the app assets under "fonts/" and applying it. Each constructor passes its attributes to init,
 * and the code-only constructor passes null, so such views keep the default typeface.
 */
package com.hbb20;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class MyTextView extends TextView {
    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MyTextView(Context context) {
        super(context);
        init(null);

    }
    private void init(AttributeSet attr) {
        //This method will be called when a MyTextView is instantiated
        // reads the fontName attribute from XML and applies the matching font from assets
        if (attr != null) {
            // Reads only the attributes in the MyTextView styleable; the TypedArray is recycled at
            // the end of this null-checked block.
            TypedArray typedArr = getContext().obtainStyledAttributes(attr, R.styleable.MyTextView);
            String fontName = typedArr.getString(R.styleable.MyTextView_fontName);

            if (fontName != null) {
                // A fontName of "x.ttf" resolves to the asset path "fonts/x.ttf".
                Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontName);
                setTypeface(myTypeface);
            }
            typedArr.recycle();
        }

    }
}
