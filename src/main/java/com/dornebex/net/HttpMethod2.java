package com.dornebex.net;

/**
 * HTTP methods the request tasks send. Named apart from com.facebook.HttpMethod.
 */
enum HttpMethod2 {
    GET,
    POST;
}
