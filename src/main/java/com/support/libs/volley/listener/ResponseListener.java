package com.support.libs.volley.listener;

/** The listener the app implements; every request method takes it. */
public interface ResponseListener extends RequestListener, OnResponseListener {
}
