package com.support.libs.volley.listener;

/** A listener handed to a request; see {@link com.support.libs.volley.callback.ResponseListener}. */
public interface RequestListener extends com.support.libs.volley.callback.ResponseListener {
}
