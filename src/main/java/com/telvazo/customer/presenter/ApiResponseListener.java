/*
 * Callback contract: a typed success result, a failure message, or a 403 message.
 */
package com.telvazo.customer.presenter;

public interface ApiResponseListener<T> {

    void onSuccess(T result);
    void onFaillure(String errormsg);
    void onFaillure403(String errormsg);
}
