/*
 * Callbacks for GETAPIRequest: a start signal, then either the JSON reply or a failure message.
 */
package com.telvazo.customer.presenter.webapi;

import org.json.JSONObject;

public interface FetchDataListener {
    void onFetchStart();
    void onFetchComplete(JSONObject result);
    void onFetchFailure(String msg);

}
