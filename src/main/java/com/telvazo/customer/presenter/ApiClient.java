package com.telvazo.customer.presenter;

import java.util.concurrent.TimeUnit;

import com.telvazo.customer.utils.CommonUtils;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit service once, on first use. BASEURL goes through
 * CommonUtils.serverUrl (the "telvazo.server" setting).
 */
public class ApiClient {

    private static WebApiService webApiService;

    public static synchronized WebApiService getWebApiService() {
        if (webApiService == null) {
            // The driver search (ride/{id}/driver-request) answers only once it is decided.
            OkHttpClient client = new OkHttpClient.Builder().readTimeout(60, TimeUnit.SECONDS).build();
            webApiService = new Retrofit.Builder().baseUrl(CommonUtils.serverUrl(WebApiService.BASEURL)).client(client)
                    .addConverterFactory(GsonConverterFactory.create()).build().create(WebApiService.class);
        }
        return webApiService;
    }
}
