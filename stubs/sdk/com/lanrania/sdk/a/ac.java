// Stand-in for the lanrania SDK's obfuscated request error (the SDK's internals are not
// available): the failure of a request, holding what went wrong as its cause.
package com.lanrania.sdk.a;

public class ac extends Exception {

    public ac(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
