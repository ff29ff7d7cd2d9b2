/*
 * HTTP verbs a UserRequestTask switches on when it builds its request.
 */
package com.dornebex.net;

/**
 * HTTP methods the request tasks send. Named apart from com.facebook.HttpMethod.
 */
enum RequestMethod {
    GET,
    POST;
}
