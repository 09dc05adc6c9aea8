/*
 * Sends a chat request to the web API and turns the reply into a list of ChatBean entries for an
 * ApiResponseListener. callChatApi stores the listener and enqueues the Retrofit call with the
 * auth token and a prebuilt JSON string. A 200 reply goes to parseResponseBody, while other
 * statuses and transport errors become failure messages. The listener field is shared by the
 * callback and the parser, so a newer call on the same instance takes over the earlier call's
 * results. changeData and isToday are private helpers that format a server timestamp.
 */
package com.telvazo.customer.presenter.webapi;

import android.util.Log;

import com.telvazo.customer.R;
import com.telvazo.customer.TaxiappApplication;
import com.telvazo.customer.beans.ChatBean;
import com.telvazo.customer.presenter.ApiClient;
import com.telvazo.customer.presenter.ApiResponseListener;
import com.telvazo.customer.utils.CommonUtils;
import com.telvazo.customer.utils.DateUtils;
import com.telvazo.customer.utils.ErrorUtils;
import com.telvazo.customer.utils.ExceptionHandler;
import com.telvazo.customer.utils.Logger;
import com.telvazo.customer.utils.ResourceUtils;
import com.telvazo.customer.utils.Validation;

import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatApi {

    public static final String TAG = ChatApi.class.getSimpleName();

    /**
     * Assigned on each callChatApi call and read later by the asynchronous callback and by
     * parseResponseBody.
     */
    ApiResponseListener apiResponseListener;

    public void callChatApi(final String authToken,final String jsonObject,final ApiResponseListener apiResponseListener) {

        this.apiResponseListener = apiResponseListener;

        try {

            // jsonObject is a string passed to the service as given; it is not parsed here.
            Call<ResponseBody> call = ApiClient.getWebApiService().chatingApi(authToken,jsonObject);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // Only status 200 is parsed. Any other successful status, such as 204, ends in
                    // onFaillure with the message for its code.
                    if(response != null && response.isSuccessful() && response.code() == 200) {

                        String body = CommonUtils.getResponseBody(response);

                        parseResponseBody(body);

                    } else {

                        // A non-JSON body for these codes is printed and reported as an HTTP-code
                        // error.
                        if(response.code() == 400 || response.code() == 500 || response.code() == 403 || response.code() == 404) {
                            try {
                                String body = CommonUtils.getResponseBody(response);
                                JSONObject jObj = new JSONObject(body);
                                if(response.code() == 403){
                                    ChatApi.this.apiResponseListener.onFaillure403(ErrorUtils.checkJosnErrorBodyfor403(jObj));
                                }else{
                                    ChatApi.this.apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
                                }
                            }catch (JSONException jsonException){
                                // Unlike the JSON path above, a 403 with an unreadable body is
                                // reported through onFaillure, not onFaillure403.
                                jsonException.printStackTrace();
                                ChatApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));
                            }
                        } else {

                            ChatApi.this.apiResponseListener.onFaillure(ErrorUtils.getHtttpCodeError(response.code()));

                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.i(TAG," Error == "+t.getMessage());

                    if(t instanceof UnknownHostException) {

                        ChatApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.failled));

                    } else {
                        // Every transport error other than an unresolved host, including a
                        // timeout, gets R.string.server_error.
                        ChatApi.this.apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));
                    }

                }
            });
        } catch(Exception e){
            // Reached only if creating or enqueueing the call throws; the listener is then never
            // called.
            ExceptionHandler.printStackTrace(e);
        }
    }

    /**
     * Only JSONException is caught; it is logged and reported as a server error. A missing "data"
     * object, a missing "rows" array or a non-object row gives a failure callback. Other runtime
     * exceptions propagate out of this method.
     */
    public void parseResponseBody(String response) {

        try {
            JSONObject jObj = new JSONObject(response);

            if(jObj.optBoolean("success")) {

                JSONObject object=jObj.getJSONObject("data");

                JSONArray rowsArray=object.getJSONArray("rows");

                List<ChatBean> chatBeanList=new ArrayList<>();
                for (int i=0;i<rowsArray.length();i++){
                    // getJSONObject throws for a row that is not an object, which fails the whole
                    // reply instead of skipping the row.
                    JSONObject chatObject =rowsArray.getJSONObject(i);

                    ChatBean chatBean=new ChatBean();
                    ChatBean.Data data= new ChatBean.Data();
                     data.setId(chatObject.optString("id"));
                     // created_at goes through DateUtils.displayDate with the application
                     // instance, so Data holds the converted string rather than the raw server
                     // value.
                     data.setDate(DateUtils.displayDate(TaxiappApplication.getInstance(),chatObject.optString("created_at")));
                     data.setMessage(chatObject.optString("message"));
                     data.setFrom(chatObject.optString("from"));
                     data.setTo(chatObject.optString("to"));
                     data.setToType(chatObject.optString("to_type"));
                     data.setFromType(chatObject.optString("from_type"));

                     chatBean.setData(data);

                     // Rows whose message is null or blank are dropped. Three rows with one empty
                     // message yield two entries. A reply containing only blank messages yields an
                     // empty list, which still goes to onSuccess.
                     if(!Validation.isStringNullOrBlank(chatBean.getData().getMessage())){
                         chatBeanList.add(chatBean);
                     }
                }
                apiResponseListener.onSuccess(chatBeanList);

            } else {
                apiResponseListener.onFaillure(ErrorUtils.checkJosnErrorBody(jObj));
            }

        } catch (JSONException jsonException){

            Log.e(TAG, "parseResponseBody: "+jsonException );
            apiResponseListener.onFaillure(ResourceUtils.getString(R.string.server_error));

        }
    }
    /**
     * Both branches first pass the server value through getServerUTCTimeInLocalString. isToday
     * then decides which of the two CommonUtils formatters receives the result.
     */
    private String changeData(String date1){

        if (isToday(date1)){
        return CommonUtils.Convert24to12OnlyTime(CommonUtils.getServerUTCTimeInLocalString(date1));
        }else{
            return  CommonUtils.Convert24to12NoYear(CommonUtils.getServerUTCTimeInLocalString(date1));
        }

    }
    /**
     * Returns true when the parsed moment lies before the current time, which holds for any past
     * timestamp, not only one from the current day. The quoted 'Z' is matched as a literal letter,
     * so the text is read in the device's default time zone rather than as UTC.
     */
    private boolean isToday(String date) {

        Date currentDate = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        Date date1 = null;
        try {
            date1 = df.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate.after(date1);
    }

}
