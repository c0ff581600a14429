package com.support.libs.volley.callback;

import java.util.Map;

import org.json.JSONObject;

/**
 * Answer of one HTTP call: the parsed JSON reply with the request's own params, or a transport error.
 * The caller is answered through onSuccess; by default it hands on to onResponse, so an implementer
 * overrides whichever of the two names it uses.
 */
public interface ResponseListener {
    default void onSuccess(JSONObject response, Map<String, String> params) {
        onResponse(response, params);
    }

    default void onResponse(JSONObject response, Map<String, String> params) {
    }

    void onError(String message);
}
