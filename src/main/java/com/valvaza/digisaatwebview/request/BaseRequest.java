/*
 * Base for Volley string requests: subclasses supply the listeners and form parameters. call()
 * wraps them in a StringRequest with a 6-second timeout and no retries, then queues it under the
 * subclass's tag through App.
 */
package com.valvaza.digisaatwebview.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.valvaza.digisaatwebview.app.App;

import java.util.Map;

public abstract class BaseRequest implements RequestInterface {
    public Context context;
    public String url;
    public String tagString;
    public int method = Request.Method.GET;
    private int socketTimeout = 6000;
    /**
     * Relies on socketTimeout being declared first, so its 6000 ms is already set when this policy
     * is built. Zero retries means a single attempt.
     */
    private RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    public BaseRequest(Context context, String url, int method, String tagString) {
        this.context = context;
        this.url = url;
        this.method = method;
        this.tagString = tagString;
    }

    @Override
    public void call() {
        StringRequest stringRequest = new StringRequest(this.method,
                this.url, ResponseListener(),
                ResponseErrorListener()) {

            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these parameters when it builds a POST or PUT body, so they are
                // read at send time.
                return setParams();
            }
        };
        stringRequest.setRetryPolicy(policy);
        App.getInstance().addToRequestQueue(stringRequest, tagString);
    }
}
