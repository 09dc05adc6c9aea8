/*
 * Same three outcomes, but success delivers any number of typed results as varargs.
 */
package com.telvazo.customer.presenter;

public interface ApiVarResponseListener<T> {
    void onSuccess(T... result);
    void onFaillure(String errormsg);
    void onFaillure403(String errormsg);
}
