/*
 * Asks the web service for drivers matching the given query map and hands them to an
 * ApiResponseListener as a list of HashMaps, one per driver. callGetDriverApi stores the listener
 * in a field and enqueues an asynchronous Retrofit call. A 200 body goes to parseResponseBody,
 * while error codes and transport failures become failure messages. Each map mixes String values
 * with Double coordinates and bearing, so readers must cast by key. The listener field is shared
 * per instance, so a new call replaces the listener that earlier pending callbacks report to.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * API for get available driver
 */
public class GetAvailableDriverApi
{
    public static final String TAG = GetAvailableDriverApi.class.getSimpleName();

    /**
     * Listener for the current request. callGetDriverApi sets it, and the callbacks and
     * parseResponseBody read it later, so parseResponseBody must not run before it is set.
     */
    ApiResponseListener        apiResponseListener;

    static int                 counter;

    public void callGetDriverApi(String api_token, Map<String, String> map, ApiResponseListener apiResponseListener1)
    {
        this.apiResponseListener = apiResponseListener1;

        try
        {
            Call<ResponseBody> call = ApiClient.getWebApiService().availableDriver(api_token, map);

            // enqueue returns at once and results arrive only through the callback below. An
            // exception while building the call is just logged by the outer catch, with no
            // listener call.
            call.enqueue(new Callback<ResponseBody>()
            {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {

                    // Only code 200 is parsed; other 2xx codes such as 204 are treated as errors
                    // and get the generic text for that code.
                    if (response != null && response.isSuccessful() && response.code() == 200)
                    {
                        String jsonString = CommonUtils.getResponseBody(response);
                        parseResponseBody(jsonString);
                    }
                    else
                    {
                        // If the error body for these codes is not JSON, it is logged and the
                        // listener gets the generic error for the HTTP code.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404)
                        {
                            String errorString;

                            try
                            {
                                errorString = CommonUtils.getResponseBody(response);
                                JSONObject object = new JSONObject(errorString);

                                if (response.code() == 403)
                                {
                                    // A 403 body is routed to onFaillure403, so the listener can
                                    // handle it apart from other errors.
                                    apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(object));
                                }
                                else
                                {
                                    apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(object));
                                }

                            }
                            catch (JSONException e)
                            {
                                ExceptionHandler.printStackTrace(e);
                                apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        }
                        else
                        {
                            apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // A failed host-name lookup (UnknownHostException) gets R.string.failled;
                    // every other transport failure gets R.string.server_error.
                    if (t instanceof UnknownHostException)
                    {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    }
                    else
                    {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }

                }

            });

        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }

    }

    public void parseResponseBody(String bodyString)
    {
        String appStatus = "";

        Logger.w(TAG, " Response body == " + bodyString);

        List<HashMap<String, Object>> drivers = new ArrayList<HashMap<String, Object>>();

        try
        {
            JSONObject jsonResponse = new JSONObject(bodyString);

            // optBoolean gives false when success is absent, so such a body goes to the error
            // branch.
            appStatus = jsonResponse.optBoolean("success") + "";

            if (appStatus.equals("true"))
            {
                // A missing data key throws and is reported through the JSONException catch. Data
                // that is present but not an array produces onSuccess with an empty list.
                Object jsonData = jsonResponse.get("data");

                if (jsonData instanceof JSONArray)
                {
                    JSONArray data = (JSONArray)jsonData;

                    for (int i = 0; i < data.length(); i++)
                    {
                        JSONObject driverObject = data.getJSONObject(i);

                        // optString returns "" for missing keys, so every String value put in the
                        // map is non-null.
                        String badgeNumber = driverObject.optString("badge_number");
                        String photo = driverObject.optString("photo");
                        String license_photo = driverObject.optString("license_photo");
                        String carPassengerCapacity = driverObject.optString("car_passenger_capacity");
                        String radius = driverObject.optString("radius");
                        String id = driverObject.optString("id");
                        String status = driverObject.optString("status");
                        String heading = driverObject.optString("heading");
                        String isAvailable = driverObject.optString("is_available");
                        String latitude = driverObject.optString("latitude");
                        String longitude = driverObject.optString("longitude");
                        String isShiftStarted = driverObject.optString("is_shift_started");
                        String distance = driverObject.optString("distance");

                        HashMap<String, Object> map = new HashMap<>();

                        // The driver id is stored under "userid" and latitude below under
                        // "lattitude", so consumers must use these exact keys.
                        map.put("userid", id);
                        map.put("badge_number", badgeNumber);
                        map.put("photo", photo);
                        map.put("license_photo", license_photo);
                        map.put("car_passenger_capacity", carPassengerCapacity);
                        map.put("radius", radius);
                        map.put("status", status);
                        map.put("is_available", isAvailable);
                        map.put("is_shift_started", isShiftStarted);
                        map.put("distance", distance);

                        // The numeric fields are parsed in order and parsing stops at the first
                        // failure. With latitude "12.5" and longitude "", "lattitude" is stored as
                        // 12.5, longitude throws, and neither "longitude" nor "bearing" is put,
                        // yet the driver is still added.
                        try
                        {
                            map.put("lattitude", Double.parseDouble(latitude));
                            map.put("longitude", Double.parseDouble(longitude));

                            if (Validation.isStringNullOrBlank(heading) == false)
                            {
                                // A non-blank heading such as "90" becomes a bearing of 90.0 and a
                                // blank one defaults to 0.0. Non-numeric text throws and leaves
                                // bearing out.
                                map.put("bearing", Double.parseDouble(heading));
                            }
                            else
                            {
                                map.put("bearing", 0.0);
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            ExceptionHandler.printStackTrace(e);
                        }

                        // Every element is added even if its coordinates failed to parse, so
                        // map.get("lattitude") can return null.
                        drivers.add(map);

                    }
                } // if (jsonData instanceof JSONArray)
                // Called with the list whenever success is true, and the list may be empty.
                apiResponseListener.onSuccess(drivers);
            } // if (appStatus.equals("true"))
            else
            {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonResponse));
            }
        }
        catch (JSONException jex)
        {
            ExceptionHandler.printStackTrace(jex);
            // Unparseable JSON or a non-object element in data aborts the whole list and passes
            // the parser's message to onFaillure.
            apiResponseListener.onFaillure(jex.getMessage());
        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
            // Any other exception here, including one thrown by the listener's onSuccess, is also
            // reported through onFaillure.
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
