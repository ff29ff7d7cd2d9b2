// Stand-in for the lanrania SDK's obfuscated error listener (the SDK's internals are not
// available): told on the main thread when a request fails.
package com.lanrania.sdk.a;

public interface w {

    void a(ac error);
}
