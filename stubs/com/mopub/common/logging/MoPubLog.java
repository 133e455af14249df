// Stand-in for the MoPub SDK's log levels (not served here).
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { INFO }
}
