/*
 * Result codes the request tasks return from their background work and switch on to choose which
 * callback to run.
 */
package com.dornebex.net;

/**
 * Outcome of a request. RESPONSE_SUCCESS and RESPONSE_FAILURE mean the server answered and the
 * body parsed; NETWORK_ERROR means the transport failed; PARSER_FAILURE and GENERAL_FAILURE mean
 * the body could not be read.
 */
public enum ResponseStatus {
    RESPONSE_SUCCESS,
    RESPONSE_FAILURE,
    NETWORK_ERROR,
    GENERAL_FAILURE,
    PARSER_FAILURE;
}
