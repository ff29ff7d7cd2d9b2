// Stand-in for the lanrania SDK's obfuscated response listener (the SDK's internals are not
// available): handed a request's result on the main thread.
package com.lanrania.sdk.a;

public interface x<T> {

    void a(T response);
}
