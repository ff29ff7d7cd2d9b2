package com.lanrania.sdk.a;

/**
 * Stand-in for the lanrania SDK's obfuscated error listener (the SDK's internals are not
 * available): told on the main thread when a request fails.
 */
public interface w {

    void a(ac error);
}
