// Stand-in for the Display.io SDK's exception (not served here).
package com.brandio.ads.exceptions;

public class DioSdkException extends Exception {

    public DioSdkException(String message) {
        super(message);
    }
}
