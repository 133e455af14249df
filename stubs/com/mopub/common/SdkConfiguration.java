// Stand-in for the MoPub SDK's configuration (not served here).
package com.mopub.common;

import com.mopub.common.logging.MoPubLog;

public class SdkConfiguration {

    public static class Builder {

        public Builder(String adUnitId) {
        }

        public Builder withLogLevel(MoPubLog.LogLevel level) {
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
