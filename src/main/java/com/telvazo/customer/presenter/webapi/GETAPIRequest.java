/*
 * Runs a Volley GET against a fixed base address plus a caller-supplied path and reports the JSON
 * reply to a FetchDataListener. request signals the start and builds a JsonObjectRequest. Its
 * success and error listeners turn the outcome into onFetchComplete or onFetchFailure, and the
 * request is then queued through RequestQueueService. Every listener call is guarded, so a null
 * listener receives nothing.
 */
package com.telvazo.customer.presenter.webapi;

import android.content.Context;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GETAPIRequest {
     /**
      * ur is appended verbatim after the base path. onFetchStart fires synchronously, before the
      * request is queued.
      */
     public  void   request(Context context, final FetchDataListener listener, String ur) throws JSONException {

        if (listener != null) {
            listener.onFetchStart();
        }
        String url = "https://api.rideapp.example/api/" + ur;
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // An exception thrown by onFetchComplete is caught and printed here.
                try{
                    if (listener != null) {
                        listener.onFetchComplete(response);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (error instanceof NoConnectionError) {
                    if (listener != null) {
                        listener.onFetchFailure("Network Connectivity Problem");
                    }
                } else {
                    // A server body's bytes are decoded with the platform default charset and
                    // searched for an "error" key. For example, {"error":"Invalid token"} yields
                    // "Invalid token". A plain-text body such as Bad Gateway fails JSON parsing
                    // and is passed through as is.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        VolleyError volleyError = new VolleyError(new String(error.networkResponse.data));
                        String errorMessage = "";
                        try {
                            JSONObject jsonObject = new JSONObject(volleyError.getMessage().toString());
                            if (jsonObject.has("error")) {
                                errorMessage = jsonObject.getString("error");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This covers a non-JSON body, a JSON body without "error", and an empty
                        // "error" value.
                        if (errorMessage.isEmpty()) {
                            errorMessage = volleyError.getMessage();
                        }
                        if (listener != null) {
                            listener.onFetchFailure(errorMessage);
                        }

                    } else if (listener != null) {
                        // An error that carries no response body gets the generic message.
                        listener.onFetchFailure("Something went wrong. Please try again later");
                    }
                }
            }
        });
        // add the request object to the queue to be executed
        RequestQueueService.getInstance(context).addToRequestQueue(req.setShouldCache(false));


    }




}
