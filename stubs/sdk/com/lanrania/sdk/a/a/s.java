// Stand-in for the lanrania SDK's obfuscated image listener (the SDK's internals are not
// available): told of the loaded image, or, as an error listener, of the failure.
package com.lanrania.sdk.a.a;

import com.lanrania.sdk.a.w;

public interface s extends w {

    void a(r response, boolean isImmediate);
}
