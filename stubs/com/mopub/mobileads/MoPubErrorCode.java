// Stand-in for the MoPub SDK's error codes (not served here); loads here never fail.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ;

    public int getIntCode() {
        return ordinal();
    }
}
