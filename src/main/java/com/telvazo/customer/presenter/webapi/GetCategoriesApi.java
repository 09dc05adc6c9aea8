/*
 * Loads the list of categories with their fare settings and delivers them to an
 * ApiResponseListener as CategoryBean objects. callCategoryApi stores the listener in a field and
 * enqueues an asynchronous Retrofit call. A 200 body goes to parseResponseBody, while other status
 * codes and transport errors become failure messages. parseResponseBody walks data.rows, copies
 * each row's fields and, when a row has a fare_setting object, turns three of its fare values into
 * decimal strings. The listener field is shared by the instance, so a later call replaces the
 * listener that earlier pending callbacks report to.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.CategoryBean;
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
 * API to load all categories.
 */
public class GetCategoriesApi
{
    public static final String TAG = GetCategoriesApi.class.getSimpleName();

    /**
     * Listener for the current request. callCategoryApi sets it and both callbacks and
     * parseResponseBody read it, so parseResponseBody needs it set first.
     */
    ApiResponseListener        apiResponseListener;

    public void callCategoryApi(ApiResponseListener apiResponseListener)
    {
        this.apiResponseListener = apiResponseListener;
        try
        {
            // category() is called with no arguments, so this request carries no token or user id.
            Call<ResponseBody> call = ApiClient.getWebApiService().category();

            // enqueue returns immediately. An exception while building the call is only logged
            // below, and the listener is never called.
            call.enqueue(new Callback<ResponseBody>()
            {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {

                    // Only 200 is parsed; another success code such as 204 goes to the else branch
                    // and gets the generic text for that code.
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
                                    // A 403 is reported through onFaillure403 instead of
                                    // onFaillure.
                                    GetCategoriesApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(object));
                                }
                                else
                                {
                                    GetCategoriesApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(object));
                                }

                            }
                            catch (JSONException e)
                            {
                                ExceptionHandler.printStackTrace(e);
                                GetCategoriesApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        }
                        else
                        {
                            GetCategoriesApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {

                    Logger.i(TAG, " Error == " + t.getMessage());

                    // A failed host-name lookup (UnknownHostException) gets R.string.failled; all
                    // other transport errors get R.string.server_error.
                    if (t instanceof UnknownHostException)
                    {
                        GetCategoriesApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    }
                    else
                    {
                        GetCategoriesApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }

                }
            });
        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
        }

    }

    /**
     * Expects {"success": true, "data": {"rows": [...]}} and gives the listener an ArrayList of
     * CategoryBean in server order. When data is missing, is not an object, or has no rows key,
     * the listener gets onFaillure with the server error text.
     */
    public void parseResponseBody(String bodyString)
    {
        Logger.w(TAG, " Response body == " + bodyString);

        String appStatus = "";

        ArrayList<CategoryBean> categoryList = new ArrayList<CategoryBean>();
        String category_icon = "";
        String category_Id = "";
        String category_Name = "";
        String category_capacity = "";
        String category_status = "";
        String category_created_at = "";
        String category_updated_at = "";

        // The five fare strings are declared outside the loop but are reassigned from fare_setting
        // before each use, so no value carries over from one row to the next.
        String bases = "";
        String minimums = "";
        String per_kms = "";
        String per_mins = "";
        String minimum_km = "";
        CategoryBean categoryBean = null;

        try
        {
            JSONObject jsonResponse = new JSONObject(bodyString);

            // optBoolean gives false for a missing success key, which sends the body to the error
            // branch.
            appStatus = jsonResponse.optBoolean("success") + "";

            if (appStatus.equals("true"))
            {
                Object jsonObject = jsonResponse.opt("data");

                if (jsonObject instanceof JSONObject)
                {
                    JSONObject jobj = (JSONObject)jsonObject;

                    categoryList = new ArrayList<CategoryBean>();

                    if (jobj.has("rows"))
                    {
                        // has only checks that rows is present. If rows is not an array,
                        // getJSONArray throws and the listener gets the parser's message from the
                        // catch below.
                        JSONArray jsonCategory = jobj.getJSONArray("rows");

                        for (int i = 0; i < jsonCategory.length(); i++)
                        {
                            // A non-object element aborts the whole parse, so one bad row loses
                            // every category.
                            JSONObject jsonObject2 = jsonCategory.getJSONObject(i);

                            categoryBean = new CategoryBean();

                            // optString yields "" for absent keys, so missing fields become empty
                            // strings on the bean.
                            category_icon = jsonObject2.optString("icon");
                            category_Id = jsonObject2.optString("id");
                            category_Name = jsonObject2.optString("name");
                            category_capacity = jsonObject2.optString("capacity");
                            category_status = jsonObject2.optString("status");
                            category_created_at = jsonObject2.optString("created_at");
                            category_updated_at = jsonObject2.optString("updated_at");

                            categoryBean.setIcon(category_icon);
                            categoryBean.setId(category_Id);
                            categoryBean.setName(category_Name);
                            categoryBean.setCapacity(category_capacity);
                            categoryBean.setStatus(category_status);
                            categoryBean.setCreated_at(category_created_at);
                            categoryBean.setUpdated_at(category_updated_at);

                            // A row with no fare_setting, or whose value is not a JSON object
                            // (optJSONObject then returns null), is still added, but its fare
                            // setters are never called.
                            if (jsonObject2.has("fare_setting"))
                            {
                                JSONObject object = jsonObject2.optJSONObject("fare_setting");

                                if (object != null)
                                {
                                    // These raw strings are the defaults. Three of them are
                                    // rewritten below, while per_min_fare and minimum_fare_km stay
                                    // exactly as sent, so 2 stays "2".
                                    bases = object.optString("base_fare");
                                    minimums = object.optString("minimum_fare");
                                    per_mins = object.optString("per_min_fare");
                                    per_kms = object.optString("per_km_fare");
                                    minimum_km = object.optString("minimum_fare_km");

                                    try
                                    {
                                        if (object.has("minimum_fare")
                                                && Validation.isStringNullOrBlank("" + object.optString("minimum_fare")) == false)
                                        {
                                            // optDouble converts a number or numeric string to a
                                            // double before it is printed: 5 becomes "5.0" and
                                            // "7.25" stays "7.25". Text that is not a number gives
                                            // NaN, so minimums becomes "NaN". A blank value skips
                                            // this step and keeps the raw empty string.
                                            minimums = "" + object.optDouble("minimum_fare");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        ExceptionHandler.printStackTrace(e);
                                        // If the conversion throws, the raw text from optString is
                                        // kept instead.
                                        minimums = object.optString("minimum_fare");
                                    }

                                    try
                                    {
                                        if (object.has("per_km_fare")
                                                && Validation.isStringNullOrBlank("" + object.optString("per_km_fare")) == false)
                                        {
                                            // The same conversion applies to per_km_fare, so 3
                                            // becomes "3.0".
                                            per_kms = "" + object.optDouble("per_km_fare");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        ExceptionHandler.printStackTrace(e);
                                        per_kms = object.optString("per_km_fare");
                                    }

                                    try
                                    {
                                        if (object.has("base_fare")
                                                && Validation.isStringNullOrBlank("" + object.optString("base_fare")) == false)
                                        {
                                            // The same applies to base_fare, so "10" becomes
                                            // "10.0".
                                            bases = "" + object.optDouble("base_fare");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        ExceptionHandler.printStackTrace(e);
                                        bases = object.optString("base_fare");
                                    }

                                    categoryBean.setBase_fare(bases);
                                    categoryBean.setMinimum_fare(minimums);
                                    categoryBean.setPer_min_fare(per_mins);
                                    categoryBean.setPer_km_fare(per_kms);
                                    categoryBean.setMinimum_fare_km(minimum_km);
                                }
                            }

                            // Each row is added in server order, whether or not it had fare
                            // settings.
                            categoryList.add(categoryBean);
                        }

                        // Sent once after the loop; an empty rows array gives onSuccess with an
                        // empty list.
                        apiResponseListener.onSuccess(categoryList);
                    }
                    else
                    {
                        apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
                else
                {
                    apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                }
            }
            else
            {
                // With success false, ErrorUtils builds the message from the whole response
                // object.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonResponse));
            }

        }
        catch (JSONException jex)
        {
            ExceptionHandler.printStackTrace(jex);
            // Invalid JSON, a rows value that is not an array, or a non-object row ends here with
            // the parser's message.
            apiResponseListener.onFaillure(jex.getMessage());
        }
        catch (Exception e)
        {
            ExceptionHandler.printStackTrace(e);
            // Any other exception while parsing, including one thrown by the listener's onSuccess,
            // is also reported through onFaillure.
            apiResponseListener.onFaillure(e.getMessage());
        }

    }
}
