package com.dornebex.net;

/**
 * Declares no fields or methods beyond the implicit default constructor.
 */
public class PlaceholderApi {
}
