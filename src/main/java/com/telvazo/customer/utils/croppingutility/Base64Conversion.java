/*
 * Converts between Android bitmaps and Base64 text: a bitmap is compressed to PNG bytes and then
 * Base64-encoded, and the reverse decodes the Base64 text to bytes and then to a bitmap.
 */
package com.telvazo.customer.utils.croppingutility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.telvazo.customer.utils.Logger;

import java.io.ByteArrayOutputStream;

public class Base64Conversion {


    public static String bitmapToBase64String(Bitmap bm){
        Logger.e(Base64Conversion.class.getSimpleName(),"---Coming Bitmap---"+bm);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT wraps the output
        // in lines, which the decoder below accepts.
        bm.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    public static Bitmap base64StringToBitmap(String base64Str){
        byte[] decodedBytes = Base64.decode(
                base64Str.getBytes(),
                Base64.DEFAULT
        );

        return  BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }

}
