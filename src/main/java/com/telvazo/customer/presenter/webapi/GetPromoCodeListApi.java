/*
 * Requests one page of promo codes and turns the reply's data.rows array into a list of
 * PromoCodeBean for the listener's onSuccess. callPromocodeListApi stores the listener in a field
 * and enqueues the request. A 200 body goes to parseResponseBody, JSON error bodies go to
 * onFaillure or onFaillure403, and transport errors become localized messages. A reply that
 * reports success but has no "data" object is treated as a failure, while a "data" object without
 * "rows" yields an empty list. Callbacks read the shared listener field when they run, so a newer
 * call redirects pending results.
 */
package com.telvazo.customer.presenter.webapi;

import com.telvazo.customer.R;
import com.telvazo.customer.beans.PromoCodeBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;

import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetPromoCodeListApi {
    public static final String TAG = GetPromoCodeListApi.class.getSimpleName();

    ApiResponseListener apiResponseListener;

    /**
     * pageCount and perPage are sent as strings exactly as given. If building or enqueuing the
     * call throws, the error is only logged and the listener is not called.
     */
    public void callPromocodeListApi(String pageCount, String perPage, final ApiResponseListener apiResponseListener) {

        this.apiResponseListener = apiResponseListener;
        try {
            final Call<ResponseBody> responseBodyCall = ApiClient.getWebApiService().promoCodeList(pageCount, perPage);
            responseBodyCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Only an exact 200 reaches the parser. Other 2xx codes get the generic HTTP
                    // code error.
                    if (response != null && response.isSuccessful() && response.code() == 200) {
                        String body = CommonUtils.getResponseBody(response);
                        parseResponseBody(body);
                    } else if (response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                        // A 403 goes to its own callback. A non-JSON error body is logged and
                        // reported through onFaillure with the HTTP code error.
                        try {
                            String bodyEnc = CommonUtils.getResponseBody(response);
                            JSONObject jsonObject = new JSONObject(bodyEnc);
                            if (response.code() == 403) {
                                GetPromoCodeListApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jsonObject));
                            } else {
                                GetPromoCodeListApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                            }
                        } catch (JSONException e) {
                            ExceptionHandler.printStackTrace(e);
                            GetPromoCodeListApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                        }
                    } else {
                        // Any other status is reported by its code alone, and the body is not
                        // read.
                        GetPromoCodeListApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG, " Error == " + t.getMessage());
                    if (t instanceof UnknownHostException) {
                        // An unresolvable host, typical when offline, gives R.string.failled.
                        // Every other transport failure gives R.string.server_error.
                        GetPromoCodeListApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));
                    } else {
                        GetPromoCodeListApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }
                }
            });
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
        }


    }

    /**
     * Expects {"success": ..., "data": {"rows": [ {...}, ... ]}}. Needs the listener field to be
     * set, because the listener is called here without a null check.
     */
    public void parseResponseBody(String body) {

        Logger.w(TAG, " Response body == " + body);

        try {
            JSONObject jsonObject = new JSONObject(body);
            boolean success = jsonObject.optBoolean("success");
            if (success) {
                // opt returns null for a missing "data" instead of throwing. null fails the
                // instanceof test and leads to the failure branch below.
                Object dataObject = jsonObject.opt("data");
                if (dataObject instanceof JSONObject) {
                    // A new list is built for each reply. It stays empty when "rows" is absent or
                    // holds no elements.
                    ArrayList<PromoCodeBean> promoCodeBeanArrayList = new ArrayList<>();
                    JSONObject dataObject1 = (JSONObject) dataObject;
                    if (dataObject1.has("rows")) {
                        // getJSONArray throws JSONException when "rows" is present but is not an
                        // array, for example null or an object. The whole parse then ends in
                        // onFaillure.
                        JSONArray jsonArray = dataObject1.getJSONArray("rows");
                        PromoCodeBean promoCodeBean = null;


                        // Rows are added in the server's order, so the list index matches the
                        // array index when every row is an object.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // getJSONObject throws when an element is not an object, so a single
                            // malformed row fails the whole list rather than being skipped.
                            JSONObject object = jsonArray.getJSONObject(i);
                            if (object != null) {
                                // Every field is read as text. A missing key gives an empty
                                // string, and a number gives its text form, so a discount of 10
                                // becomes "10".
                                String id = object.optString("id");
                                String code_type = object.optString("code_type");
                                String code = object.optString("code");
                                String title = object.optString("title");
                                String discount_type = object.optString("discount_type");
                                String discount = object.optString("discount");
                                String max_discount = object.optString("max_discount");
                                String limit_per_user = object.optString("limit_per_user");
                                String usage_limit = object.optString("usage_limit");
                                String start_date = object.optString("start_date");
                                String end_date = object.optString("end_date");
                                String term_condition = object.optString("term_condition");
                                String status = object.optString("status");
                                String created_at = object.optString("created_at");
                                String updated_at = object.optString("updated_at");
                                String used_count = object.optString("used_count");

                                // A fresh bean is created for every row, so list entries never
                                // share state even though the variable is reused.
                                promoCodeBean = new PromoCodeBean();
                                promoCodeBean.setId(id);
                                promoCodeBean.setId(id);
                                promoCodeBean.setCode_type(code_type);
                                promoCodeBean.setCode(code);
                                promoCodeBean.setTitle(title);
                                promoCodeBean.setDiscount_type(discount_type);
                                promoCodeBean.setDiscount(discount);
                                promoCodeBean.setMax_discount(max_discount);
                                promoCodeBean.setLimit_per_user(limit_per_user);
                                promoCodeBean.setUsage_limit(usage_limit);
                                promoCodeBean.setStart_date(start_date);
                                promoCodeBean.setEnd_date(end_date);
                                promoCodeBean.setTerm_condition(term_condition);
                                promoCodeBean.setStatus(status);
                                promoCodeBean.setCreated_at(created_at);
                                promoCodeBean.setUpdated_at(updated_at);
                                promoCodeBean.setUsed_count(used_count);
                                promoCodeBeanArrayList.add(promoCodeBean);
                            }

                        }

                    }
                    apiResponseListener.onSuccess(promoCodeBeanArrayList);
                } else {
                    // "success" was true but "data" was not an object; the failure message comes
                    // from the full reply.
                    apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
                }
            } else {
                // Replies whose "success" flag is false or missing end here.
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jsonObject));
            }

        } catch (JSONException e) {
            // Reached for unparsable text, a non-array "rows" value or a non-object row. The
            // listener gets the exception message, which can be null.
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        } catch (Exception e) {
            ExceptionHandler.printStackTrace(e);
            apiResponseListener.onFaillure(e.getMessage());
        }

    }
}
