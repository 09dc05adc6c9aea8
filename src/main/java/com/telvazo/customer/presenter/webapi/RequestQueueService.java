package com.telvazo.customer.presenter.webapi;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.telvazo.customer.helper.ProgressHUD;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ExceptionHandler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Volley queue of the app and one shared progress dialog. Request URLs go through
 * CommonUtils.serverUrl (the "telvazo.server" setting).
 */
public class RequestQueueService {

    private static RequestQueueService instance;
    private static ProgressHUD progressDialog;
    private final RequestQueue requestQueue;

    private RequestQueueService(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                return super.createConnection(new URL(CommonUtils.serverUrl(url.toString())));
            }
        });
    }

    public static synchronized RequestQueueService getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueService(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public static void showProgressDialog(Activity activity) {
        cancelProgressDialog();
        progressDialog = ProgressHUD.show(activity, false, "");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public static void cancelProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }
        progressDialog = null;
    }
}
