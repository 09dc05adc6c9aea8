/*
 * Fetches a user's saved addresses from the web service and turns them into FavouriteBean objects
 * for an ApiResponseListener. callGetAddressApi stores the listener in a field, parses the user id
 * and enqueues an asynchronous Retrofit call. The callback sends a 200 body to parseResponseBody
 * and maps every other outcome to a failure message. parseResponseBody reads the listener from
 * that same field, so an instance serves one request at a time: a second call replaces the
 * listener that the first call's pending callbacks will report to.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.FavouriteBean;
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

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * API to load all added addresses.
 */
public class GetAddressApi
{

    public static final String TAG = GetAddressApi.class.getSimpleName();

    /**
     * Listener for the current request. callGetAddressApi writes it, and the callbacks and
     * parseResponseBody read it later, so it must be set before parseResponseBody runs.
     */
    ApiResponseListener        apiResponseListener;

    public void callGetAddressApi(final String api_token, String userId, ApiResponseListener apiResponseListener)
    {
        this.apiResponseListener = apiResponseListener;
        try
        {
            // Integer.parseInt throws NumberFormatException for a null or non-numeric userId such
            // as "12a". The outer catch only logs it, so no request is sent and the listener gets
            // no callback at all.
            Call<ResponseBody> call = ApiClient.getWebApiService().getAddress(api_token, Integer.parseInt(userId));

            // enqueue returns at once, and the result arrives later through one of the two
            // callback methods below rather than through this method.
            call.enqueue(new Callback<ResponseBody>()
            {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {

                    // Only status 200 counts as success: a 201 or 204 is isSuccessful() but still
                    // falls to the else branch and gets the generic message for its code.
                    if (response != null && response.isSuccessful() && response.code() == 200)
                    {
                        String jsonString = CommonUtils.getResponseBody(response);
                        parseResponseBody(jsonString);
                    }
                    else
                    {
                        // These codes are read as JSON error bodies, and 403 goes to its own
                        // callback. If the body is not JSON, it is logged and the listener gets
                        // the generic error for the status code.
                        if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404)
                        {
                            String errorString;

                            try
                            {
                                errorString = CommonUtils.getResponseBody(response);
                                JSONObject object = new JSONObject(errorString);

                                if (response.code() == 403)
                                {
                                    GetAddressApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(object));
                                }
                                else
                                {
                                    GetAddressApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(object));
                                }

                            }
                            catch (JSONException e)
                            {
                                ExceptionHandler.printStackTrace(e);
                                GetAddressApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        }
                        else
                        {
                            // Any other non-200 code, for example 401 or 502, skips the body and
                            // reports ErrorUtils' generic text for that code.
                            GetAddressApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    // No HTTP response arrived: a failed host-name lookup (UnknownHostException)
                    // gets the R.string.failled text, and any other transport error, such as a
                    // timeout, gets R.string.server_error.
                    if (t instanceof UnknownHostException)
                    {
                        GetAddressApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    }
                    else
                    {
                        GetAddressApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }

                }

            });

        }
        catch (Exception e)
        {
            // Catches failures while building or enqueueing the call, such as the userId parse. It
            // only logs them and never notifies the listener.
            ExceptionHandler.printStackTrace(e);
        }

    }

    public void parseResponseBody(String bodyString)
    {
        String appStatus = "";
        Logger.w(TAG, " Response body == " + bodyString);

        ArrayList<FavouriteBean> arrayList = new ArrayList<FavouriteBean>();
        FavouriteBean bean;

        try
        {

            JSONObject jsonResponse = new JSONObject(bodyString);

            // optBoolean yields false when success is absent, so appStatus is "true" only when a
            // true value is read; anything else goes to the error branch below.
            appStatus = jsonResponse.optBoolean("success") + "";

            if (appStatus.equals("true"))
            {
                // get throws JSONException when data is missing, which the catch below turns into
                // onFaillure with the exception message. A data value that is present but not an
                // array skips the loop and produces onSuccess with an empty list.
                Object jsonData = jsonResponse.get("data");

                if (jsonData instanceof JSONArray)
                {
                    JSONArray jsonLocation = (JSONArray)jsonData;
                    for (int i = 0; i < jsonLocation.length(); i++)
                    {
                        // getJSONObject throws if an element is not an object, which aborts the
                        // whole parse and reports failure, so one bad entry loses the entire list.
                        JSONObject jsonObject = jsonLocation.getJSONObject(i);

                        // optString returns an empty string for a missing key, so absent fields
                        // reach the bean as "" rather than null.
                        String loactionOfUser = jsonObject.optString("address");
                        String latitude = jsonObject.optString("latitude");
                        String longitude = jsonObject.optString("longitude");
                        String addressId = jsonObject.optString("id");
                        String mPlaceName = jsonObject.optString("name");
                        String mCustomerId = jsonObject.optString("customer_id");
                        String mCountry_name = "";
                        String mPostCode = "";
                        String mCountryCode = "";

                        try
                        {
                            mCountry_name = jsonObject.optString("country");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try
                        {
                            mPostCode = jsonObject.optString("post_code");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        try
                        {
                            mCountryCode = jsonObject.optString("country_code");
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        bean = new FavouriteBean();

                        bean.setId(addressId);
                        bean.setPlaceName(mPlaceName);
                        bean.setPlaceAddress(loactionOfUser);
                        bean.setLatitude(latitude);
                        bean.setLongitude(longitude);
                        bean.setCustomer_id(mCustomerId);
                        bean.setmCountryName(mCountry_name);
                        bean.setmCountryCode(mCountryCode);
                        bean.setPost_code(mPostCode);

                        // Type: "1" home, "2" work, "4" any other saved address
                        if (Validation.isStringNullOrBlank(bean.getId()) == false && Validation.isStringNullOrBlank(bean.getPlaceName()) == false
                                && bean.getPlaceName().equalsIgnoreCase("Home"))
                        {
                            // Matching ignores case, so a name of "HOME" or "home" with id "7"
                            // gets type "1", while "Home office" does not match and falls through
                            // to "4".
                            bean.setType("1");
                        }
                        else if (Validation.isStringNullOrBlank(bean.getId()) == false && Validation.isStringNullOrBlank(bean.getPlaceName()) == false
                                && bean.getPlaceName().equalsIgnoreCase("Work"))
                        {
                            bean.setType("2");
                        }
                        else if (Validation.isStringNullOrBlank(bean.getId()) == false)
                        {
                            bean.setType("4");
                        }

                        // Every entry is added in server order, including one whose id Validation
                        // reports as null or blank; such an entry matches none of the branches
                        // above and keeps no type.
                        arrayList.add(bean);

                    }

                }

                // Runs whenever success is true, even if nothing was added, so an empty list can
                // mean no saved addresses or a data value that was not an array.
                apiResponseListener.onSuccess(arrayList);
            }

            else
            {
                // With success false, ErrorUtils derives the message from the whole response
                // object.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonResponse));
            }
        }
        catch (JSONException jex)
        {
            ExceptionHandler.printStackTrace(jex);
            // A body that is not valid JSON ends here, and the listener gets the parser's own
            // message rather than a resource string.
            apiResponseListener.onFaillure(jex.getMessage());
        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
            // Any other exception during parsing is also reported through onFaillure, including
            // one thrown from inside the listener's onSuccess.
            apiResponseListener.onFaillure(e.getMessage());
        }
    }
}
