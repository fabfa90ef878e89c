package com.tellalin.sdk.net;

/**
 * HTTP method of a request.
 */
public enum RequestMethodType {
    GET,
    POST
}
