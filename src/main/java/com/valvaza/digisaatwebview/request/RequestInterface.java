/*
 * Contract for a server request: success and error listeners, POST form parameters, and call() to
 * send it.
 */
package com.valvaza.digisaatwebview.request;

import com.android.volley.Response;

import java.util.Map;

public interface RequestInterface {
    Response.Listener<String> ResponseListener();

    Response.ErrorListener ResponseErrorListener();

    Map<String, String> setParams();

    void call();
}
