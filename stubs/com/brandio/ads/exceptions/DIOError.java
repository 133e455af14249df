// Stand-in for the Display.io SDK's error (not served here); loads here never fail.
package com.brandio.ads.exceptions;

public class DIOError {
}
